/*
 * Describes one table column for a client: header title, three width bounds, property name,
 * optional class name, sort and edit flags, and a cell renderer. JAXB writes each property as an
 * XML attribute through the annotated getters. The fluent setters return this so columns are built
 * in one chain. The static factories preset common columns (id, radio, period, text in four
 * styles, comment, date, decimal, date-time, boolean, user name, last update) with fixed widths
 * and renderers.
 */
package ru.seltevo.bgbilling.kernel.table.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.bgbilling.kernel.table.common.enums.BGUTableCellRenderer;

public class BGUTableColumn {

    private String title;
    /**
     * -1 is the default for all three widths and marks a width that has not been set;
     * buildColumnComment keeps maxWidth at this value on purpose.
     */
    private int minWidth = -1;
    private int prefWidth = -1;
    private int maxWidth = -1;
    private String name;
    private String className;
    private boolean sortable = false;
    private boolean editable = false;
    /**
     * Defaults to TEXT_LEFT, so a column built without choosing a renderer still carries one.
     */
    private BGUTableCellRenderer tableCellRenderer = BGUTableCellRenderer.TEXT_LEFT;

    public BGUTableColumn() {
    }

    @XmlAttribute
    public String getTitle() {
        return title;
    }

    @XmlAttribute
    public int getMinWidth() {
        return minWidth;
    }

    @XmlAttribute
    public int getPrefWidth() {
        return prefWidth;
    }

    @XmlAttribute
    public int getMaxWidth() {
        return maxWidth;
    }

    @XmlAttribute
    public String getName() {
        return name;
    }

    @XmlAttribute
    public String getClassName() {
        return className;
    }

    @XmlAttribute
    public boolean isSortable() {
        return sortable;
    }

    @XmlAttribute
    public boolean isEditable() {
        return editable;
    }

    @XmlAttribute
    public BGUTableCellRenderer getTableCellRenderer() {
        return tableCellRenderer;
    }

    public BGUTableColumn setTitle(String title) {
        this.title = title;
        return this;
    }

    public BGUTableColumn setMinWidth(int minWidth) {
        this.minWidth = minWidth;
        return this;
    }

    public BGUTableColumn setPrefWidth(int prefWidth) {
        this.prefWidth = prefWidth;
        return this;
    }

    public BGUTableColumn setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    /**
     * Writes one value to min, pref and max, pinning the width. For example, setWidth(80) gives
     * 80/80/80, the same as the three separate calls in buildColumnId, and setWidth(-1) returns
     * all three to the unset marker.
     */
    public BGUTableColumn setWidth(int width) {
        this.minWidth = width;
        this.prefWidth = width;
        this.maxWidth = width;
        return this;
    }

    public BGUTableColumn setName(String name) {
        this.name = name;
        return this;
    }

    public BGUTableColumn setClassName(String className) {
        this.className = className;
        return this;
    }

    public BGUTableColumn setSortable(boolean sortable) {
        this.sortable = sortable;
        return this;
    }

    public BGUTableColumn setEditable(boolean editable) {
        this.editable = editable;
        return this;
    }

    public BGUTableColumn setTableCellRenderer(BGUTableCellRenderer tableCellRenderer) {
        this.tableCellRenderer = tableCellRenderer;
        return this;
    }


    /**
     * An 80-wide fixed, sortable column bound to property "id" with the INTEGER renderer.
     */
    public static BGUTableColumn buildColumnId() {
        return new BGUTableColumn()
                .setTitle("ID")
                .setMinWidth(80)
                .setPrefWidth(80)
                .setMaxWidth(80)
                .setName("id")
                .setSortable(true)
                .setTableCellRenderer(BGUTableCellRenderer.INTEGER);

    }

    public static BGUTableColumn buildColumnRadioLeft(String name) {
        return buildColumnRadio(name, BGUTableCellRenderer.RADIO_LEFT);
    }

    public static BGUTableColumn buildColumnRadioCenter(String name) {
        return buildColumnRadio(name, BGUTableCellRenderer.RADIO_CENTER);
    }

    /**
     * Shared builder behind both radio variants. It makes a 50-wide fixed, sortable column titled
     * "V", while the caller supplies the property name and the renderer.
     */
    public static BGUTableColumn buildColumnRadio(String name, BGUTableCellRenderer cellRenderer) {
        return new BGUTableColumn()
                .setTitle("V")
                .setMinWidth(50)
                .setPrefWidth(50)
                .setMaxWidth(50)
                .setName(name)
                .setSortable(true)
                .setTableCellRenderer(cellRenderer);
    }

    /**
     * The only fixed-width preset that is not sortable; it is 180 wide, center-aligned text and
     * bound to "period".
     */
    public static BGUTableColumn buildColumnPeriod() {
        return new BGUTableColumn()
                .setTitle("Период")
                .setMinWidth(180)
                .setPrefWidth(180)
                .setMaxWidth(180)
                .setName("period")
                .setSortable(false)
                .setTableCellRenderer(BGUTableCellRenderer.TEXT_CENTER);
    }

    /**
     * The four text presets differ only in renderer. Each spans 100 to 300 with a preferred 200,
     * is not sortable, and takes title and property name from the caller.
     */
    public static BGUTableColumn buildColumnTextLeft(String title, String name) {
        return new BGUTableColumn()
                .setTitle(title)
                .setMinWidth(100)
                .setPrefWidth(200)
                .setMaxWidth(300)
                .setName(name)
                .setSortable(false)
                .setTableCellRenderer(BGUTableCellRenderer.TEXT_LEFT);
    }

    /**
     * Same bounds as buildColumnTextLeft, rendered with TEXT_CENTER.
     */
    public static BGUTableColumn buildColumnTextCenter(String title, String name) {
        return new BGUTableColumn()
                .setTitle(title)
                .setMinWidth(100)
                .setPrefWidth(200)
                .setMaxWidth(300)
                .setName(name)
                .setSortable(false)
                .setTableCellRenderer(BGUTableCellRenderer.TEXT_CENTER);
    }

    /**
     * Same bounds as the other text presets, using the TEXT_COLOR_CENTER renderer.
     */
    public static BGUTableColumn buildColumnTextColorCenter(String title, String name) {
        return new BGUTableColumn()
                .setTitle(title)
                .setMinWidth(100)
                .setPrefWidth(200)
                .setMaxWidth(300)
                .setName(name)
                .setSortable(false)
                .setTableCellRenderer(BGUTableCellRenderer.TEXT_COLOR_CENTER);
    }

    /**
     * Right-aligned variant of the text presets, with the same 100/200/300 widths.
     */
    public static BGUTableColumn buildColumnTextRight(String title, String name) {
        return new BGUTableColumn()
                .setTitle(title)
                .setMinWidth(100)
                .setPrefWidth(200)
                .setMaxWidth(300)
                .setName(name)
                .setSortable(false)
                .setTableCellRenderer(BGUTableCellRenderer.TEXT_RIGHT);
    }


    /**
     * The only preset that leaves maxWidth at -1. It starts at 100 for min and preferred width,
     * and binds to "comment".
     */
    public static BGUTableColumn buildColumnComment() {
        return new BGUTableColumn()
                .setTitle("Комментарий")
                .setMinWidth(100)
                .setPrefWidth(100)
                .setMaxWidth(-1)
                .setName("comment")
                .setSortable(false)
                .setTableCellRenderer(BGUTableCellRenderer.TEXT_LEFT);
    }

    /**
     * Fixed at 120 and sortable, with the DATE renderer; the caller supplies title and property
     * name.
     */
    public static BGUTableColumn buildColumnDate(String title, String name) {
        return new BGUTableColumn()
                .setTitle(title)
                .setMinWidth(120)
                .setPrefWidth(120)
                .setMaxWidth(120)
                .setName(name)
                .setSortable(true)
                .setTableCellRenderer(BGUTableCellRenderer.DATE);
    }

    /**
     * Fixed at 150 and sortable, with the DECIMAL renderer.
     */
    public static BGUTableColumn buildColumnDecimal(String title, String name) {
        return new BGUTableColumn()
                .setTitle(title)
                .setMinWidth(150)
                .setPrefWidth(150)
                .setMaxWidth(150)
                .setName(name)
                .setSortable(true)
                .setTableCellRenderer(BGUTableCellRenderer.DECIMAL);
    }

    /**
     * Fixed at 180 and sortable, with the DATE_TIME renderer.
     */
    public static BGUTableColumn buildColumnDateTime(String title, String name) {
        return new BGUTableColumn()
                .setTitle(title)
                .setMinWidth(180)
                .setPrefWidth(180)
                .setMaxWidth(180)
                .setName(name)
                .setSortable(true)
                .setTableCellRenderer(BGUTableCellRenderer.DATE_TIME);
    }

    /**
     * One caller-given size fills all three widths, so columnSize 40 fixes the column at 40. This
     * is the only preset that sets className, using boolean.class.toString(), which for a
     * primitive yields just "boolean".
     */
    public static BGUTableColumn buildColumnBoolean(String title, String name, int columnSize) {
        return new BGUTableColumn()
                .setTitle(title)
                .setMinWidth(columnSize)
                .setPrefWidth(columnSize)
                .setMaxWidth(columnSize)
                .setName(name)
                .setClassName(boolean.class.toString())
                .setSortable(true)
                .setTableCellRenderer(BGUTableCellRenderer.BOOLEAN);
    }

    /**
     * Unlike the generic text presets, this one starts at 150 instead of 100, is sortable, and
     * binds to "userName".
     */
    public static BGUTableColumn buildColumnUserName() {
        return new BGUTableColumn()
                .setTitle("Пользователь")
                .setMinWidth(150)
                .setPrefWidth(200)
                .setMaxWidth(300)
                .setName("userName")
                .setSortable(true)
                .setTableCellRenderer(BGUTableCellRenderer.TEXT_CENTER);
    }

    /**
     * Same 180 fixed width and DATE_TIME renderer as buildColumnDateTime, with the title and the
     * "lastUpdate" property preset.
     */
    public static BGUTableColumn buildColumnLastUpdate() {
        return new BGUTableColumn()
                .setTitle("Дата создания/правки")
                .setMinWidth(180)
                .setPrefWidth(180)
                .setMaxWidth(180)
                .setName("lastUpdate")
                .setSortable(true)
                .setTableCellRenderer(BGUTableCellRenderer.DATE_TIME);
    }

}
