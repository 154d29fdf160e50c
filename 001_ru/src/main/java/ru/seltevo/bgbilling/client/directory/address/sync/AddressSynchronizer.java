/*
 * Compares and copies address directory records (countries, cities, areas, streets, quarters,
 * houses) between two databases, shown as table A (main pool) and table B (secondary pool). The
 * constructor loads properties and builds both DBCP pools, then lays out the two tables; setData
 * fills A from the main database and B from the secondary one for the chosen directory. The
 * Synchronize button runs one of three modes on the selected rows: A to B, B to A, or a merge of a
 * pair, and then reloads both tables. Where ids differ, the ids are reconciled in B only: a record
 * is inserted or overwritten, and then exchange swaps two ids in that table and in the columns of
 * dependent tables that point to it. Each operation borrows one connection from each pool with
 * auto-commit off and commits both only after all of its steps succeed.
 */
package ru.seltevo.bgbilling.client.directory.address.sync;

import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.common.table.BGTableColumn;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.dbcp2.ConnectionFactory;
import org.apache.commons.dbcp2.DriverManagerConnectionFactory;
import org.apache.commons.dbcp2.PoolableConnection;
import org.apache.commons.dbcp2.PoolableConnectionFactory;
import org.apache.commons.pool2.impl.GenericObjectPool;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGControlPanelButtonGroup;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * После синхронизации баз, нужно проверить достоверность данных
 * (внешние ключи, наличие невключенных записей или дублирование названий).
 */
public class AddressSynchronizer extends JFrame {

    /**
     * Properties read from data.properties next to this class; they supply the JDBC driver, the
     * URL, user and password for each pool, and db.secondary.title, which the house methods
     * lowercase and append to CONFIG_KEY_DATE.
     */
    private Preferences setup;
    /**
     * Pool for database A. It stays null if init fails, and getDBConnectionFromMainPool then
     * returns null instead of a connection.
     */
    private GenericObjectPool<PoolableConnection> mainConnectionPool;
    /**
     * Pool for database B, built in init right after the main pool inside the same try block, so
     * it also stays null when the main pool could not be built.
     */
    private GenericObjectPool<PoolableConnection> secondaryConnectionPool;
    /**
     * Prefix of the address_config key for a house date; the full key is this prefix plus the
     * lowercased db.secondary.title, so a title of "Base2" gives "d.date.base2".
     */
    private final String CONFIG_KEY_DATE = "d.date.";
    /**
     * address_config key under which A keeps the box index of streets and houses; B keeps the same
     * value in its own columns, p_index for streets and box_index for houses.
     */
    private final String CONFIG_KEY_BOX_INDEX = "s.box.index";
    /**
     * address_config key for a house's flat amount in A; B holds it in the house.amount column.
     * The leading dot is part of the key as stored.
     */
    private final String CONFIG_KEY_FLAT_AMOUNT = ".i.flat.amount";
    /**
     * address_config key for a house's pod range in A; B holds it in the house.pod_diapazon
     * column.
     */
    private final String CONFIG_KEY_POD_RANGE = ".s.pod.range";
    /**
     * Table names are used unqualified against both connections, so both databases are expected to
     * use the same table names.
     */
    private final String TABLE_COUNTRY = "address_country";
    private final String TABLE_CITY = "address_city";
    private final String TABLE_STREET = "address_street";
    private final String TABLE_AREA = "address_area";
    private final String TABLE_QUARTER = "address_quarter";
    private final String TABLE_HOUSE = "address_house";
    /**
     * Read only through the main connection in this class, and written only by updateConfig on the
     * main connection; B has no counterpart in these queries.
     */
    private final String TABLE_CONFIG = "address_config";

    // Поля формы.
    private BGTable primaryTable = new BGTable();
    /**
     * Table B holds rows from the secondary database; setData puts only three values (id, title,
     * data) into each of its rows, while table A gets four.
     */
    private BGTable secondaryTable = new BGTable();
    /**
     * Runs synchronize, which dispatches on the selected mode and then reloads both tables.
     */
    private BGButton commit = new BGButton("Синхронизовать");
    /**
     * Directory selector. Its action command doubles as a table-name suffix: setData and
     * synchronize_AtoB build "address_" + command, so the commands must match real table names.
     */
    private BGControlPanelButtonGroup addressTable = new BGControlPanelButtonGroup();
    /**
     * Mode selector whose commands AtoB, BtoA and AB are compared by synchronize to pick the
     * operation.
     */
    private BGControlPanelButtonGroup mode = new BGControlPanelButtonGroup();
    /**
     * When checked, setData drops every pair of records that already match in A and B, leaving
     * only the rows that still need work.
     */
    private JCheckBox showOnlyAsyncCB = new JCheckBox("Показывать только несинхронизированные");
    /**
     * Record counters that setData rewrites as "Записей: n" after every load; they read "0" until
     * the first load.
     */
    private JLabel primaryRecordLabel = new JLabel("0");
    private JLabel secondaryRecordLabel = new JLabel("0");
    
    /**
     * The order of the calls matters: init must build the pools before setData borrows
     * connections, initTables must add the four columns before rows arrive, and initButtons must
     * register the commands before jbInit places the groups and before setData reads the selected
     * command.
     */
    public AddressSynchronizer() {
        init();
        initTables();
        initButtons();
        jbInit();
        
        // The frame is first sized to the screen minus 30 pixels of height; that size is what
        // remains on toolkits where the maximized state is not supported.
        Dimension screenSize = getToolkit().getScreenSize();
        setLocation( 0, 0 );
        setSize( screenSize.width, screenSize.height - 30 );
        if( getToolkit().isFrameStateSupported( Frame.MAXIMIZED_BOTH ) ) {
            setExtendedState( Frame.MAXIMIZED_BOTH );
        }
        setVisible( true );
        // First load, done after the frame is visible, using whichever directory command the group
        // reports as selected.
        setData( addressTable.getSelectedCommand() );
    }
    
    // инициализация кнопок.
    private void initButtons() {
        // These three commands are the only values synchronize checks; any other mode command runs
        // no operation and only reloads.
        mode.addButton("A => B", "AtoB", true);
        mode.addButton("A <= B", "BtoA");
        mode.addButton("A <=> B", "AB");
        
        // The second argument of each button is the suffix used to form table names, for example
        // "street" giving address_street.
        addressTable.addButton("Страны", "country", true);
        addressTable.addButton("Города", "city");
        addressTable.addButton("Районы", "area");
        addressTable.addButton("Улицы", "street");
        addressTable.addButton("Кварталы", "quarter");
        addressTable.addButton("Дома", "house");
        // Choosing another directory reloads both tables for it at once.
        addressTable.addActionListener((ActionEvent e) -> setData(e.getActionCommand())
        );
    }
    
    /**
     * Загрузка данных в таблицы.
     * @param command 
     */
    public void setData(String command) {
        // A blank command skips the database work, but the counters below are still refreshed from
        // whatever rows the tables hold.
        if (Utils.notBlankString(command)) {
            // Both connections come from the pools with auto-commit off; this method only reads,
            // never commits, and closing them in try-with-resources hands them back to their
            // pools.
            try (Connection maincon = getDBConnectionFromMainPool();
                Connection seccon = getDBConnectionFromSecondaryPool()) {
                
                // Both tables are cleared before the queries so that a reload never appends to old
                // rows.
                primaryTable.removeRows();
                secondaryTable.removeRows();

                String query = "";
                // Houses get a composite label "city, area, quarter, street, house+frac" with each
                // missing part replaced by an empty string; for example city X, no area, no
                // quarter, street Y, house 12 and frac "a" give "X, , , Y, 12a".
                if ("house".equals(command)) {
                    // The composite is selected twice: column 2 is the visible title and column 3
                    // the comparison value; the fourth column is an empty string because houses
                    // are not filtered by city here.
                    query += "SELECT house.id, concat(if (ISNULL(city.title),'',city.title), ', ', if (ISNULL(area.title),'',area.title), ', ', if (ISNULL(quar.title),'',quar.title), ', ', if (ISNULL(str.title),'',str.title), ', ', CAST(house.house as CHAR), if (ISNULL(house.frac),'',house.frac)),";
                    query += " concat(if (ISNULL(city.title),'',city.title), ', ', if (ISNULL(area.title),'',area.title), ', ', if (ISNULL(quar.title),'',quar.title), ', ', if (ISNULL(str.title),'',str.title), ', ', CAST(house.house as CHAR), if (ISNULL(house.frac),'',house.frac)), '' FROM ";
                    query += TABLE_HOUSE + " AS house";
                    query += " LEFT JOIN " + TABLE_STREET + " AS str ON house.street_id=str.id";
                    query += " LEFT JOIN " + TABLE_CITY + " AS city ON str.cityid=city.id";
                    query += " LEFT JOIN " + TABLE_QUARTER + " AS quar ON house.quarterid=quar.id";
                    query += " LEFT JOIN " + TABLE_AREA + " AS area ON house.areaid=area.id";
                    // Ordered by city, street, number and fraction so that houses of one street
                    // sit together.
                    query += " ORDER BY city.title, str.title, house.house, house.frac";
                } else if ("city".equals(command)) {
                    // Cities show "title (country)" but keep the bare title in the data column, so
                    // a renamed country does not make a city look different when comparing.
                    query += "SELECT t.id, concat( t.title, ' (', c.title, ')' ), t.title, ''  FROM ";
                    query += TABLE_CITY + " AS t LEFT JOIN " + TABLE_COUNTRY + " AS c ON t.country_id=c.id";
                    query += " ORDER BY t.title";
                } else if ("country".equals(command)) {
                    // Countries have no parent, so the title fills both the visible and data
                    // columns and the city column is empty.
                    query += "SELECT id, title, title, '' FROM " + TABLE_COUNTRY + " ORDER BY title";
                } else {
                    // Remaining commands are area, street and quarter; each has a cityid column,
                    // which becomes the fourth value so that equal titles in different cities are
                    // not treated as a match.
                    String tableName = "address_" + command;
                    query += "SELECT t.id, concat( c.title, ', ', t.title ) AS title, t.title, t.cityid FROM ";
                    query += tableName + " AS t LEFT JOIN " + TABLE_CITY + " AS c ON t.cityid=c.id ORDER BY title";
                }
                
                // Every column is read as a string, so ids and city ids are compared later as
                // text, not as numbers.
                try (PreparedStatement ps = maincon.prepareStatement(query);
                    ResultSet rs = ps.executeQuery()) {
                    Vector<String> rowData;
                    while (rs.next()) {
                        rowData = new Vector<>();
                        rowData.add(rs.getString(1));
                        rowData.add(rs.getString(2));
                        rowData.add(rs.getString(3));
                        rowData.add(rs.getString(4));
                        primaryTable.addRow(rowData);
                    }
                }

                // The query for B mirrors the one for A; in the area, street and quarter branch B
                // shows "title (city)" and sorts by the bare title, while A shows "city, title",
                // but the compared columns (id, bare title, cityid) are the same.
                query = "";
                if ("house".equals(command)) {
                    query += "SELECT house.id, concat(if (ISNULL(city.title),'',city.title), ', ', if (ISNULL(area.title),'',area.title), ', ', if (ISNULL(quar.title),'',quar.title), ', ', if (ISNULL(str.title),'',str.title), ', ', CAST(house.house as CHAR), if (ISNULL(house.frac),'',house.frac)),";
                    query += " concat(if (ISNULL(city.title),'',city.title), ', ', if (ISNULL(area.title),'',area.title), ', ', if (ISNULL(quar.title),'',quar.title), ', ', if (ISNULL(str.title),'',str.title), ', ', CAST(house.house as CHAR), if (ISNULL(house.frac),'',house.frac))";
                    query += " , '' FROM address_house as house";
                    query += " LEFT JOIN address_street as str ON house.street_id=str.id";
                    query += " LEFT JOIN address_city as city ON str.cityid=city.id";
                    query += " LEFT JOIN address_quarter as quar ON house.quarterid=quar.id";
                    query += " LEFT JOIN address_area as area ON house.areaid=area.id";
                    query += " ORDER BY city.title, str.title, house.house, house.frac";
                } else if ("city".equals(command)) {
                    query += "SELECT t.id, concat( t.title, ' (', c.title, ')' ), t.title, ''  FROM ";
                    query += TABLE_CITY + " AS t LEFT JOIN " + TABLE_COUNTRY + " AS c ON t.country_id=c.id";
                    query += " ORDER BY t.title";
                } else if ("country".equals(command)) {
                    query += "SELECT id, title, title, '' FROM " + TABLE_COUNTRY + " ORDER BY title";
                } else {
                    String tableName = "address_" + command;
                    query += "SELECT t.id, concat( t.title, ' (', c.title, ')' ), t.title, t.cityid FROM ";
                    query += tableName + " AS t LEFT JOIN " + TABLE_CITY + " AS c ON t.cityid=c.id ORDER BY t.title";
                }           
                
                try (PreparedStatement ps = seccon.prepareStatement(query);
                    ResultSet rs = ps.executeQuery()) {
                    Vector<String> rowData;
                    // Reset for each row so that a match on one row does not suppress the next.
                    boolean notAdd = false;
                    while (rs.next()) {
                        notAdd = false;
                        rowData = new Vector<>();
                        String id = rs.getString(1);
                        String title = rs.getString(2);
                        String data = rs.getString(3);
                        String cityId = rs.getString(4);
                        // With the filter on, a B row and an A row count as the same record when
                        // id, bare title and city id are all equal; for example A row 4 "Lenina"
                        // city 2 and B row 4 "Lenina" city 2 both disappear, while B row 4
                        // "Lenina" city 3 stays and keeps its A counterpart visible.
                        if (showOnlyAsyncCB.isSelected()) {
                            for (int i=0; i<primaryTable.getRowCount(); i++) {
                                if (primaryTable.getValueAt(i, 0).equals(id) && primaryTable.getValueAt(i, 2).equals(data) && primaryTable.getValueAt(i, 3).equals(cityId)) {
                                    // The matched A row is removed right away and the scan stops,
                                    // so each B row cancels at most one A row, and the index shift
                                    // caused by the removal never affects this loop.
                                    primaryTable.removeRow(i);
                                    notAdd = true;
                                    break;
                                }
                            }
                        }
                        if (notAdd) {
                            continue;
                        }
                        // Only id, title and data go into B's row; the city id is used only for
                        // the comparison above.
                        rowData.add(id);
                        rowData.add(title);
                        rowData.add(data);
                        secondaryTable.addRow(rowData);
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Counters are updated after filtering, so with the checkbox on they show only the
        // unmatched records.
        primaryRecordLabel.setText("Записей: " + primaryTable.getRowCount());
        secondaryRecordLabel.setText("Записей: " + secondaryTable.getRowCount());
    }

    private void initTables() {
        // Width settings for the three kinds of columns; the data and cityid columns receive
        // hiddenWidths.
        int[] idWidths = {70, 70, 70, 70};
        int[] titleWidths = {-1, -1, -1, -1};
        int[] hiddenWidths = {0, 0, 0, 0};
        // Each table gets its own column instance for every field, and none is editable, so the
        // ids used by synchronize cannot be changed by typing into the table.
        BGTableColumn column = BGTableColumn.getInstance("id", "id", idWidths, true, null);
        BGTableColumn column2 = BGTableColumn.getInstance("id", "id", idWidths, true, null);
        column.setEditable(false);
        column2.setEditable(false);
        primaryTable.addColumn(column);
        secondaryTable.addColumn(column2);
        // Visible title column; setData fills it with the composite display text, not the bare
        // title.
        column = BGTableColumn.getInstance("title", "Наименование", titleWidths, true, null);
        column2 = BGTableColumn.getInstance("title", "Наименование", titleWidths, true, null);
        column.setEditable(false);
        column2.setEditable(false);
        primaryTable.addColumn(column);
        secondaryTable.addColumn(column2);
        // Data column with an empty header; it holds the bare title or house composite that
        // setData compares and that synchronize_BtoA reads as the title.
        column = BGTableColumn.getInstance("data", "", hiddenWidths, true, null);
        column2 = BGTableColumn.getInstance("data", "", hiddenWidths, true, null);
        column.setEditable(false);
        column2.setEditable(false);
        primaryTable.addColumn(column);
        secondaryTable.addColumn(column2);
        // City id column; only table A receives a value for it, and setData compares that value
        // against B's cityid when filtering.
        column = BGTableColumn.getInstance("cityid", "", hiddenWidths, true, null);
        column2 = BGTableColumn.getInstance("cityid", "", hiddenWidths, true, null);
        column.setEditable(false);
        column2.setEditable(false);
        primaryTable.addColumn(column);
        secondaryTable.addColumn(column2);
    }
    
    // desing main window.
    private void jbInit() {
        // An empty panel that occupies the top row of the frame.
        JPanel importExportPanel = new JPanel(new GridBagLayout());

        JPanel buttonsPanel = new JPanel(new GridBagLayout());
        buttonsPanel.setBorder(new BGTitleBorder(" Режим синхронизации "));

        JPanel mainTablePanel = new JPanel(new GridBagLayout());
        mainTablePanel.setBorder(new BGTitleBorder(" Таблица A "));

        JPanel secondaryTablePanel = new JPanel(new GridBagLayout());
        secondaryTablePanel.setBorder(new BGTitleBorder(" Таблица B "));

        // Row 0 holds the directory group and the mode group with equal horizontal weight, and the
        // Synchronize button spans two rows; the checkbox goes on row 1 under the directory group.
        buttonsPanel.add(addressTable, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        buttonsPanel.add(mode, new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 50), 0, 0));
        buttonsPanel.add(commit, new GridBagConstraints(2, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        buttonsPanel.add(showOnlyAsyncCB, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        // Toggling the filter reloads the current directory so that the tables match the new
        // setting at once.
        showOnlyAsyncCB.addActionListener((ActionEvent e) -> {
            setData(addressTable.getSelectedCommand());
        }
        );
        
        // Each table sits in a scroll pane with full weight so that it takes the free space, with
        // its record counter below.
        mainTablePanel.add(new JScrollPane(primaryTable), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        mainTablePanel.add(primaryRecordLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, .0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        
        secondaryTablePanel.add(new JScrollPane(secondaryTable), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        secondaryTablePanel.add(secondaryRecordLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, .0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        // The frame grid puts the top panel and the controls across both columns, then table A on
        // the left and table B on the right with equal weight.
        setLayout(new GridBagLayout());
        add(importExportPanel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        add(buttonsPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        add(mainTablePanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        add(secondaryTablePanel, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        // Closing the window ends the whole application, not just this frame.
        this.setDefaultCloseOperation(EXIT_ON_CLOSE);
        commit.addActionListener((ActionEvent e) -> {
            synchronize();
        }
        );
    }

    private void synchronize() {
        // Only the directory selection is checked here; the message is shown and nothing runs when
        // no directory command is selected.
        if (Utils.isBlankString(addressTable.getSelectedCommand())) {
            JOptionPane.showMessageDialog(JOptionPane.getRootFrame(), "Выберите режим синхронизации!");
            return;
        }
        
        // Mode dispatch: any command other than the three known ones skips every operation and
        // falls through to the reload.
        String command = mode.getSelectedCommand();
        if ("AtoB".equals(command)) {
            synchronize_AtoB();
        } else if ("BtoA".equals(command)) {
            synchronize_BtoA();
        } else if ("AB".equals(command)) {
            synchronize_AB();
        }
        // Reload after every operation so that both tables reflect the committed ids.
        setData(addressTable.getSelectedCommand());
    }

    /**
     * Вносит в таблицу B выбранные новые и измененные записи из A.
     */
    private void synchronize_AtoB() {
        // For each selected A row the id is copied to B when free; otherwise A's record is forced
        // into B under the same id, and B's record with that id moves to a new one.
        String command = addressTable.getSelectedCommand();
        // Each selected row has its own pair of connections and commits; an error on one row is
        // printed and the loop continues, and rows already done stay committed.
        for (int selectedRow : primaryTable.getSelectedRows()) {
            // Column 0 holds the id as a string from setData.
            int primaryId = Utils.parseInt(String.valueOf(primaryTable.getValueAt(selectedRow, 0)));
            
            try (Connection maincon = getDBConnectionFromMainPool();
                Connection seccon = getDBConnectionFromSecondaryPool()) {
            
                // Probes B for a record with the same id; the result picks between inserting and
                // updating.
                String query = "SELECT id FROM address_" + command + " WHERE id=?";
                boolean IDisFree = true;
                try (PreparedStatement ps = seccon.prepareStatement(query)) {
                    ps.setInt(1, primaryId);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            IDisFree = false;
                        }
                    }
                }
                
                // The id is free in B, so the insert methods copy A's record with the same id and
                // need no swap.
                if (IDisFree) {
                    if ("country".equals(command)) {
                        insertCountryInB(maincon, seccon, primaryId);
                    } else if ("city".equals(command)) {
                        insertCityInB(maincon, seccon, primaryId);
                    } else if ("area".equals(command)) {
                        insertAreaInB(maincon, seccon, primaryId);
                    } else if ("quarter".equals(command)) {
                        insertQuarterInB(maincon, seccon, primaryId);
                    } else if ("street".equals(command)) {
                        insertStreetInB(maincon, seccon, primaryId);
                    } else if ("house".equals(command)) {
                        insertHouseInB(maincon, seccon, primaryId);
                    }
                } else {
                    if ("country".equals(command)) {
                        updateCountryInB(maincon, seccon, primaryId);
                    } else if ("city".equals(command)) {
                        updateCityInB(maincon, seccon, primaryId);
                    } else if ("area".equals(command)) {
                        updateAreaInB(maincon, seccon, primaryId);
                    } else if ("quarter".equals(command)) {
                        updateQuarterInB(maincon, seccon, primaryId);
                    } else if ("street".equals(command)) {
                        updateStreetInB(maincon, seccon, primaryId);
                    } else if ("house".equals(command)) {
                        updateHouseInB(maincon, seccon, primaryId);
                    }
                }
                // A is only read here, so its commit just closes the read transaction; the B
                // commit is the one that keeps the inserts and swaps.
                maincon.commit();
                seccon.commit();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Вносит в таблицу A выбранные записи из B.
     */
    private void synchronize_BtoA() {
        // For each selected B row, the record is inserted into A under a new id, and then B's
        // record takes that id by a swap inside B.
        String command = addressTable.getSelectedCommand();
            
        for (int selectedRow : secondaryTable.getSelectedRows()) {
            // Stays -1 when no branch matches the command.
            int primaryId = -1;
            int secondaryId =  Utils.parseInt(String.valueOf(secondaryTable.getValueAt(selectedRow, 0)));
            // Column 2 is the data column, so the bare title (or the house composite) is read here
            // and not the display text.
            String title =  String.valueOf(secondaryTable.getValueAt(selectedRow, 2));

            try (Connection maincon = getDBConnectionFromMainPool();
                Connection seccon = getDBConnectionFromSecondaryPool()) {

                if ("country".equals(command)) {

                    // A assigns the new id through auto-increment; lastInsertId reads it back.
                    String query = "INSERT INTO " + TABLE_COUNTRY + " (title) VALUES (?)";
                    try (PreparedStatement ps = maincon.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
                        ps.setString(1, title);
                        ps.executeUpdate();
                        primaryId = lastInsertId(ps);
                    }
                    // For countries in B→A mode the ids are swapped in the country table and in the
                    // country_id links of the city table.
                    exchange("UPDATE " + TABLE_COUNTRY + " SET id=? WHERE id=?", primaryId, secondaryId, 0, seccon);
                    // Country ids are swapped with 0 as the spare value, and the country_id links
                    // in B's cities with -1, so each spare is a value no real row should hold in
                    // that column.
                    exchange("UPDATE " + TABLE_CITY + " SET country_id=? WHERE country_id=?", primaryId, secondaryId, -1, seccon);
                } else if ("city".equals(command)) {
                    // The city helper reads from B, inserts into A and swaps the city id and every
                    // cityid link in B itself.
                    primaryId = updateCityInA(secondaryId, maincon, seccon);
                } else if ("area".equals(command)) {
                    // The helper swaps the area's own id; house links are swapped here with -2 as
                    // the spare value.
                    primaryId = updateAreaAndQuarter(TABLE_AREA, secondaryId, maincon, seccon);
                    exchange("UPDATE " + TABLE_HOUSE + " SET areaid=? WHERE areaid=?", primaryId, secondaryId, -2, seccon);
                } else if ("quarter".equals(command)) {
                    primaryId = updateAreaAndQuarter(TABLE_QUARTER, secondaryId, maincon, seccon);
                    // Same pattern as for areas, applied to the quarterid links of houses.
                    exchange("UPDATE " + TABLE_HOUSE + " SET quarterid=? WHERE quarterid=?", primaryId, secondaryId, -2, seccon);
                } else if ("street".equals(command)) {
                    // The street and house helpers do all their own swaps in B, including the
                    // links of dependent tables.
                    primaryId = updateStreet(secondaryId, maincon, seccon);
                } else if ("house".equals(command)) {
                    primaryId = updateHouse(secondaryId, maincon, seccon);
                }
                // A is committed before B; each commit is reached only when every step above
                // succeeded.
                maincon.commit();
                seccon.commit();
                // The displayed ids of the selected B rows are swapped to match the database
                // before the reload in synchronize.
                updateSecondaryTable(primaryId, secondaryId);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Слепляет две выбранные записи из A и B, чтобы они имели один ID.
     */
    private void synchronize_AB() {
        // Merges one A record with one B record so that B's record gets A's content and A's id;
        // with nothing selected, the area, quarter, street and house helpers match every record by
        // name instead.
        String command = addressTable.getSelectedCommand();
        int primaryId = 0;
        int secondaryId = 0;
        
        // Selected row counts decide between a single pair and a bulk merge.
        int pSelectRow = primaryTable.getSelectedRowCount();
        int sSelectRow = secondaryTable.getSelectedRowCount();
        // With nothing selected on either side both ids stay 0, which the area, quarter, street
        // and house helpers treat as "pair every record by name".
        if (pSelectRow == sSelectRow && pSelectRow == 0) {
            ;
        } else if (pSelectRow == sSelectRow && pSelectRow == 1) {
                // Exactly one row on each side: its ids form the pair to merge.
                primaryId = Utils.parseInt(String.valueOf(primaryTable.getValueAt(primaryTable.getSelectedRow(), 0)));
                secondaryId = Utils.parseInt(String.valueOf(secondaryTable.getValueAt(secondaryTable.getSelectedRow(), 0)));
            } else {
                // Any other combination, such as two rows in A and one in B, is refused with a
                // message.
                JOptionPane.showMessageDialog(JOptionPane.getRootFrame(), "Выберите по одной(или ни одной) записи в таблице A и B");
                return;
            }
        
        // One pair of connections covers the whole merge, so a bulk merge commits only if every
        // pair succeeded.
        try (Connection maincon = getDBConnectionFromMainPool();
                Connection seccon = getDBConnectionFromSecondaryPool()) {
            if ("country".equals(command)) {
                updateCountryInB(maincon, seccon, primaryId, secondaryId);
            } else if ("city".equals(command)) {
                updateCityInB(maincon, seccon, primaryId, secondaryId);
            } else if ("area".equals(command)) {
                updateAreaInB(maincon, seccon, primaryId, secondaryId);
            } else if ("quarter".equals(command)) {
                updateQuarterInB(maincon, seccon, primaryId, secondaryId);
            } else if ("street".equals(command)) {
                updateStreetInB(maincon, seccon, primaryId, secondaryId);
            } else if ("house".equals(command)) {
                updateHouseInB(maincon, seccon, primaryId, secondaryId);
            }
            maincon.commit();
            seccon.commit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Определяет id новой записи.
     * @param ps PreparedStatement
     * @return id записи
     * @throws SQLException exception
     */
    private int lastInsertId(PreparedStatement ps) throws SQLException {
        // Returns -1 when the driver returns no generated key.
        int id = -1;
        try (ResultSet rs = ps.getGeneratedKeys()) {
            // last() moves to the final key row; a single-row insert yields one key, so this is
            // the id of the inserted row.
            if (rs.last()) {
                id = rs.getInt(1);
            }
        }
        return id;
    }
    
    /**
     * Меняет id двух записей в одной таблице местами.
     * @param query запрос
     * @param primaryID первый id
     * @param secondaryID второй id
     * @param tempId это временный id, он для перестраховки, чтобы накладки не было
     */
    private void exchange(String query, int primaryID, int secondaryID, int tempId, Connection con) throws Exception {
        // Swaps two ids in the column named by the query, in three steps through tempId. With
        // primaryID 5, secondaryID 9 and tempId 0: rows with 9 become 0, rows with 5 become 9,
        // rows with 0 become 5. Any row that already held tempId would also end up with primaryID,
        // so tempId must be a value unused in that column.
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, tempId);
            ps.setInt(2, secondaryID);
            ps.executeUpdate();
        }
        
        // Second step: rows holding primaryID take secondaryID; the rows that held secondaryID are
        // parked at tempId and are not touched.
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, secondaryID);
            ps.setInt(2, primaryID);
            ps.executeUpdate();
        }

        // Third step: the parked rows take primaryID, completing the swap.
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, primaryID);
            ps.setInt(2, tempId);
            ps.executeUpdate();
        }
    }
    
    /**
     * Вносит дополнительные параметры в address_config для записи если они не пусты.
     * @param con connection
     * @param tableName имя таблицы
     * @param primaryId id записи
     * @param key параметр
     * @param value значение параметра
     * @throws SQLException exception
     */
    private void updateConfig(Connection con, String tableName, int primaryId, String key, String value) throws SQLException {
        // Null or empty values are skipped, so no empty config rows are written. The method only
        // inserts; it doesn't look for an existing row with the same table, record and key.
        if (value != null && !value.isEmpty()) {
            try (PreparedStatement ps = con.prepareStatement("INSERT INTO address_config (table_id, record_id, `key`, `value`) VALUES (?, ?, ?, ?)")) {
                ps.setString(1, tableName);
                ps.setInt(2, primaryId);
                ps.setString(3, key);
                ps.setString(4, value);
                ps.executeUpdate();
            }
        }
    }
    
    /**
     * Читает настройки, создает пулы соединений.
     */
    private void init() {
        // Both pools are built in one try, so a failure in the main pool leaves the secondary pool
        // unbuilt too; the error is only printed and the frame still opens.
        try {
            // read properties
            setup = new Preferences(getClass().getResource("data.properties"));
            mainConnectionPool = initConnectionPool("main");
            secondaryConnectionPool = initConnectionPool("secondary");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /** 
     * Выдает соединения к БД из пула для второй базы.
     * @return Connection 
     */
    private Connection getDBConnectionFromSecondaryPool() {
        // Returns null if the pool was not built or borrowing fails. A connection it returns has
        // auto-commit off, so callers must commit; closing it returns it to the pool.
        Connection con = null;
        if (secondaryConnectionPool != null) {
            try {
                con = secondaryConnectionPool.borrowObject();
                con.setAutoCommit(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return con;
    }
    
    /** создание пула соединений к БД */
    private GenericObjectPool<PoolableConnection> initConnectionPool(String prefix) throws Exception {
        // The driver class is shared by both pools; the URL, user and password are read per
        // prefix, for example db.main.url and db.secondary.url.
        String dbDriver = setup.get("db.driver", null);
        String dbURL = setup.get("db." + prefix + ".url", null);
        String dbUser = setup.get("db." + prefix + ".user", null);
        String dbPswd = setup.get("db." + prefix + ".pswd", null);

        // Each pool holds at most 20 connections in all, and all of them may stay idle.
        final int maxIdle = 20;
        final int maxActive = 20;
        
        // Loading and instantiating the driver class lets DriverManager find it for the URL below.
        Class.forName(dbDriver).getConstructor().newInstance();
        ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(dbURL, dbUser, dbPswd);
        // The null is the JMX object name, so the factory is not registered for monitoring.
        PoolableConnectionFactory poolableConnectionFactory = new PoolableConnectionFactory(connectionFactory, null);
        // setPool below links the factory back to the pool, so that it returns connections there.
        GenericObjectPool<PoolableConnection> connectionPool = new GenericObjectPool<>(poolableConnectionFactory);
        connectionPool.setMaxIdle(maxIdle);
        connectionPool.setMaxTotal(maxActive);

        // Every connection is checked with the validation query on borrow and on return, and one
        // that fails the check is discarded instead of being handed out.
        connectionPool.setTestOnBorrow(true);
        connectionPool.setTestOnReturn(true);

        // Connections default to auto-commit on, but both borrow methods turn it off each time.
        poolableConnectionFactory.setDefaultAutoCommit(true);
        poolableConnectionFactory.setDefaultReadOnly(false);
        poolableConnectionFactory.setValidationQuery("SELECT 1");
        poolableConnectionFactory.setPool(connectionPool);
        return connectionPool;
    }
    
    /**
     * Выдает соединения к БД из пула для основной базы.
     * @return Connection
     */
    private Connection getDBConnectionFromMainPool() {
        // Same rules as the secondary method: null on failure, auto-commit off, and close returns
        // the connection to the pool.
        Connection con = null;
        if (mainConnectionPool != null) {
            try {
                con = mainConnectionPool.borrowObject();
                con.setAutoCommit(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return con;
    }
    
    /**
     * Обновляет таблицу с данными B после каждого действия в A.
     * @param primaryId первый id
     * @param secondaryId второй id
     */
    private void updateSecondaryTable(int primaryId, int secondaryId) {
        // Only selected B rows are touched, and only when the ids differ; with ids 5 and 9, a
        // selected row showing 5 becomes 9 and one showing 9 becomes 5, mirroring the swap
        // exchange made in B.
        if (primaryId != secondaryId) {
            for (int row : secondaryTable.getSelectedRows()) {
                int id = Utils.parseInt(String.valueOf(secondaryTable.getValueAt(row, 0)));
                if (id == primaryId) {
                    secondaryTable.setValueAt(String.valueOf(secondaryId), row, 0);
                } else if (id == secondaryId) {
                    secondaryTable.setValueAt(String.valueOf(primaryId), row, 0);
                }
            }
        }
    }
    
    /**
     * Добавляет запись в таблицу страны из A до синхронизации.
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @param id ID записи
     * @throws SQLException exception
     */
    private void insertCountryInB(Connection maincon, Connection seccon, int id) throws SQLException {
        // The caller has checked that the id is free in B. If A has no such row, title stays null
        // and a null title is inserted.
        String title = null;
        String query = "SELECT title FROM " + TABLE_COUNTRY + " WHERE id=?";

        try (PreparedStatement ps = maincon.prepareStatement(query)) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    title = rs.getString(1);
                }
            }
        }

        // The explicit id keeps the record under the same key in both databases.
        query = "INSERT INTO " + TABLE_COUNTRY + " (id, title) VALUES (?, ?)";
        try (PreparedStatement ps = seccon.prepareStatement(query)) {
            ps.setInt(1, id);
            ps.setString(2, title);
            ps.executeUpdate();
        }
    }
    
    /**
     * Обновляет запись в таблице стран из A в B.
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @param id ID записи
     * @throws Exception exception
     */
    private void updateCountryInB(Connection maincon, Connection seccon, int id) throws Exception {
        // B already has a country with this id. A's country is inserted into B under a new auto
        // id, and then the two ids are swapped so that A's record owns the id.
        String title = null;
        String query = "SELECT title FROM " + TABLE_COUNTRY + " WHERE id=?";

        try (PreparedStatement ps = maincon.prepareStatement(query)) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    title = rs.getString(1);
                }
            }
        }

        query = "INSERT INTO " + TABLE_COUNTRY + " (title) VALUES (?)";
        try (PreparedStatement ps = seccon.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, title);
            ps.executeUpdate();
            int newId = lastInsertId(ps);
            // Inside the try because newId comes from this statement; 0 is the spare value for
            // country ids.
            exchange("UPDATE " + TABLE_COUNTRY + " SET id=? WHERE id=?", id, newId, 0, seccon);
            // City country_id links are swapped with -1 as the spare value, so cities that
            // followed B's old country still follow it under the new id.
            exchange("UPDATE " + TABLE_CITY + " SET country_id=? WHERE country_id=?", id, newId, -1, seccon);
        }
    }
    
    /**
     * Обновляет запись в таблице стран из A в B.
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @param primaryId ID записи первой таблицы
     * @param secondaryId ID записи второй таблицы
     * @throws Exception exception
     */
    private void updateCountryInB(Connection maincon, Connection seccon, int primaryId, int secondaryId) throws Exception {
        // Overwrites B's country secondaryId with A's title, then gives it A's id; when both ids
        // are 0 this looks up id 0 in each table.
        String title = null;
        String query = "SELECT title FROM " + TABLE_COUNTRY + " WHERE id=?";

        try (PreparedStatement ps = maincon.prepareStatement(query)) {
            ps.setInt(1, primaryId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    title = rs.getString(1);
                }
            }
        }

        // Title first, then the swap, so that the record that ends up with primaryId already
        // carries A's title.
        query = "UPDATE " + TABLE_COUNTRY + " SET title=? WHERE id=?";
        try (PreparedStatement ps = seccon.prepareStatement(query)) {
            ps.setString(1, title);
            ps.setInt(2, secondaryId);
            ps.executeUpdate();
        }
        
        // Equal ids need no swap; the title update alone makes the pair identical.
        if (primaryId != secondaryId) {
            exchange("UPDATE " + TABLE_COUNTRY + " SET id=? WHERE id=?", primaryId, secondaryId, 0, seccon);
            exchange("UPDATE " + TABLE_CITY + " SET country_id=? WHERE country_id=?", primaryId, secondaryId, -1, seccon);
        }
    }

    /**
     * Добавляет новую запись в таблицу городов из A.
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @param id ID записи
     * @throws Exception exception
     */
    private void insertCityInB(Connection maincon, Connection seccon, int id) throws Exception {
        // countryId starts at -1, so the check below also catches a missing A row; a city whose
        // country_id is NULL reads as 0 through getInt and is rejected too.
        int countryId = -1;
        String title = null;
        String query = "SELECT country_id, title FROM " + TABLE_CITY + " WHERE id=?";

        try (PreparedStatement ps = maincon.prepareStatement(query)) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    countryId = rs.getInt(1);
                    title = rs.getString(2);
                }
            }
        }

        // Copies the city into B with the same id; the caller has checked that the id is free
        // there.
        if (countryId > 0) {
            query = "INSERT INTO " + TABLE_CITY + " (id, country_id, title) VALUES (?, ?, ?)";
            try (PreparedStatement ps = seccon.prepareStatement(query)) {
                ps.setInt(1, id);
                ps.setInt(2, countryId);
                ps.setString(3, title);
                ps.executeUpdate();
            }
        } else {
            throw new Exception("Не найдена запись в таблице A с id=" + id);
        }
    }
    
    /**
     * Обновляет запись в таблице городов из A в B.
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @param id ID записи
     * @throws Exception exception
     */
    private void updateCityInB(Connection maincon, Connection seccon, int id) throws Exception {
        // Used when B already has a city with this id: A's city is inserted into B under a new id,
        // and then the ids are swapped.
        int countryId = -1;
        String title = null;
        String query = "SELECT country_id, title FROM " + TABLE_CITY + " WHERE id=?";

        try (PreparedStatement ps = maincon.prepareStatement(query)) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    countryId = rs.getInt(1);
                    title = rs.getString(2);
                }
            }
        }
        
        // An unreadable or parentless A city raises an exception, which synchronize_AtoB prints,
        // and nothing is committed for that row.
        if (countryId > 0) {
            query = "INSERT INTO " + TABLE_CITY + " (country_id, title) VALUES (?, ?)";
            int newId;
            try (PreparedStatement ps = seccon.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
                ps.setInt(1, countryId);
                ps.setString(2, title);
                ps.executeUpdate();
                newId = lastInsertId(ps);
            }
            // The city id swap uses 0 as spare, and each table holding a cityid link is swapped
            // with -1 so that areas, quarters, streets and houses keep following the record they
            // belonged to.
            exchange("UPDATE " + TABLE_CITY + " SET id=? WHERE id=?", id, newId, 0, seccon);
            exchange("UPDATE " + TABLE_AREA + " SET cityid=? WHERE cityid=?", id, newId, -1, seccon);
            exchange("UPDATE " + TABLE_QUARTER + " SET cityid=? WHERE cityid=?", id, newId, -1, seccon);
            exchange("UPDATE " + TABLE_STREET + " SET cityid=? WHERE cityid=?", id, newId, -1, seccon);
            exchange("UPDATE " + TABLE_HOUSE + " SET cityid=? WHERE cityid=?", id, newId, -1, seccon);
        } else {
            throw new Exception("Не найдена запись в таблице A с id=" + id);
        }
    }
    
    /**
     * Обновляет запись в таблице городов из A в B.
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @param primaryId ID записи первой таблицы
     * @param secondaryId ID записи второй таблицы
     * @throws Exception exception
     */
    private void updateCityInB(Connection maincon, Connection seccon, int primaryId, int secondaryId) throws Exception {
        // Overwrites B's city secondaryId with A's country and title, then gives it A's id along
        // with all cityid links.
        int countryId = -1;
        String title = null;
        String query = "SELECT country_id, title FROM " + TABLE_CITY + " WHERE id=?";

        try (PreparedStatement ps = maincon.prepareStatement(query)) {
            ps.setInt(1, primaryId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    countryId = rs.getInt(1);
                    title = rs.getString(2);
                }
            }
        }

        if (countryId > 0) {
            query = "UPDATE ";
            query += TABLE_CITY;
            query += " SET country_id=?, title=? WHERE id=?";
                                
            try (PreparedStatement ps = seccon.prepareStatement(query)) {
                ps.setInt(1, countryId);
                ps.setString(2, title);
                ps.setInt(3, secondaryId);
                ps.executeUpdate();
            }

            // The id and link swaps run only when the ids differ; the content update above runs in
            // both cases.
            if (primaryId != secondaryId) {
                exchange("UPDATE " + TABLE_CITY + " SET id=? WHERE id=?", primaryId, secondaryId, 0, seccon);
                exchange("UPDATE " + TABLE_AREA + " SET cityid=? WHERE cityid=?", primaryId, secondaryId, -1, seccon);
                exchange("UPDATE " + TABLE_QUARTER + " SET cityid=? WHERE cityid=?", primaryId, secondaryId, -1, seccon);
                exchange("UPDATE " + TABLE_STREET + " SET cityid=? WHERE cityid=?", primaryId, secondaryId, -1, seccon);
                exchange("UPDATE " + TABLE_HOUSE + " SET cityid=? WHERE cityid=?", primaryId, secondaryId, -1, seccon);
            }
        } else {
            throw new Exception("Не найдена запись в таблице A с id=" + primaryId);
        }
    }
    
    /**
     * Добавляет записи в таблицу районов из A.
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @param id ID записи
     * @throws Exception exception
     */
    private void insertAreaInB(Connection maincon, Connection seccon, int id) throws Exception {
        // Areas and quarters share one helper because both have the same id, cityid and title
        // columns.
        insertAreaOrQuarterInB(maincon, seccon, id, TABLE_AREA);
    }
    
    /**
     * Обновляет записи в таблице районов из таблицы A в B.
     * Смысл такой, что если ID записей совпадают, но записи разные, то та, 
     * которая встречается в A, вносится в B с теми требованиями,
     * что id записи в B будет свободен, что бы не было дублирования или накладок.
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @param id ID записи
     * @throws Exception exception
     */
    private void updateAreaInB(Connection maincon, Connection seccon, int id) throws Exception {
        // The helper inserts A's area into B and swaps the area ids; the house areaid links are
        // then swapped with -2 as spare, so houses keep their original area.
        int newId = updateAreaOrQuarterInB(maincon, seccon, TABLE_AREA, id);
        exchange("UPDATE " + TABLE_HOUSE + " SET areaid=? WHERE areaid=?", id, newId, -2, seccon);
    }
    
    /**
     * Происходит склейка записей двух таблиц по общим полям City и name.
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @param primaryId id записи первой таблицы
     * @param secondaryId id вторая таблица
     * @throws Exception exception
     */
    private void updateAreaInB(Connection maincon, Connection seccon, int primaryId, int secondaryId) throws Exception {
        // Builds A's areas as city id to (title to id), used only in bulk mode.
        Map<Integer, Map<String, Integer>> crmMap = getCrmMap(maincon, TABLE_AREA);
        
        // Bulk mode: every A area is paired with the B area of the same title in the same city, if
        // its id differs, and that B record is updated and renumbered.
        if (primaryId == 0 && secondaryId == 0) {        
            for (Map.Entry<Integer, Map<String, Integer>> recordMap : crmMap.entrySet()) {
                for (Map.Entry<String, Integer> record : recordMap.getValue().entrySet()) {
                    
                    // null means B has no area with this title and city, or its id already equals
                    // A's, so nothing is done.
                    int[] pair = getPair(record, seccon, TABLE_AREA, recordMap.getKey());
                    if (pair != null) {
                        // pair[0] is A's id and pair[1] is B's; the helper copies A's data and
                        // swaps the area ids in B.
                        updateAreaOrQuarterInB(maincon, seccon, TABLE_AREA, pair[0], pair[1]);
                        if (pair[0] != pair[1]) {
                            exchange("UPDATE " + TABLE_HOUSE + " SET areaid=? WHERE areaid=?", pair[0], pair[1], -2, seccon);
                        }
                    }
                }
            }
        } else {
            // Single pair chosen by the user: copy A's data into B's record and renumber it and
            // its houses when the ids differ.
            updateAreaOrQuarterInB(maincon, seccon, TABLE_AREA, primaryId, secondaryId);
            if (primaryId != secondaryId) {
                exchange("UPDATE " + TABLE_HOUSE + " SET areaid=? WHERE areaid=?", primaryId, secondaryId, -2, seccon);
            }
        }
    }
    
    /**
     * Добавляет записи в таблицу кварталов из A.
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @param id ID записи первой таблицы
     * @throws Exception exception
     */
    private void insertQuarterInB(Connection maincon, Connection seccon, int id) throws Exception {
        // Quarter insert, sharing the area helper with the quarter table.
        insertAreaOrQuarterInB(maincon, seccon, id, TABLE_QUARTER);
    }
    
    /**
     * Обновляет записи в таблице кварталов из A.
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @param id ID записи первой таблицы
     * @throws Exception exception
     */
    private void updateQuarterInB(Connection maincon, Connection seccon, int id) throws Exception {
        // Quarter variant of updateAreaInB; house quarterid links are swapped with -2 as spare.
        int newId = updateAreaOrQuarterInB(maincon, seccon, TABLE_QUARTER, id);
        exchange("UPDATE " + TABLE_HOUSE + " SET quarterid=? WHERE quarterid=?", id, newId, -2, seccon);
    }
    
    /**
     * Обновляет записи в таблице кварталов из A.
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @param primaryId id записи первой таблицы
     * @param secondaryId id записи второй таблицы
     * @throws Exception exception
     */
    private void updateQuarterInB(Connection maincon, Connection seccon, int primaryId, int secondaryId) throws Exception {
        // Same bulk and single-pair logic as updateAreaInB, applied to quarters and the house
        // quarterid column.
        Map<Integer, Map<String, Integer>> crmMap = getCrmMap(maincon, TABLE_QUARTER);
        
        if (primaryId == 0 && secondaryId == 0) {        
            for (Map.Entry<Integer, Map<String, Integer>> recordMap : crmMap.entrySet()) {
                for (Map.Entry<String, Integer> record : recordMap.getValue().entrySet()) {
                    
                    int[] pair = getPair(record, seccon, TABLE_QUARTER, recordMap.getKey());
                    if (pair != null) {
                        updateAreaOrQuarterInB(maincon, seccon, TABLE_QUARTER, pair[0], pair[1]);
                        if (pair[0] != pair[1]) {
                            exchange("UPDATE " + TABLE_HOUSE + " SET quarterid=? WHERE quarterid=?", pair[0], pair[1], -2, seccon);
                        }
                    }
                }
            }
        } else {
            updateAreaOrQuarterInB(maincon, seccon, TABLE_QUARTER, primaryId, secondaryId);
            if (primaryId != secondaryId) {
                exchange("UPDATE " + TABLE_HOUSE + " SET quarterid=? WHERE quarterid=?", primaryId, secondaryId, -2, seccon);
            }
        }
    }
    
    /**
     * Выбирает все записи из таблицы и помещает их в список вида:
     * City id: key - название района, value - id литерала.
     * @param maincon connection для первой базы
     * @param tableName имя таблицы
     */
    private Map<Integer, Map<String, Integer>> getCrmMap(Connection maincon, String tableName) throws SQLException {
        // Reads every row of the given table from A. For example, rows (10, city 2, "North") and
        // (11, city 2, "South") give {2: {"North": 10, "South": 11}}.
        Map<Integer, Map<String, Integer>> crmMap = new HashMap<>();
        Map<String, Integer> map;
        String query = "SELECT id, cityid, title FROM " + tableName;

        try (PreparedStatement ps = maincon.prepareStatement(query);
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // A NULL cityid reads as 0 through getInt, so such rows fall into the bucket for
                // city 0.
                map = crmMap.get(rs.getInt(2));
                if (map == null) {
                    map = new HashMap<>();
                    crmMap.put(rs.getInt(2), map);
                }
                // If a city has two rows with the same title, the later row's id replaces the
                // earlier one, so only one of them is ever paired.
                map.put(rs.getString(3), rs.getInt(1));
            }
        }
        return crmMap;
    }
    
    
    /**
     * Производит поиск записи с title во второй таблице и возвращает пару id, если они различаются.
     * @param record запись из первой таблицы
     * @param seccon connection для второй базы
     * @param tableName имя таблицы
     * @param cityId city id
     * @return массив с парой id
     */
    private int[] getPair(Map.Entry<String, Integer> record, Connection seccon, String tableName, int cityId) throws SQLException {
        // Looks in B for records with the same title and city id and returns {A id, B id}, or null
        // when none is found or every match already has A's id.
        int[] pair = null;
        String query = "SELECT id FROM " + tableName + " WHERE title=? AND cityid=?";

        try (PreparedStatement ps = seccon.prepareStatement(query)) {
            ps.setString(1, record.getKey());
            ps.setInt(2, cityId);

            try (ResultSet rs = ps.executeQuery()) {
                // Every matching B row is checked; when several differ, the last one returned
                // wins.
                while (rs.next()) {
                    int idS = rs.getInt(1);
                    Integer val = record.getValue();
                    // The null check guards the unboxing of the A id.
                    if (val != null) {
                        int idP = val;
                        if (idP != idS) {
                            pair = new int[2];
                            pair[0] = idP;
                            pair[1] = idS;
                        }
                    }
                }
            }
        }
        return pair;
    }
    
    /**
     * Добавляет новые записи для районов и кварталов из A.
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @param id ID записи первой таблицы
     * @param tableName имя таблицы
     * @throws Exception exception
     */
    private void insertAreaOrQuarterInB(Connection maincon, Connection seccon, int id, String tableName) throws Exception {
        // cityId starts at -1, so a missing A row, or one with NULL or zero cityid, raises an
        // exception instead of inserting.
        int cityId = -1;
        String title = null;
        String query = "SELECT cityid, title FROM " + tableName + " WHERE id=?";

        try (PreparedStatement ps = maincon.prepareStatement(query)) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    cityId = rs.getInt(1);
                    title = rs.getString(2);
                }
            }
        }
        
        if (cityId > 0) {
            // The explicit id keeps the record under the same key in both databases; the caller
            // has checked the id is free in B.
            query = "INSERT INTO " + tableName + " (id, cityid, title) VALUES (?, ?, ?)";
            try (PreparedStatement ps = seccon.prepareStatement(query)) {
                ps.setInt(1, id);
                ps.setInt(2, cityId);
                ps.setString(3, title);
                ps.executeUpdate();
            }
        } else {
            throw new Exception("Не найдена запись в таблице A с id=" + id);
        }
    }
    
    /**
     * Обновляет записи в таблицах районов и кварталов из A.
     * Смысл такой, что если ID записей совпадают, но записи разные, то та, 
     * которая встречается в A, вносится в B с теми требованиями,
     * что id записи в B будет свободен, что бы не было дублирования или накладок.
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @param tableName имя таблицы
     * @param id ID записи первой таблицы
     * @throws Exception exception
     */
    private int updateAreaOrQuarterInB(Connection maincon, Connection seccon, String tableName, int id) throws Exception {
        // Inserts A's record into B under a new id and swaps the two ids in the table, returning
        // the new id where B's former record now lives.
        int cityId = -1;
        String title = null;
        String query = "SELECT cityid, title FROM " + tableName + " WHERE id=?";

        try (PreparedStatement ps = maincon.prepareStatement(query)) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    cityId = rs.getInt(1);
                    title = rs.getString(2);
                }
            }
        }
        
        int newId = -1;
        if (cityId > 0) {
            query = "INSERT INTO " + tableName + " (cityid, title) VALUES (?, ?)";
            try (PreparedStatement ps = seccon.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
                ps.setInt(1, cityId);
                ps.setString(2, title);
                ps.executeUpdate();
                newId = lastInsertId(ps);
            }
            // Only the table's own id is swapped here; the callers swap the house links
            // themselves, with -2 as spare.
            exchange("UPDATE " + tableName + " SET id=? WHERE id=?", id, newId, 0, seccon);
        } else {
            throw new Exception("Не найдена запись в таблице A с id=" + id);
        }
        return newId;
    }
    
    /**
     * Обновляет записи в таблицах районов и кварталов из A.
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @param tableName имя таблицы
     * @param primaryId ID записи первой таблицы
     * @param secondaryId ID записи второй таблицы
     * @throws Exception exception
     */
    private void updateAreaOrQuarterInB(Connection maincon, Connection seccon, String tableName, int primaryId, int secondaryId) throws Exception {
        // Overwrites B's record secondaryId with A's city and title, then gives it A's id when the
        // ids differ.
        int cityId = -1;
        String title = null;
        String query = "SELECT cityid, title FROM " + tableName + " WHERE id=?";

        try (PreparedStatement ps = maincon.prepareStatement(query)) {
            ps.setInt(1, primaryId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    cityId = rs.getInt(1);
                    title = rs.getString(2);
                }
            }
        }
        
        if (cityId > 0) {
            query = "UPDATE ";
            query += tableName;
            query += " SET cityid=?, title=? WHERE id=?";
            try (PreparedStatement ps = seccon.prepareStatement(query)) {
                ps.setInt(1, cityId);
                ps.setString(2, title);
                ps.setInt(3, secondaryId);
                ps.executeUpdate();
            }

            // Equal ids need no swap; the content update alone makes the pair identical.
            if (primaryId != secondaryId) {
                exchange("UPDATE " + tableName + " SET id=? WHERE id=?", primaryId, secondaryId, 0, seccon);
            }
        } else {
            throw new Exception("Не найдена запись в таблице A с id=" + primaryId);
        }
    }
    
    /**
     * Добавляет новые записи в таблицы улиц из A.
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @param id ID записи первой таблицы
     * @throws Exception exception
     */
    private void insertStreetInB(Connection maincon, Connection seccon, int id) throws Exception {
        // A keeps the box index in address_config rather than on the street row, so it is joined
        // in; B stores it in p_index.
        int cityId = -1;
        String title = null;
        String boxIndex = null;
        // The LEFT JOIN keeps streets that have no config row; their box index then reads as null.
        String query = "SELECT cityid, title, value FROM " + TABLE_STREET + " AS street"
                + " LEFT JOIN " + TABLE_CONFIG + " AS config ON ( config.record_id=street.id AND config.table_id=? AND config.key=? )"
                + " WHERE street.id=? ";

        try (PreparedStatement ps = maincon.prepareStatement(query)) {
            ps.setString(1, TABLE_STREET);
            ps.setString(2, CONFIG_KEY_BOX_INDEX);
            ps.setInt(3, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    cityId = rs.getInt(1);
                    title = rs.getString(2);
                    boxIndex = rs.getString(3);
                }
            }
        }
        
        // cityId starts at -1, so a missing A street raises an exception instead of inserting.
        if (cityId > 0) {
            query ="INSERT INTO " + TABLE_STREET + " (id, cityid, title, p_index) VALUES (?, ?, ?, ?)";
            try (PreparedStatement ps = seccon.prepareStatement(query)) {
                ps.setInt(1, id);
                ps.setInt(2, cityId);
                ps.setString(3, title);
                ps.setString(4, Utils.maskNull(boxIndex));
                ps.executeUpdate();
            }
        } else {
            throw new Exception("Не найдена запись в таблице A с id=" + id);
        }
    }
    
    /**
     * Обновляет записи в таблицах улиц из A.
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @param id ID записи первой таблицы
     * @throws Exception exception
     */
    private void updateStreetInB(Connection maincon, Connection seccon, int id) throws Exception {
        // Used when B already has a street with this id: A's street is inserted into B under a new
        // id, and then the ids are swapped.
        int cityId = -1;
        String title = null;
        String boxIndex = null;
        String query = "SELECT cityid, title, value FROM " + TABLE_STREET + " AS street LEFT JOIN " + TABLE_CONFIG + " AS config ON ( config.record_id=street.id AND config.table_id=? AND config.key=? ) WHERE street.id=?";

        try (PreparedStatement ps = maincon.prepareStatement(query)) {
            ps.setString(1, TABLE_STREET);
            ps.setString(2, CONFIG_KEY_BOX_INDEX);
            ps.setInt(3, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    cityId = rs.getInt(1);
                    title = rs.getString(2);
                    boxIndex = rs.getString(3);
                }
            }
        }
        
        if (cityId > 0) {
            query ="INSERT INTO " + TABLE_STREET + " (cityid, title, p_index) VALUES (?, ?, ?)";
            int newId;
            try (PreparedStatement ps = seccon.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
                ps.setInt(1, cityId);
                ps.setString(2, title);
                // A null box index from the LEFT JOIN is stored as an empty string.
                ps.setString(3, boxIndex == null ? "" : boxIndex);
                ps.executeUpdate();
                newId = lastInsertId(ps);
            }
            // Street ids are swapped with 0 as spare, and house street_id links with -1, so houses
            // keep following the street they belonged to.
            exchange("UPDATE " + TABLE_STREET + " SET id=? WHERE id=?", id, newId, 0, seccon);
            exchange("UPDATE " + TABLE_HOUSE + " SET street_id=? WHERE street_id=?", id, newId, -1, seccon);
        } else {
            throw new Exception("Не найдена запись в таблице A с id=" + id);
        }
    }
    
    /**
     * Обновляет записи в таблицах улиц из A.
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @param id ID записи первой таблицы
     * @param tempId ID записи второй таблицы
     * @throws Exception exception
     */
    private void updateStreetInB(Connection maincon, Connection seccon, int id, int tempId) throws Exception {
        // Merges streets by city and title. With id greater than 0 only that A street is
        // processed; with id 0 every A street is. With tempId 0 the matching B street is looked
        // up; otherwise tempId is used as B's id for the first row.
        String query = "SELECT id, cityid, title FROM " + TABLE_STREET;
        // The id is an int, so appending it to the query text adds only digits.
        if (id > 0) query += " WHERE id=" + id;
        
        try (PreparedStatement psSelectStreet = maincon.prepareStatement(query);
            ResultSet rsStreet = psSelectStreet.executeQuery()) {
            while (rsStreet.next()) {
                // No B id given yet: use this A street's id and look for a B street with the same
                // cityid and title.
                if (tempId == 0) {
                    id = rsStreet.getInt("id");
                    query = "SELECT id FROM ";
                    query += TABLE_STREET + " WHERE cityid=? AND title=?";
                    try (PreparedStatement psSelect = seccon.prepareStatement(query)) {
                        psSelect.setInt(1, rsStreet.getInt("cityid"));
                        psSelect.setString(2, rsStreet.getString("title"));
                        try (ResultSet rs = psSelect.executeQuery()) {
                            // When several B streets match, the last one returned is used.
                            while (rs.next()) {
                                tempId = rs.getInt(1);
                            }
                        }
                    }
                }
                
                // A tempId still at 0 means no match in B, so this A street is skipped.
                if (tempId > 0) {
                    int cityId = -1;
                    String title = null;
                    String boxIndex = null;

                    // The street is read again from A with its box index joined from
                    // address_config, since the outer query did not include it.
                    query = "SELECT cityid, title, value FROM ";
                    query += TABLE_STREET + " AS street LEFT JOIN " + TABLE_CONFIG + " AS config";
                    query += " ON ( config.record_id=street.id  AND config.table_id=? AND config.key=? )";
                    query += " WHERE street.id=?";

                    try (PreparedStatement ps = maincon.prepareStatement(query)) {
                        ps.setString(1, TABLE_STREET);
                        ps.setString(2, CONFIG_KEY_BOX_INDEX);
                        ps.setInt(3, id);
                        try (ResultSet rs = ps.executeQuery()) {
                            while (rs.next()) {
                                cityId = rs.getInt(1);
                                title = rs.getString(2);
                                boxIndex = rs.getString(3);
                            }
                        }
                    }
                    
                    if (cityId > 0) {
                        query = "UPDATE ";
                        query += TABLE_STREET;
                        query += " SET cityid=?, title=?, p_index=? WHERE id=?";
                        try (PreparedStatement ps = seccon.prepareStatement(query)) {
                            ps.setInt(1, cityId);
                            ps.setString(2, title);
                            // Here the box index is passed as read, so a street without a config
                            // row gets a null p_index.
                            ps.setString(3, boxIndex);
                            ps.setInt(4, tempId);
                            ps.executeUpdate();
                        }

                        // Street ids are swapped with 0 as spare, and house street_id links with
                        // -1, only when the ids differ.
                        if (id != tempId) {
                            exchange("UPDATE " + TABLE_STREET + " SET id=? WHERE id=?", id, tempId, 0, seccon);
                            exchange("UPDATE " + TABLE_HOUSE + " SET street_id=? WHERE street_id=?", id, tempId, -1, seccon);
                        }
                        // Reset so that the next A street looks up its own B match instead of
                        // reusing this one.
                        tempId = 0;
                    } else {
                        throw new Exception("Не найдена запись в таблице A с id=" + id);
                    }
                }

            }
        }
    }
    
    /**
     * Добавляет новые записи в таблицу домов из A.
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @param id ID записи первой таблицы
     * @throws Exception exception
     */
    private void insertHouseInB(Connection maincon, Connection seccon, int id) throws Exception {
        // Copies one house from A into B with the same id; the caller has checked that the id is
        // free in B. The city comes from the house's street, and the date, box index, flat amount
        // and pod range come from address_config.
        int cityId = 0;
        int quarterId = 0;
        int streetId = 0;
        int areaId = 0;
        int house = 0;
        int amount = 0;
        String frac = "";
        String pod_diapazon = "";
        String comment = "";
        String box_index = "";
        Date dt = null;

        String query = "";
        // The date key depends on this title, so A keeps a separate date for each secondary
        // database.
        String dbaseName = setup.get("db.secondary.title", "");
        // Four LEFT JOINs to address_config, one per key, each on table_id, record_id and key; a
        // missing config row yields a null value and the house row is still returned.
        query += "SELECT house.*, cnf1.value AS dt, cnf2.value AS box_index,";
        query += " cnf3.value AS amount, cnf4.value AS pod_diapazon, street.cityid AS cityid FROM ";
        query += TABLE_HOUSE;
        query += " AS house LEFT JOIN ";
        query += TABLE_CONFIG;
        query += " AS cnf1 ON (cnf1.table_id=? AND cnf1.record_id=house.id AND cnf1.key=?) LEFT JOIN ";
        query += TABLE_CONFIG;
        query += " AS cnf2 ON (cnf2.table_id=? AND cnf2.record_id=house.id AND cnf2.key=?) LEFT JOIN ";
        query += TABLE_CONFIG;
        query += " AS cnf3 ON (cnf3.table_id=? AND cnf3.record_id=house.id AND cnf3.key=?) LEFT JOIN ";
        query += TABLE_CONFIG;
        query += " AS cnf4 ON (cnf4.table_id=? AND cnf4.record_id=house.id AND cnf4.key=?) LEFT JOIN ";
        query += TABLE_STREET;
        query += " AS street ON (house.street_id=street.id) WHERE house.id=?";

        // The parameters must be bound in the order of the ? marks: table and key for cnf1 to
        // cnf4, then the house id.
        int index = 1;
        try (PreparedStatement ps = maincon.prepareStatement(query)) {
            ps.setString(index++, TABLE_HOUSE);
            ps.setString(index++, CONFIG_KEY_DATE + dbaseName.toLowerCase());
            ps.setString(index++, TABLE_HOUSE);
            ps.setString(index++, CONFIG_KEY_BOX_INDEX);
            ps.setString(index++, TABLE_HOUSE);
            ps.setString(index++, CONFIG_KEY_FLAT_AMOUNT);
            ps.setString(index++, TABLE_HOUSE);
            ps.setString(index++, CONFIG_KEY_POD_RANGE);
            ps.setInt(index++, id);
            
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {        
                    // cityid comes from the joined street, so a house with no street reads 0 here.
                    cityId = rs.getInt("cityid");
                    quarterId = rs.getInt("quarterid");
                    streetId = rs.getInt("street_id");
                    areaId = rs.getInt("areaid");
                    house = rs.getInt("house");
                    // The flat amount is a config value read through getInt; a missing value reads
                    // as 0.
                    amount = rs.getInt("amount");
                    frac = rs.getString("frac");
                    pod_diapazon = rs.getString("pod_diapazon");
                    comment = rs.getString("comment");
                    box_index = rs.getString("box_index");

                    // The date is stored as text in address_config and parsed with the pattern
                    // dd.MM.yyyy; dt stays null when there is none.
                    String dtS = rs.getString("dt");
                    dt = null;

                    if (dtS != null) {
                        dt = TimeUtils.parseDate(dtS, "dd.MM.yyyy");
                    }
                }
            }
        }
        
        // All four links at zero or below means no A row was found, or the house points to
        // nothing, so the insert is refused.
        if (cityId <= 0 && streetId <= 0 && areaId <= 0 && quarterId <= 0)
            throw new Exception("Не найдена запись с выбранным ID в таблице синхронизируемой базы.");
        
        index = 1;
        query = "";
        query += "INSERT INTO ";
        query += TABLE_HOUSE;
        // B keeps every value as a column, including those A keeps in address_config.
        query += " (id, cityid, quarterid, street_id, areaid, house, amount, frac, pod_diapazon, comment, box_index, dt) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        
        try (PreparedStatement ps = seccon.prepareStatement(query)) {
            ps.setInt(index++, id);
            ps.setInt(index++, cityId);
            ps.setInt(index++, quarterId);
            ps.setInt(index++, streetId);
            ps.setInt(index++, areaId);
            ps.setInt(index++, house);
            ps.setInt(index++, amount);
            ps.setString(index++, Utils.maskNull(frac));
            ps.setString(index++, Utils.maskNull(pod_diapazon));
            ps.setString(index++, comment);
            ps.setString(index++, box_index);
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(dt));
            ps.executeUpdate();
        }
    }
    
    /**
     * Обновляет записи в таблице домов из A.
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @param id ID записи первой таблицы
     * @throws Exception exception
     */
    private void updateHouseInB(Connection maincon, Connection seccon, int id) throws Exception {
        // Used when B already has a house with this id: A's house is inserted into B under a new
        // id, and then the ids are swapped in the house table and in both tables that refer to
        // houses by hid.
        int cityId = 0;
        int quarterId = 0;
        int streetId = 0;
        int areaId = 0;
        int house = 0;
        int amount = 0;
        String frac = "";
        String pod_diapazon = "";
        String comment = "";
        String box_index = "";
        Date dt = null;

        String query = "";
        String dbaseName = setup.get("db.secondary.title", "");
        query += "SELECT house.*, cnf1.value AS dt, cnf2.value AS box_index,";
        query += " cnf3.value AS amount, cnf4.value AS pod_diapazon, street.cityid AS cityid FROM ";
        query += TABLE_HOUSE;
        query += " AS house LEFT JOIN ";
        query += TABLE_CONFIG;
        query += " AS cnf1 ON (cnf1.table_id=? AND cnf1.record_id=house.id AND cnf1.key=?) LEFT JOIN ";
        query += TABLE_CONFIG;
        query += " AS cnf2 ON (cnf2.table_id=? AND cnf2.record_id=house.id AND cnf2.key=?) LEFT JOIN ";
        query += TABLE_CONFIG;
        query += " AS cnf3 ON (cnf3.table_id=? AND cnf3.record_id=house.id AND cnf3.key=?) LEFT JOIN ";
        query += TABLE_CONFIG;
        query += " AS cnf4 ON (cnf4.table_id=? AND cnf4.record_id=house.id AND cnf4.key=?) LEFT JOIN ";
        query += TABLE_STREET;
        query += " AS street ON (house.street_id=street.id) WHERE house.id=?";

        int index = 1;
        try (PreparedStatement ps = maincon.prepareStatement(query)) {
            ps.setString(index++, TABLE_HOUSE);
            ps.setString(index++, CONFIG_KEY_DATE + dbaseName.toLowerCase());
            ps.setString(index++, TABLE_HOUSE);
            ps.setString(index++, CONFIG_KEY_BOX_INDEX);
            ps.setString(index++, TABLE_HOUSE);
            ps.setString(index++, CONFIG_KEY_FLAT_AMOUNT);
            ps.setString(index++, TABLE_HOUSE);
            ps.setString(index++, CONFIG_KEY_POD_RANGE);
            ps.setInt(index++, id);
            
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {        
                    cityId = rs.getInt("cityid");
                    quarterId = rs.getInt("quarterid");
                    streetId = rs.getInt("street_id");
                    areaId = rs.getInt("areaid");
                    house = rs.getInt("house");
                    amount = rs.getInt("amount");
                    frac = rs.getString("frac");
                    pod_diapazon = rs.getString("pod_diapazon");
                    comment = rs.getString("comment");
                    box_index = rs.getString("box_index");

                    String dtS = rs.getString("dt");
                    dt = null;

                    if (dtS != null) {
                        dt = TimeUtils.parseDate(dtS, "dd.MM.yyyy");
                    }
                }
            }
        }
        
        if (cityId <= 0 && streetId <= 0 && areaId <= 0 && quarterId <= 0)
            throw new Exception("Не найдена запись с выбранным ID в таблице синхронизируемой базы.");
        
        index = 1;
        query = "";
        query += "INSERT INTO ";
        query += TABLE_HOUSE;
        query += " (cityid, quarterid, street_id, areaid, house, amount, frac, pod_diapazon, comment, box_index, dt) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        
        int newId;
        try (PreparedStatement ps = seccon.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
            ps.setInt(index++, cityId);
            ps.setInt(index++, quarterId);
            ps.setInt(index++, streetId);
            ps.setInt(index++, areaId);
            ps.setInt(index++, house);
            ps.setInt(index++, amount);
            ps.setString(index++, frac);
            ps.setString(index++, Utils.maskNull(pod_diapazon));
            ps.setString(index++, comment);
            ps.setString(index++, box_index);
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(dt));
            ps.executeUpdate();
            newId = lastInsertId(ps);
        }
        // House ids are swapped with 0 as spare, and the hid links with -1 as spare; an error in
        // any step stops the row before the commit.
        exchange("UPDATE " + TABLE_HOUSE + " SET id=? WHERE id=?", id, newId, 0, seccon);
        exchange("UPDATE contract_parameter_type_2 SET hid=? WHERE hid=?", id, newId, -1, seccon);
        exchange("UPDATE object_param_value_address SET hid=? WHERE hid=?", id, newId, -1, seccon);
    }

    /**
     * Обновляет записи в таблице домов из A.
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @param id ID записи первой таблицы
     * @param tempId ID записи второй таблицы
     * @throws Exception exception
     */
    private void updateHouseInB(Connection maincon, Connection seccon, int id, int tempId) throws Exception {
        // Merges houses by street, number and fraction. With id greater than 0 only that A house
        // is processed; with id 0 every A house is. With tempId 0 the matching B house is looked
        // up; otherwise tempId is used as B's id for the first row.
        int quarterId = 0;
        int streetId = 0;
        int areaId = 0;
        int house = 0;
        
        // The id is an int, so appending it adds only digits to the query.
        String query = "SELECT id, areaid, quarterid, street_id, house, frac FROM " + TABLE_HOUSE;
        if (id > 0) query += " WHERE id=" + id;
        
        try (PreparedStatement psSelectStreet = maincon.prepareStatement(query);
            ResultSet rsHouse = psSelectStreet.executeQuery()) {
            while (rsHouse.next()) {
                // No B id given yet: use this A house's id and find a B house with the same
                // street, number and fraction.
                if (tempId == 0) {
                    int index = 1;
                    id = rsHouse.getInt("id");
                    query = "";
                    query += "SELECT id FROM " + TABLE_HOUSE;
                    query += " WHERE ";
                    query += "street_id=? AND house=? AND frac=?";
                    
                    try (PreparedStatement psSelect = seccon.prepareStatement(query)) {
                        psSelect.setInt(index++, rsHouse.getInt("street_id"));
                        psSelect.setInt(index++, rsHouse.getInt("house"));
                        psSelect.setString(index++, rsHouse.getString("frac"));
                        try (ResultSet rs = psSelect.executeQuery()) {
                            while (rs.next()) {
                                // When several B houses match, the last one returned is used.
                                tempId = rs.getInt(1);
                            }
                        }
                    }
                }
                
                // A tempId still at 0 means no match in B, so this A house is skipped.
                if (tempId > 0) {
                    int cityId = 0;
                    quarterId = 0;
                    streetId = 0;
                    areaId = 0;
                    house = 0;
                    int amount = 0;
                    String frac = "";
                    String pod_diapazon = "";
                    String comment = "";
                    String box_index = "";
                    Date dt = null;

                    int index = 1;
                    query = "";
                    // Same config-joined read as in insertHouseInB, done again per house because
                    // the outer query has no config values.
                    String dbaseName = setup.get("db.secondary.title", "");
                    query += "SELECT house.*, cnf1.value AS dt, cnf2.value AS box_index,";
                    query += " cnf3.value AS amount, cnf4.value AS pod_diapazon, street.cityid AS cityid FROM ";
                    query += TABLE_HOUSE;
                    query += " AS house LEFT JOIN ";
                    query += TABLE_CONFIG;
                    query += " AS cnf1 ON (cnf1.table_id=? AND cnf1.record_id=house.id AND cnf1.key=?) LEFT JOIN ";
                    query += TABLE_CONFIG;
                    query += " AS cnf2 ON (cnf2.table_id=? AND cnf2.record_id=house.id AND cnf2.key=?) LEFT JOIN ";
                    query += TABLE_CONFIG;
                    query += " AS cnf3 ON (cnf3.table_id=? AND cnf3.record_id=house.id AND cnf3.key=?) LEFT JOIN ";
                    query += TABLE_CONFIG;
                    query += " AS cnf4 ON (cnf4.table_id=? AND cnf4.record_id=house.id AND cnf4.key=?) LEFT JOIN ";
                    query += TABLE_STREET;
                    query += " AS street ON (house.street_id=street.id) WHERE house.id=?";

                    try (PreparedStatement ps = maincon.prepareStatement(query)) {
                        ps.setString(index++, TABLE_HOUSE);
                        ps.setString(index++, CONFIG_KEY_DATE + dbaseName.toLowerCase());
                        ps.setString(index++, TABLE_HOUSE);
                        ps.setString(index++, CONFIG_KEY_BOX_INDEX);
                        ps.setString(index++, TABLE_HOUSE);
                        ps.setString(index++, CONFIG_KEY_FLAT_AMOUNT);
                        ps.setString(index++, TABLE_HOUSE);
                        ps.setString(index++, CONFIG_KEY_POD_RANGE);
                        ps.setInt(index++, id);
                        
                        try (ResultSet rs = ps.executeQuery()) {
                            while (rs.next()) {        
                                cityId = rs.getInt("cityid");
                                quarterId = rs.getInt("quarterid");
                                streetId = rs.getInt("street_id");
                                areaId = rs.getInt("areaid");
                                house = rs.getInt("house");
                                amount = rs.getInt("amount");
                                frac = rs.getString("frac");
                                pod_diapazon = rs.getString("pod_diapazon");
                                comment = rs.getString("comment");
                                box_index = rs.getString("box_index");

                                String dtS = rs.getString("dt");
                                dt = null;

                                if (dtS != null) {
                                    dt = TimeUtils.parseDate(dtS, "dd.MM.yyyy");
                                }
                            }
                        }
                    }
                    
                    // All links at zero or below means the A house could not be read, so the whole
                    // merge stops with an exception.
                    if (cityId <= 0 && streetId <= 0 && areaId <= 0 && quarterId <= 0)
                        throw new Exception("Не найдена запись с выбранным ID в таблице синхронизируемой базы.");
                    
                    index = 1;
                    query = "";
                    query += "UPDATE ";
                    query += TABLE_HOUSE;
                    query += " SET cityid=?, quarterid=?, street_id=?, areaid=?, house=?, amount=?, frac=?,";
                    query += " pod_diapazon=?, comment=?, box_index=?, dt=? WHERE id=?";
                    // B's matched house is overwritten with A's values before the ids are swapped,
                    // so the record that ends up with A's id already has A's content.
                    try (PreparedStatement ps = seccon.prepareStatement(query)) {
                        ps.setInt(index++, cityId);
                        ps.setInt(index++, quarterId);
                        ps.setInt(index++, streetId);
                        ps.setInt(index++, areaId);
                        ps.setInt(index++, house);
                        ps.setInt(index++, amount);
                        ps.setString(index++, frac);
                        ps.setString(index++, Utils.maskNull(pod_diapazon));
                        ps.setString(index++, comment);
                        ps.setString(index++, box_index);
                        ps.setDate(index++, TimeUtils.convertDateToSqlDate(dt));
                        ps.setInt(index++, tempId);
                        ps.executeUpdate();
                    }

                    // Only when the ids differ: house ids are swapped with 0 as spare.
                    if (id != tempId) {
                        exchange("UPDATE " + TABLE_HOUSE + " SET id=? WHERE id=?", id, tempId, 0, seccon);
                        // Errors while swapping the hid links are printed and ignored, so the
                        // house swap itself still commits even if these tables can't be updated.
                        try {
                        exchange("UPDATE contract_parameter_type_2 SET hid=? WHERE hid=?", id, tempId, -1, seccon);
                        } catch (Exception e) {
                            System.err.println(e.getLocalizedMessage());
                        }
                        try {
                        exchange("UPDATE object_param_value_address SET hid=? WHERE hid=?", id, tempId, -1, seccon);
                        } catch (Exception e) {
                            System.err.println(e.getLocalizedMessage());
                        }
                    }
                    // Reset so that the next A house looks up its own B match.
                    tempId = 0;
                }
            }
        }
    }
    
    /**
     * Обновляет таблицу городов из B в A.
     * @param id ID записи второй таблицы
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @return первичный ключ
     * @throws Exception exception
     */
    private int updateCityInA(int id, Connection maincon, Connection seccon) throws Exception {
        // Copies a B city into A under a new auto id and then gives B's city that id; returns the
        // A id for updateSecondaryTable.
        int countryId = -1;
        String title = "";

        // Read from B; countryId stays -1 when the row is missing.
        String query = "SELECT country_id, title FROM " + TABLE_CITY + " WHERE id=?";
        try (PreparedStatement ps = seccon.prepareStatement(query)) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    countryId = rs.getInt(1);
                    title = rs.getString(2);
                }
            }
        }

        int primaryId = -1;
        // A missing B row or one with no country raises an exception, and synchronize_BtoA prints
        // it and moves on to the next selected row.
        if (countryId > 0) {
            // The country id is copied as is, so it is expected to name the same country in A.
            query = "INSERT INTO " + TABLE_CITY + " (country_id, title) VALUES (?, ?)";
            try (PreparedStatement ps = maincon.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
                ps.setInt(1, countryId);
                ps.setString(2, title);
                ps.executeUpdate();
                primaryId = lastInsertId(ps);
            }
            // City ids in B are swapped with 0 as spare, and each cityid link with -1, so
            // dependent records in B follow the city to its new id.
            exchange("UPDATE " + TABLE_CITY + " SET id=? WHERE id=?", primaryId, id, 0, seccon);
            exchange("UPDATE " + TABLE_AREA + " SET cityid=? WHERE cityid=?", primaryId, id, -1, seccon);
            exchange("UPDATE " + TABLE_STREET + " SET cityid=? WHERE cityid=?", primaryId, id, -1, seccon);
            exchange("UPDATE " + TABLE_QUARTER + " SET cityid=? WHERE cityid=?", primaryId, id, -1, seccon);
            exchange("UPDATE " + TABLE_HOUSE + " SET cityid=? WHERE cityid=?", primaryId, id, -1, seccon);
        } else {
            throw new Exception("Не найдена запись с выбранным ID в таблице синхронизируемой базы.");
        }
        return primaryId;
    }
    
    /**
     * Обновляет записи в таблицах районов и кварталов из B в A.
     * @param tableName имя таблицы
     * @param id ID записи второй таблицы
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @return первичный ключ
     * @throws Exception exception
     */
    private int updateAreaAndQuarter(String tableName, int id, Connection maincon, Connection seccon) throws Exception {
        // Copies a B area or quarter into A under a new id and swaps the id in B's table; the
        // caller swaps the house links.
        int cityId = 0;
        String title = "";

        String query = "SELECT cityid, title FROM " + tableName + " WHERE id=?";
        try (PreparedStatement ps = seccon.prepareStatement(query)) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    cityId = rs.getInt(1);
                    title = rs.getString(2);
                }
            }
        }

        int primaryId = -1;
        // cityId starts at 0, so a missing B row or one without a city raises an exception.
        if (cityId > 0) {
            query = "INSERT INTO " + tableName + " (cityid, title) VALUES (?, ?)";
            try (PreparedStatement ps = maincon.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
                ps.setInt(1, cityId);
                ps.setString(2, title);
                ps.executeUpdate();
                primaryId = lastInsertId(ps);
            }
            // Only the table's own id is swapped here, with 0 as spare.
            exchange("UPDATE " + tableName + " SET id=? WHERE id=?", primaryId, id, 0, seccon);
        } else {
            throw new Exception("Не найдена запись с выбранным ID в таблице синхронизируемой базы.");
        }
        return primaryId;
    }
    
    /**
     * Обновляет записи в таблицах улиц из B в A.
     * @param id ID записи второй таблицы
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @return первичный ключ
     * @throws Exception exception
     */
    private int updateStreet(int id, Connection maincon, Connection seccon) throws Exception {
        // Copies a B street into A; A's street row gets only city and title, and the box index
        // goes into address_config.
        int cityId = -1;
        String boxIndex = "";
        String title = "";

        String query = "SELECT cityid, p_index, title FROM " + TABLE_STREET + " WHERE id=?";
        try (PreparedStatement ps = seccon.prepareStatement(query)) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    cityId = rs.getInt(1);
                    boxIndex = rs.getString(2);
                    title = rs.getString(3);
                }
            }
        }

        int primaryId = -1;
        if (cityId > 0) {
            // p_index is not a column written in A; the value is stored through updateConfig
            // instead.
            query = "INSERT INTO " + TABLE_STREET + " (cityid, title) VALUES (?, ?)";
            try (PreparedStatement ps = maincon.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
                ps.setInt(1, cityId);
                ps.setString(2, title);
                ps.executeUpdate();
                primaryId = lastInsertId(ps);
            }
            // An empty or null box index adds no config row.
            updateConfig(maincon, TABLE_STREET, primaryId, CONFIG_KEY_BOX_INDEX, boxIndex);
            // Street ids in B are swapped with 0 as spare, and house street_id links with -1.
            exchange("UPDATE " + TABLE_STREET + " SET id=? WHERE id=?", primaryId, id, 0, seccon);
            exchange("UPDATE " + TABLE_HOUSE + " SET street_id=? WHERE street_id=?", primaryId, id, -1, seccon);
        } else {
            throw new Exception("Не найдена запись с выбранным ID в таблице синхронизируемой базы.");
        }
        return primaryId;
    }
    
    /**
     * Обновляет записи в таблице домов из B в A.
     * @param id ID записи второй таблицы
     * @param maincon connection для первой базы
     * @param seccon connection для второй базы
     * @return первичный ключ
     * @throws Exception exception
     */
    private int updateHouse(int id, Connection maincon, Connection seccon) throws Exception {
        // Copies a B house into A; the house row gets its links, number, fraction and comment,
        // while the date, box index, pod range and flat amount go into address_config.
        int quarterId = 0;
        int streetId = 0;
        int areaId = 0;
        int house = 0;
        int amount = 0;
        String frac = "";
        String pod_diapazon = "";
        String comment = "";
        String boxIndex = "";
        Date dt = null;

        // B keeps every value in columns of the house row, so no join is needed.
        String query = "SELECT * FROM " + TABLE_HOUSE + " WHERE id=?";
        try (PreparedStatement ps = seccon.prepareStatement(query)) {
            ps.setInt(1, id);
        
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {        
                    quarterId = rs.getInt("quarterid");
                    streetId = rs.getInt("street_id");
                    areaId = rs.getInt("areaid");
                    house = rs.getInt("house");
                    amount = rs.getInt("amount");
                    frac = rs.getString("frac");
                    pod_diapazon = rs.getString("pod_diapazon");
                    comment = rs.getString("comment");
                    boxIndex = rs.getString("box_index");
                    // The date is read as a date here and formatted back to text for A's config.
                    dt = rs.getDate("dt");
                }
            }
        }

        int primaryId = -1;
        // A house needs at least one street, quarter or area link to be copied; cityid is neither
        // read nor written on this path.
        if (streetId > 0 || quarterId > 0 || areaId > 0) {
            query = "INSERT INTO " + TABLE_HOUSE + " (quarterid, street_id, areaid, house, frac, comment) VALUES (?, ?, ?, ?, ?, ?)";
            try (PreparedStatement ps = maincon.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
                ps.setInt(1, quarterId);
                ps.setInt(2, streetId);
                ps.setInt(3, areaId);
                ps.setInt(4, house);
                ps.setString(5, frac);
                ps.setString(6, comment);
                ps.executeUpdate();
                primaryId = lastInsertId(ps);
            }

            // The date key ends with the lowercased secondary title, matching what insertHouseInB
            // reads back.
            String dbaseName = setup.get("db.secondary.title", "");
            updateConfig(maincon, TABLE_HOUSE, primaryId, CONFIG_KEY_DATE + dbaseName.toLowerCase(), TimeUtils.formatDate(dt));
            updateConfig(maincon, TABLE_HOUSE, primaryId, CONFIG_KEY_BOX_INDEX, boxIndex);
            updateConfig(maincon, TABLE_HOUSE, primaryId, CONFIG_KEY_POD_RANGE, pod_diapazon);
            // The amount is always converted to text, so even 0 is stored as "0"; that value is
            // not empty, so this row is always written.
            updateConfig(maincon, TABLE_HOUSE, primaryId, CONFIG_KEY_FLAT_AMOUNT, String.valueOf(amount));

            // House ids in B are swapped with 0 as spare, and the hid links in the two dependent
            // tables with -1.
            exchange("UPDATE " + TABLE_HOUSE + " SET id=? WHERE id=?", primaryId, id, 0, seccon);
            exchange("UPDATE contract_parameter_type_2 SET hid=? WHERE hid=?", primaryId, id, -1, seccon);
            exchange("UPDATE object_param_value_address SET hid=? WHERE hid=?", primaryId, id, -1, seccon);
        } else {
            throw new Exception("Не найдена запись с выбранным ID в таблице синхронизируемой базы.");
        }
        return primaryId;
    }

    /**
     * Entry point: the constructor builds the pools and the window and makes it visible.
     */
    public static void main(String[] args) {
        new AddressSynchronizer();
    }
    
}
