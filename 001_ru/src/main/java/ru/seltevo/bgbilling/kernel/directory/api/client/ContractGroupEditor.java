/*
 * Shows contract groups, loaded as JSON from the directory service, in a table where the user can
 * edit a group, remove a group from all contracts through the popup menu, and start label and
 * group synchronisation on the server. Each selection change rebuilds a bit mask from the ids of
 * the selected groups. The mask is shown under the table, and a button copies it to the clipboard.
 * The refresh action parses the JSON array into row objects and reselects the previous row by its
 * index. The edit dialog saves through the contract group service, then runs refresh and publishes
 * a contract tree update event. The contract-count checkbox decides whether the server is asked to
 * include counts, and toggling it re-runs refresh while the table is enabled.
 */
package ru.seltevo.bgbilling.kernel.directory.api.client;

import seltevo.billing.module.admin.TransferManager;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGToolTip;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractGroupService;
import ru.seltevo.bgbilling.kernel.contract.label.common.service.ContractLabelService;
import ru.seltevo.bgbilling.kernel.directory.api.common.service.DirectoryService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.table.BGTableModel;

/**
 * Модуль редактирования групп договоров.
 * Позволяет вывести таблицу со списком и редактировать имеющиеся группы
 */
public class ContractGroupEditor extends BGUPanel {

    /** Кнопки синхронизации меток и групп договоров, флаг подсчёта количества договоров */
    private BGButton syncDirectoryContractLabelAngGroup = new BGButton("Синхронизировать справочники меток и групп");
    private BGButton syncContractLabelAngGroup = new BGButton("Синхронизировать метки и группы договоров");
    /**
     * Its state is the flag passed to contractGroupTable on every refresh.
     */
    private JCheckBox contractsBox = new JCheckBox("рассчитывать количество договоров");
    // Таблица со списком групп договоров
    private BGUTable table;
    private ContractGroupTableModel tableModel;
    /** Поле вывода информации о битовой маске в виде числа */
    private JLabel groupMaskLabel = new JLabel();
    /** Кнопа для копирования в буфер обмена нашей битовой маски */
    private JButton copyToClipboardButton = new JButton("Скопировать в буфер обмена");
    /**
     * Holds the last mask built by the selection listener. It is 0 until the first selection
     * change, and it is what the copy button puts on the clipboard.
     */
    private long groupMask = 0L;

    public ContractGroupEditor() {
        // The model is named after the editor class, and that name is passed on to the base table
        // model.
        tableModel = new ContractGroupTableModel(ContractGroupEditor.class.getName());
    }

    @Override
    protected void jbInit() throws Exception {
        JPanel groupMaskPanel = new JPanel(new FlowLayout());
        groupMaskPanel.add(groupMaskLabel);
        groupMaskPanel.add(copyToClipboardButton);
        // Hidden at first. The selection listener makes it visible, and nothing in this class
        // hides it again, even when the selection becomes empty.
        groupMaskPanel.setVisible(false);

        table = new BGUTable(tableModel);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Runs on every selection change. It reads ids from the model's selected rows with optInt,
        // so a row without an id contributes 0. It joins the ids into a string, turns them into a
        // mask with Utils.enumToMask, and updates both the field and the label.
        table.getSelectionModel().addListSelectionListener(e -> {
            List<JSONObject> selected = tableModel.getSelectedRows();
            List<Integer> selectedGroupIds = selected.stream().map(elem -> elem.optInt("id")).toList();
            groupMask = Utils.enumToMask(ru.seltevo.common.Utils.toString(selectedGroupIds));
            groupMaskLabel.setText("Битовая маска выбранных групп договоров равна " + groupMask);
            groupMaskPanel.setVisible(true);
        });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // A double left click on the table opens the same editor as the editItem action.
                if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() == 2) {
                    performAction("editItem");
                }
            }

            @Override
            public void mousePressed(MouseEvent event) {
                // The menu opens only when the press lands on the row JTable reports as selected,
                // which is the first selected index. When nothing is selected and the press falls
                // outside every row, both values are -1 and the menu still opens.
                if (SwingUtilities.isRightMouseButton(event) && table.getSelectedRow() == table.rowAtPoint(event.getPoint())) {
                    getPopupMenu().show(table, event.getX(), event.getY());
                }
            }
        });
        table.enableSearchField();

        copyToClipboardButton.addActionListener(e -> {
            // Copies the decimal text of the current mask, which is "0" if no selection has
            // happened yet.
            StringSelection selection = new StringSelection(String.valueOf(groupMask));
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // No ClipboardOwner is passed, so the editor is not told when another program replaces
            // the contents.
            clipboard.setContents(selection, null);
            BGToolTip.showMessage(copyToClipboardButton, "Битовая маска групп скопирована в буфер обмена!");
        });

        contractsBox.addChangeListener(e -> {
            // Refresh is requested only while the table is enabled.
            if (table.isEnabled()) {
                performAction("refresh");
            }
        });

        // Both sync calls run through tryCall on the ContractLabelService port. Neither one
        // reloads the table afterwards.
        syncContractLabelAngGroup.addActionListener(e -> tryCall(() -> ((ClientContext) getContext()).<ContractLabelService>getPort(ContractLabelService.class).syncLabelAndGroupContract(0)));
        syncDirectoryContractLabelAngGroup.addActionListener(e -> tryCall(() -> ((ClientContext) getContext()).<ContractLabelService>getPort(ContractLabelService.class).syncLabelAndGroupDirectory()));

        // The two sync buttons and the checkbox sit side by side in columns 0 to 2 of a single
        // row.
        JPanel controlPanel = new JPanel(new GridBagLayout());
        controlPanel.add(syncContractLabelAngGroup,         new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        controlPanel.add(syncDirectoryContractLabelAngGroup,new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        controlPanel.add(contractsBox,                      new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));

        JPanel groupListPanel = new JPanel(new GridBagLayout());
        groupListPanel.setBorder(new BGTitleBorder(" Группы договоров "));
        // The control row is anchored to the right without fill. The table in row 1 takes all
        // spare space through weights 1,1, and the mask panel sits in row 2.
        groupListPanel.add(controlPanel,            new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        groupListPanel.add(new JScrollPane(table),  new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        groupListPanel.add(groupMaskPanel,          new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        setLayout(new GridBagLayout());
        add(groupListPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    protected void initActions() {
        // Asks the server for the group table as JSON text, with or without contract counts
        // depending on the checkbox. The array is copied element by element into a list of row
        // objects, which then replaces the model data.
        new BGActionRefresh(e -> {
            String txt = ((ClientContext) getContext()).getWebService(DirectoryService.class).contractGroupTable(contractsBox.isSelected());

            // The index is captured before setData so the same position can be reselected
            // afterwards.
            int row = table.getSelectedRow();
            List<JSONObject> list = new ArrayList<>();
            JSONArray array = new JSONArray(txt);
            for (int index = 0; index < array.length(); index++) {
                list.add(array.optJSONObject(index));
            }
            tableModel.setData(list, true);

            // If the old index is beyond the new row count, no row is selected again.
            if (row > -1 && row < table.getRowCount()) {
                // Selection is restored by position, not by group id. For example, if row 2 was
                // selected and the reloaded list is ordered differently, row 2 is selected again
                // whatever group it now holds.
                table.setRowSelectionInterval(row, row);
            }
        });

        new BGDefaultAction("editItem", "Редактировать", e -> {
            // Opens the dialog on the selected row's JSON, or shows an error when no row is
            // selected. Both the action and the double click go through this path.
            tableModel.optSelectedRow().ifPresentOrElse(rowJson -> new ContractGroupEditorDialog("Редактор группы", rowJson).open(), () -> ClientUtils.showErrorMessageDialog("Выберите строку для редактирования!"));
        });
    }

    @Override
    protected JPopupMenu getPopupMenu() {
        // Built on first use and kept in the inherited popupMenu field, so later right clicks
        // reuse the same menu.
        if (popupMenu == null) {
            popupMenu = new JPopupMenu();

            // The menu's only item removes the group from contracts through deleteItem.
            JMenuItem addItem = new JMenuItem("Удалить у договоров");
            addItem.addActionListener(e -> {
                deleteItem();
            });
            popupMenu.add(addItem);
        }
        return popupMenu;
    }


    /**
     * Sends a single group id, taken from the model's getSelectedRow, in a DeleteContractGroup
     * request for the context's module. The response is passed to ClientUtils.checkStatus. The
     * table is not reloaded here.
     */
    public void deleteItem(){
        if (tableModel.getSelectedRow() == null) {
            ClientUtils.showErrorMessageDialog("Выберите строку!");
            return;
        }
        // Any answer other than Yes, including closing the dialog, leaves the group untouched.
        if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Группа будет удалена из всех договоров. Удалить?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            Request request = new Request()
                    .setModule(getContext().getModule())
                    .setAction("DeleteContractGroup").setAttribute("groups", tableModel.getSelectedRow().optInt("id"));
            ClientUtils.checkStatus(TransferManager.getDocument(request));
        }
    }


    /**
     * Всплывающее окно для редактирования групп договоров
     */
    class ContractGroupEditorDialog extends BGEditorDialog<JSONObject> {
        /**
         * Filled from the row's "id" in doDialogPanel and sent back with the update, so the save
         * targets the same group. It is 0 when the row has no id.
         */
        private int id = 0;
        private JTextField groupTitle = new JTextField(30);
        private JTextField groupComment = new JTextField(30);
        private JCheckBox editableBox = new JCheckBox("правка");
        private JCheckBox usedBox = new JCheckBox("активна");

        public ContractGroupEditorDialog(String title, JSONObject data) {
            super(title, data);
        }

        @Override
        public void doDialogPanel() {
            // index is advanced only after each second-column component, so every label shares a
            // row with its field. The flags panel takes row 2 with a 20-pixel bottom inset.
            int index = 0;
            final int top = 5;
            panel.add(new JLabel("Наименование:"), new GridBagConstraints(0, index, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(top, 0, 0, 0), 0, 0));
            panel.add(groupTitle, new GridBagConstraints(1, index++, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(top, 5, 0, 0), 0, 0));
            panel.add(new JLabel("Комментарий:"), new GridBagConstraints(0, index, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(top, 0, 0, 0), 0, 0));
            panel.add(groupComment, new GridBagConstraints(1, index++, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(top, 5, 0, 0), 0, 0));
            panel.add(getUseEditPanel(), new GridBagConstraints(1, index++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(top, 5, 20, 0), 0, 0));

            // Fields are filled from the same JSON keys the table model reads: id, title, comment,
            // isEditable and isEnabled.
            id = data.optInt("id");
            groupTitle.setText(data.optString("title"));
            groupComment.setText(data.optString("comment"));
            editableBox.setSelected(data.optBoolean("isEditable"));
            usedBox.setSelected(data.optBoolean("isEnabled"));
        }

        /**
         * The local panel shadows the dialog's inherited panel field. With RELATIVE columns,
         * usedBox comes first and editableBox follows with a 20-pixel gap.
         */
        private JPanel getUseEditPanel() {
            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(usedBox, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(editableBox, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
            return panel;
        }

        @Override
        public boolean doApply() throws Exception {
            // A title made only of spaces counts as empty. In that case the method returns false
            // before anything is sent.
            if (groupTitle.getText().trim().length() == 0) {
                BGToolTip.showErrorMessage(groupTitle, "Введите наименование");
                return false;
            }

            // Title and comment are stored trimmed. The two flags come straight from the
            // checkboxes.
            ContractGroup contractGroup = new ContractGroup()
                    .setId(id)
                    .setTitle(groupTitle.getText().trim())
                    .setEnabled(usedBox.isSelected())
                    .setEditable(editableBox.isSelected())
                    .setComment(groupComment.getText().trim());

            // The update, refresh and event all run in one lambda. If contractGroupUpdate throws,
            // neither the refresh nor the event happens.
            return tryCallBoolean(() -> {
                ((ClientContext) ContractGroupEditor.this.getContext()).getWebService(ContractGroupService.class).contractGroupUpdate(contractGroup);
                ContractGroupEditor.this.performAction("refresh");
                // The event carries the module id and contract id taken from the editor's client
                // context.
                EventBus.publish(new UpdateContractTreeEvent(((ClientContext) ContractGroupEditor.this.getContext()).getModuleId(), ((ClientContext) ContractGroupEditor.this.getContext()).getContractId()));
            });
        }
    }


    /**
     * Классическая модель таблицы для отображения списка групп договоров
     */
    class ContractGroupTableModel extends BGTableModel<JSONObject> {
        public ContractGroupTableModel(String name) {
            super(name);
        }

        @Override
        protected void initColumns() {
            // Each identifier f0 to f5 is mapped to a JSON key in getValue. Columns appear in the
            // order added here, so "Правка" (f3) comes before "Наименование" (f2).
            addColumn("ID",             50, 50, 50, "f0", true, DecimalTableCellRenderer.INTEGER());
            addColumn("Активна",        Boolean.class, 80, 80, 80, "f1", true);
            addColumn("Правка",         Boolean.class, 80, 80, 80, "f3", true);
            addColumn("Наименование",   200, 250, 500, "f2", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Комментарий",    -1, -1, -1, "f4", true, HorizontalAlignmentTableCellRenderer.LEFT());
            // Filled from "contracts". optInt yields 0 when a row has no such key.
            addColumn("Договоров",      100, 100, 100, "f5", true, DecimalTableCellRenderer.INTEGER());
        }

        @Override
        public Object getValue(JSONObject t, int col) throws Exception {
            Object result;
            // Known identifiers read the row's JSON directly. Any other identifier falls through
            // to the base model.
            switch (getIdentifier(col)) {
                case "f0":
                    result = t.optInt("id");
                    break;

                case "f1":
                    result = t.optBoolean("isEnabled");
                    break;

                case "f2":
                    result = t.optString("title");
                    break;

                case "f3":
                    result = t.optBoolean("isEditable");
                    break;

                case "f4":
                    result = t.optString("comment");
                    break;

                case "f5":
                    result = t.optInt("contracts");
                    break;

                default:
                    result = super.getValue(t, col);
            }
            return result;
        }
    }
}
