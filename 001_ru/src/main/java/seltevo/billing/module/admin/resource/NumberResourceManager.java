/*
 * Swing admin screen for number resources: a category tree and a table of numbers, filtered by
 * number range, status and date, with toolbar actions to add numbers, change their period, move
 * them to another category and delete them, plus popup actions to set, change or clear a reserve
 * date. The three editors, the history panel and the count panel all share grid row 3 under the
 * table. The editor field records which editor was opened, so stopEdit knows which request to
 * build when Ok is pressed. moveFlag is set while the move editor is open so a tree click picks a
 * target category instead of reloading the table. Add, period, category and delete changes go out
 * as Request actions through getDocument, reserve changes go through the NumberResourceService
 * port, and each reloads the table afterwards.
 */
package seltevo.billing.module.admin.resource;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import ru.seltevo.bgbilling.client.common.BGControlPanelDateNoB;
import ru.seltevo.bgbilling.client.common.BGControlPanelPeriodNoB;
import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.field.BGTextField;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.resource.common.service.NumberResourceService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.SelectReserveDateDialog;

public class NumberResourceManager extends ResourceManager implements ActionListener {
    /**
     * The editor panel opened by the last newItem, editItem or moveItem call; stopEdit compares it
     * by identity to decide which request to send.
     */
    private JPanel editor;
    private BGTextField fromNumberTa;
    private BGTextField toNumberTa;
    /**
     * Status filter whose item id is sent as the "status" attribute by addFilterParams.
     */
    private BGComboBox<ComboBoxItem> numberStatusCb = new BGComboBox<>();

    /**
     * Filter date sent as "on_date"; initManager sets it to today.
     */
    private BGControlPanelDateNoB onDate;
    private JPanel resourceAddEditor;
    /**
     * Start date for added numbers, reset to today each time the add editor is opened.
     */
    private BGControlPanelDateNoB date = new BGControlPanelDateNoB();
    /**
     * Free text of numbers to add, sent unparsed as the "numbers" attribute.
     */
    private BGTextField numbers;

    private JPanel resourcePeriodChangeEditor;
    /**
     * Supplies the two dates sent as "date1" and "date2" by a period change.
     */
    private BGControlPanelPeriodNoB resourcePeriod;

    private JPanel categoryChangeEditor;

    private JPanel countPanel;
    /**
     * Holds the table row count, refreshed after every showForCategory.
     */
    private JLabel countLabel = new JLabel();

    /**
     * Menu for rows whose columns 3 and 5 are both empty; it offers only putting the number in
     * reserve.
     */
    private JPopupMenu popupMenu1;
    /**
     * Menu for rows with a value in column 5, which changeReserve parses as the reserve date.
     */
    private JPopupMenu popupMenu2;

    /**
     * True only while the category-move editor is open; the tree listener then skips reloading the
     * table.
     */
    private boolean moveFlag = false;

    @Override
    protected void init() {
        categoriesTree = new NumberResourceCategoriesTreePanel(false);
        historyPanel = new NumberResourceUseHistory();

        actionPrefix = "NumberResource";
        table.setHeader(rb_name, moduleDoc, "number_resource");
    }

    @Override
    protected void initManager() {
        popupMenu1 = new JPopupMenu();
        popupMenu1.add(new JMenuItem("В резерв")).addActionListener(e -> changeReserve());
        popupMenu2 = new JPopupMenu();
        popupMenu2.add(new JMenuItem("Изменить дату резерва")).addActionListener(e -> changeReserve());
        popupMenu2.add(new JMenuItem("Из резерва")).addActionListener(e -> removeReserve());

        // A double click opens the period editor through editItem; a left double click also
        // reaches tableMouseClicked, which shows the history panel.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if(e.getClickCount() == 2) {
                    NumberResourceManager.this.editItem();
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
            // Called from both press and release because Swing reports the popup trigger on
            // different events on different platforms. Rows with column 3 filled but column 5
            // empty get no menu.
            private void showPopup(MouseEvent e) {
                if (e.isPopupTrigger() &&  table.getSelectedRow() != -1) {
                    if (Utils.isEmptyString(table.getModel().getValueAt(table.getSelectedRow(), 3).toString()) && Utils.isEmptyString(table.getModel().getValueAt(table.getSelectedRow(), 5).toString())) {
                        popupMenu1.show(e.getComponent(), e.getX(), e.getY());
                    } else if (!Utils.isEmptyString(table.getModel().getValueAt(table.getSelectedRow(), 5).toString())) {
                        popupMenu2.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            }
        });

        fromNumberTa = new BGTextField();
        toNumberTa = new BGTextField();
        onDate = new BGControlPanelDateNoB();
        onDate.setLocalDate(LocalDate.now());

        // A left click reloads the table for the chosen category, except during a move, when the
        // click only selects the target category.
        categoriesTree.getTree().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && !moveFlag) {
                    NumberResourceManager.this.showForCategory();
                }
            }
        });

        //edit panels
        {
            // Shared by all three Ok/Cancel panels; only the "ok" command counts as confirming,
            // and stopEdit uses the editor field to tell which panel fired.
            ActionListener al = e -> stopEdit(e.getActionCommand().equals("ok"));

            // для добаления
            resourceAddEditor = new JPanel(new GridBagLayout());
            resourceAddEditor.setBorder(new BGTitleBorder(" Добавление ресурсов "));

            numbers = new BGTextField();
            resourceAddEditor.add(new JLabel("С даты:"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
            resourceAddEditor.add(date, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
            resourceAddEditor.add(new JLabel("Ресурсы:"), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
            resourceAddEditor.add(numbers, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

            BGButtonPanelOkCancel okCancel = new BGButtonPanelOkCancel();
            resourceAddEditor.add(okCancel, new GridBagConstraints(0, 2, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
            okCancel.addActionListener(al);


            // для изменения периода
            resourcePeriodChangeEditor = new JPanel(new GridBagLayout());
            resourcePeriodChangeEditor.setBorder(new BGTitleBorder(" Изменение периода ресурсов "));

            resourcePeriod = new BGControlPanelPeriodNoB();

            resourcePeriodChangeEditor.add(new JLabel("Новый период ресурсов: "), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
            resourcePeriodChangeEditor.add(resourcePeriod, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

            BGButtonPanelOkCancel dateChangeOkCancel = new BGButtonPanelOkCancel();
            resourcePeriodChangeEditor.add(dateChangeOkCancel, new GridBagConstraints(0, 1, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
            dateChangeOkCancel.addActionListener(al);

            categoryChangeEditor = new JPanel(new GridBagLayout());
            categoryChangeEditor.setBorder(new BGTitleBorder(" Перемещение ресурсов в категорию "));

            BGButtonPanelOkCancel categoryChangeOkCancel = new BGButtonPanelOkCancel();

            // Grid width and height of 0 equal GridBagConstraints.REMAINDER, so the label takes
            // the rest of its row and column.
            categoryChangeEditor.add(new JLabel("Выберите в дереве новую категорию для ресурсов и нажмите Ок"), new GridBagConstraints(0, 0, 0, 0, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
            categoryChangeEditor.add(categoryChangeOkCancel, new GridBagConstraints(0, 1, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
            categoryChangeOkCancel.addActionListener(al);
        }
        // Panel для отображения количества найденых записей
        JLabel countTextLabel = new JLabel("Всего номеров:");
        countPanel = new JPanel(new GridBagLayout());
        countPanel.add(countTextLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        countPanel.add(countLabel, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));

        // only one shown block
        resourceAddEditor.setVisible(false);
        historyPanel.setVisible(false);
        resourcePeriodChangeEditor.setVisible(false);
        categoryChangeEditor.setVisible(false);
        countPanel.setVisible(true);

        ClientUtils.addOnlyOneShownListener(resourceAddEditor, historyPanel, resourcePeriodChangeEditor, categoryChangeEditor, countPanel);

        //add to common panel
        add(createSyncButton(), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        add(getManagerPanel(), new GridBagConstraints(1, 0, 1, 2, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // A second click route into the table, handled by tableMouseClicked for history display.
        BGSwingUtilites.handleMouseClicked(table, e -> tableMouseClicked(e));
    }

    /**
     * Stacks toolbar, filter row, table and the shared bottom slot in one column and returns the
     * result.
     */
    private JPanel getManagerPanel() {
        BGDialogToolBar toolBar = new BGDialogToolBar();
        toolBar.addButton("newItem", "start_from", "Открыть ресурсы");
        toolBar.addButton("editItem", "item_edit", "Изменить период ресурсов");
        toolBar.addButton("moveItem", "link", "Изменить категорию");
        toolBar.addButton("deleteItem", "item_delete", "Удалить ресурсы");

        toolBar.setActionListener(this);
        // The strings are command names: moveItem is handled in actionPerformed, the other three
        // go to the base class.
        toolBar.setToolBar(new String[]{"newItem", "editItem", "moveItem", "deleteItem"});
        toolBar.setFloatable(false);

        JLabel onDateLabel = new JLabel("на дату:");
        // Only "any" may be used with an empty date; every other id needs a date, as checked in
        // addFilterParams.
        numberStatusCb.addItem(new ComboBoxItem("any", "Любые"));
        numberStatusCb.addItem(new ComboBoxItem("free", "Свободные"));
        numberStatusCb.addItem(new ComboBoxItem("busy", "Занятые"));
        numberStatusCb.addItem(new ComboBoxItem("lastuse", "Последнее использование"));
        numberStatusCb.addItem(new ComboBoxItem("reserved", "В резерве"));
        numberStatusCb.addItem(new ComboBoxItem("free_reserve", "Свободные + в резерве"));
        numberStatusCb.addItem(new ComboBoxItem("busy_reserve", "Занятые - в резерве "));
        // For "lastuse" only the label text is cleared; the date field stays visible and its value
        // is still sent and required.
        numberStatusCb.addActionListener(e -> {
            if(ClientUtils.getIdFromComboBox(numberStatusCb).equals("lastuse")) {
                onDateLabel.setText("");
            } else {
                onDateLabel.setText("на дату:");
            }
        });

        JButton findButton = new JButton("Вывести");
        findButton.addActionListener(e -> showForCategory());

        JPanel filterPanel = new JPanel(new GridBagLayout());
        filterPanel.add(new JLabel("Номера:"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        filterPanel.add(fromNumberTa, new GridBagConstraints(1, 0, 1, 1, 0.5, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        filterPanel.add(new JLabel("-"), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        filterPanel.add(toNumberTa, new GridBagConstraints(3, 0, 1, 1, 0.5, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        filterPanel.add(numberStatusCb, new GridBagConstraints(4, 0, 1, 1, 0.5, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        filterPanel.add(onDateLabel, new GridBagConstraints(5, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        filterPanel.add(onDate, new GridBagConstraints(6, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        filterPanel.add(findButton, new GridBagConstraints(7, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(toolBar, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
        panel.add(filterPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
        panel.add(new JScrollPane(table), new GridBagConstraints(0, 2, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
        panel.add(resourceAddEditor, new GridBagConstraints(0, 3, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // All five bottom panels occupy the same cell, so their visibility decides which one is
        // seen.
        panel.add(historyPanel, new GridBagConstraints(0, 3, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(resourcePeriodChangeEditor, new GridBagConstraints(0, 3, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(categoryChangeEditor, new GridBagConstraints(0, 3, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(countPanel, new GridBagConstraints(0, 3, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        return panel;
    }

    private void tableMouseClicked(MouseEvent event)
    {
        if(SwingUtilities.isLeftMouseButton(event) && event.getClickCount() == 2)
        {
            int id = ClientUtils.getRowId(table);
            historyPanel.setId(id);
            historyPanel.trySetData();
            historyPanel.setVisible(true);
        }
    }

    @Override
    public void init(String module, int moduleId){
        super.init(module, moduleId);
        historyPanel.init(module, moduleId);
    }

    @Override
    public void setData() {
        categoriesTree.setData();
        showForCategory();
    }

    @Override
    public void deleteItem() {
        String id = ClientUtils.getRowIdList(table, "id", "Выберите строку(и)");
        if(Utils.isBlankString(id)) {
            ClientUtils.showErrorMessageDialog("Не выбран ресурс(ы)");
            return;
        }
        int confirm = JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Удалить ресурс(ы)?", "Удаление", JOptionPane.YES_NO_OPTION);
        if(confirm == JOptionPane.OK_OPTION) {
            Request request = new Request().setModule(module).setAction("NumberResourceDelete").setModuleId(getModuleId()).setAttribute("id", id);
            if(ClientUtils.checkStatus(getDocument(request))) {
                showForCategory();
            }
        }
    }

    @Override
    public void newItem() {
        // Opens the add editor; startEdit clears its fields.
        editor = resourceAddEditor;
        startEdit();
    }

    @Override
    public void editItem() {
        editor = resourcePeriodChangeEditor;
        startEdit();
    }

    private void moveItem() {
        editor = categoryChangeEditor;
        // Set before startEdit so tree clicks stop refreshing the table; it is cleared in
        // stopEdit when Ok or Cancel is pressed.
        moveFlag = true;
        startEdit();
    }

    /**
     * Only the add form is reset, so a new add never reuses the previous date or numbers; the
     * other editors keep their last values.
     */
    private void startEdit() {
        if(editor == resourceAddEditor) {
            date.setLocalDate(LocalDate.now());
            numbers.setText("");
        }

        editor.setVisible(true);
    }

    /**
     * On Ok, validates input and sends one of three requests; every early return leaves the editor
     * open so the user can correct it. The editor is not hidden directly here: on success and on
     * Cancel only countPanel is made visible.
     */
    private void stopEdit(boolean ok) {
        if(ok) {
            // Checks run in order date, category, numbers; the first blank one shows its message
            // and stops the request.
            if(editor == resourceAddEditor) {
                String categoryId = categoriesTree.getSelectedId();
                String date = this.date.getDateString();

                if(Utils.isBlankString(date)) {
                    ClientUtils.showErrorMessageDialog("Выберите дату!");
                    return;
                }

                if(Utils.isBlankString(categoryId)) {
                    ClientUtils.showErrorMessageDialog("Выберите категорию!");
                    return;
                }

                String numbers = this.numbers.getText();

                if(Utils.isBlankString(numbers)) {
                    ClientUtils.showErrorMessageDialog("Не указаны номера!");
                    return;
                }

                Request req = new Request();
                req.setModule(module);
                req.setModuleId(getModuleId());
                req.setAttribute("category_id", categoryId);
                req.setAttribute("date", date);
                req.setAttribute("numbers", numbers);
                req.setAction("NumberResourceAdd");

                if(ClientUtils.checkStatus(getDocument(req))){
                    countPanel.setVisible(true);
                    showForCategory();
                }
            } else if(editor == resourcePeriodChangeEditor) {
                // With no ids found nothing is sent; the two period dates are passed as entered,
                // without checks.
                String ids = ClientUtils.getRowIdList(table, "id", "Выберите ресурс(ы)");

                if(Utils.notBlankString(ids)) {
                    Request req = new Request();
                    req.setModule(module);
                    req.setModuleId(getModuleId());
                    req.setAction("NumberResourcePeriodChange");
                    req.setAttribute("ids", ids);
                    req.setAttribute("date1", resourcePeriod.getDateString1());
                    req.setAttribute("date2", resourcePeriod.getDateString2());

                    if(ClientUtils.checkStatus(getDocument(req))) {
                        countPanel.setVisible(true);
                        showForCategory();
                    }
                }
            } else if(editor == categoryChangeEditor){
                // Category is checked before rows are read, so a missing category stops the
                // request before the row check runs.
                String categoryId = categoriesTree.getSelectedId();

                if(Utils.isBlankString(categoryId)) {
                    ClientUtils.showErrorMessageDialog("Выберите категорию!");
                    return;
                }

                String ids = ClientUtils.getRowIdList(table, "id", "Выберите ресурс(ы)");

                if(Utils.notBlankString(ids)) {
                    Request req = new Request();
                    req.setModule(module);
                    req.setModuleId(getModuleId());
                    req.setAction("NumberResourceCategoryChange");
                    req.setAttribute("ids", ids);
                    req.setAttribute("category_id", categoryId);

                    if(ClientUtils.checkStatus(getDocument(req))) {
                        countPanel.setVisible(true);
                        showForCategory();
                    }
                }

                // Reset after Ok. Cancel goes to the else branch below, which also resets moveFlag.
                moveFlag = false;
            }
        } else {
            // Cancel resets moveFlag whichever editor was open, so the tree goes back to reloading
            // the table.
            moveFlag = false;
            countPanel.setVisible(true);
        }
    }

    @Override
    protected void showForCategory() {
        super.showForCategory();
        countLabel.setText(String.valueOf(table.getRowCount()));
    }

    @Override
    protected boolean addFilterParams(Request req) {
        String status = ClientUtils.getIdFromComboBox(numberStatusCb);
        String onDate = this.onDate.getDateString();

        if(!status.equals("any") && Utils.isBlankString(onDate)) {
            ClientUtils.showErrorMessageDialog("Свободные или занятые номера можно получить только на дату!");
            return false;
        }

        req.setAttribute("status", status);
        req.setAttribute("on_date", onDate);
        req.setAttribute("from_number", fromNumberTa.getText());
        req.setAttribute("to_number", toNumberTa.getText());

        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        if(command.equals("moveItem")) {
            moveItem();
        } else {
                super.actionPerformed(e);
        }
    }

    /**
     * Reads the selected row's id from column 0 (-1 when it fails to parse), its reserve date from
     * column 5 and its comment from column 6 to prefill the dialog. The dialog is only prefilled
     * when the date parses with the dd.MM.yyyy pattern. Values are read after setVisible returns;
     * a null calendar means no service call, but the screen is reloaded in every case.
     */
    private void changeReserve() {
        SelectReserveDateDialog sdd = new SelectReserveDateDialog();
        int resourceId = Utils.parseInt(table.getModel().getValueAt(table.getSelectedRow(), 0).toString(), -1);
        Date dateReserve = TimeUtils.parseDate(table.getModel().getValueAt(table.getSelectedRow(), 5).toString(), "dd.MM.yyyy");

        if (dateReserve != null) {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(dateReserve);
            sdd.setCalendar(calendar);
        }

        String comment = table.getModel().getValueAt(table.getSelectedRow(), 6).toString();
        sdd.setComment(comment);
        sdd.setVisible(true);

        Calendar calendar = sdd.getCalendar();
        // The date is taken before dispose so it can be passed to the service call below.
        Date date = calendar != null ? calendar.getTime() : null;
        sdd.dispose();

        if (calendar != null) {
            tryCall(() -> getContext().getPort(NumberResourceService.class).setReserveDate(resourceId, date, sdd.getComment()));
        }
        setData();
    }

    /**
     * Clears the reserve date of the selected row's column 0 id with no confirmation, then reloads
     * tree and table.
     */
    private void removeReserve() {
        int resourceId = Utils.parseInt(table.getModel().getValueAt(table.getSelectedRow(), 0).toString(), -1);
        tryCall(() -> getContext().getPort(NumberResourceService.class).removeReserveDate(resourceId));
        setData();
    }
}
