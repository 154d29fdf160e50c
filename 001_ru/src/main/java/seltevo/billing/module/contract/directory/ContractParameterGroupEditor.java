/*
 * Panel that shows contract parameter groups in a table, read from ContractParameterService as a
 * JSON array and wrapped in RowData rows, and edits them in an inner dialog. The dialog keeps a
 * working set of parameter ids, selectedIds. From that set it splits the full attribute list into
 * a selected list and an available list, and the arrow buttons move ids into and out of the set.
 * Applying saves the title, stores the id the service returns, writes the id set as the group's
 * links and then reloads the outer table. The service port is obtained from the context by
 * getContractParameterService and kept in a field.
 */
package seltevo.billing.module.contract.directory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.field.BGTextField;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.RowData;

public class ContractParameterGroupEditor
    extends BGPanel
{
    /**
     * Stays null until jbInit builds it around groupTableModel.
     */
    private BGUTable groupTable = null;

    private GroupTableModel groupTableModel = new GroupTableModel();

    private ContractParameterService contractParameterService = null;

    public ContractParameterGroupEditor()
    {
        tryCall( () -> jbInit() );
    }

    private void jbInit()
            throws Exception
    {
        groupTable = new BGUTable(groupTableModel);
        groupTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new BGTitleBorder(" Группы параметров "));
        panel.add(new JScrollPane(groupTable),
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        this.setLayout(new GridBagLayout());
        this.setVisible(true);
        // The titled inner panel fills the whole grid cell, so the group table resizes with this
        // panel.
        this.add(panel, new GridBagConstraints(0, 0, 1, 1, 1, 0.5, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // Table clicks reported by this helper open the editor through editItem, the same method
        // used for the edit command.
        BGSwingUtilites.handleLDMouseClicked(groupTable, e -> editItem());
    }

    private ContractParameterService getContractParameterService()
    {
        return Optional.ofNullable(contractParameterService)
                .orElse(contractParameterService = getContext().getPort(ContractParameterService.class));
    }

    @Override
    public void setData()
    {
        tryCall(() ->
        {
            final List<RowData> data = new ArrayList<>();
            final JSONArray array = new JSONArray(getContractParameterService().contractParameterGroupJson());
            // Each element of the array is cast to JSONObject and wrapped as a RowData. The table
            // model later reads its columns straight from that JSON.
            array.forEach(item -> data.add(new RowData((JSONObject) item)));
            groupTableModel.setData(data);
        });
    }

    @Override
    public void deleteItem()
    {
        RowData rowData = groupTableModel.getSelectedRow();

        // With no selected row the method does nothing, and no message is shown.
        if (rowData != null)
        {
            int answ = JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Вы уверены, что хотите удалить группу параметров?", "Подтверждение",
                    JOptionPane.OK_CANCEL_OPTION);
            if (answ == JOptionPane.OK_OPTION)
            {
                tryCall(() ->
                {
                    // optInt returns 0 if the row JSON has no "id".
                    int id = rowData.getJson().optInt("id");
                    getContractParameterService().contractParameterGroupDelete(id);
                    // After the delete, the group's links are replaced with an empty set, using
                    // the same id.
                    getContractParameterService().contractParameterGroupUpdateLink(id, new HashSet<>());
                    setData();
                });
            }
        }
    }

    @Override
    public void newItem()
    {
        // A new group starts as JSON with only a title. It has no "id", so doApply later reads 0
        // through optInt.
        new GroupParameterEditor("Новая группа параметров", new RowData("{title: 'Новая группа'}")).open();
    }

    @Override
    public void editItem()
    {
        // Without a selection the user gets an error, and no dialog opens.
        groupTableModel.optSelectedRow().ifPresentOrElse(
                rowData -> new GroupParameterEditor("Редактор группы параметров", rowData).open(),
                () -> ClientUtils.showErrorMessageDialog("Выберите группу параметров")
        );
    }

    class GroupParameterEditor
            extends BGEditorDialog<RowData>
    {
        private BGTextField title = new BGTextField();

        /**
         * Both lists are rebuilt from list and selectedIds by setLists and are never edited
         * directly.
         */
        private BGUList<IdTitle> selected = new BGUList<>();
        private BGUList<IdTitle> available = new BGUList<>();

        /**
         * Full attribute list loaded in doDialogPanel. setLists reads it to fill both lists.
         */
        private List<ContractParameterGroupAttr> list = null;

        /**
         * Working set of chosen parameter ids. The arrow buttons change it, and doApply sends it
         * as the group's links.
         */
        private Set<Integer> selectedIds = new HashSet<>();

        public GroupParameterEditor(String title, RowData data)
        {
            super(title, data);
        }

        @Override
        public void doDialogPanel()
        {
            int gridy = 0;
            panel.add(getTitlePanel(), new GridBagConstraints(0, gridy++, 1, 1, 1, 0, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

            panel.add(getSelectPanel(), new GridBagConstraints(0, gridy++, 1, 1, 1, 0, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

            tryCall(() ->
            {
                // The attribute list has to be loaded before setLists runs, because setLists
                // streams it.
                list = getContractParameterService().contractParameterGroupAttrList();
                final JSONObject json = data.getJson();

                title.setText(json.optString("title"));
                // The row JSON stores the chosen ids as a string under "parameterIds". Utils turns
                // that string into the starting id set.
                selectedIds = Utils.toIntegerSet(json.optString("parameterIds"));

                setLists();
            });
        }

        /**
         * Both lists keep the order of the attribute list, not the order of selection. Example:
         * attributes 1, 2, 3 with selectedIds {2} give selected [2] and available [1, 3].
         */
        private void setLists()
        {
            selected.setData(list.stream()
                    .filter( attr -> selectedIds.contains(attr.getId()) )
                    .map( attr -> new IdTitle(attr.getId(), attr.getTitle()) )
                    .toList()
            );

            available.setData(list.stream()
                    .filter( attr -> !selectedIds.contains(attr.getId()) )
                    .map( attr -> new IdTitle(attr.getId(), attr.getTitle()) )
                    .toList()
            );
        }

        private JPanel getTitlePanel()
        {
            int gridx = 0;
            final JPanel panel = new JPanel(new GridBagLayout());
            panel.add(new JLabel("Название группы:"), new GridBagConstraints(gridx++, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                    GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
            panel.add(title, new GridBagConstraints(gridx++, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

            return panel;
        }

        private JPanel getSelectPanel()
        {
            final JPanel panel = new JPanel(new GridBagLayout());

            // GridBagConstraints.RELATIVE places a component just after the previous one in the
            // same row, giving the columns selected, buttons, available.
            panel.add(new JLabel("Выбранные параметры:"), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 1, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(0, 10, 3, 5), 0, 0));
            panel.add(
                    BGSwingUtilites.wrapScrollPane( selected, 400, 300 ),
                    new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, 1, 0, 1, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0)
            );

            panel.add(getButtonPanel(), new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, 1, 0, 1, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

            // Column 2 is given explicitly so this label sits above the available list, which
            // takes column 2 in row 1 after the selected list and the button panel.
            panel.add(new JLabel("Доступные параметры:"), new GridBagConstraints(2, 0, 1, 1, 0, 1, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(0, 10, 3, 5), 0, 0));
            panel.add(
                    BGSwingUtilites.wrapScrollPane( available, 400, 300),
                    new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, 1, 0, 1, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0)
            );

            return panel;
        }

        private JPanel getButtonPanel()
        {
            final BGButton add = new BGButton("<<<");
            add.addActionListener( e ->
            {
                // "<<<" moves the highlighted available items to the left-hand selected list. With
                // attributes 1, 2, 3, selectedIds {2} and item 3 highlighted, the set becomes {2,
                // 3}, selected shows [2, 3] and available shows [1].
                available.getSelectedValuesList().forEach( value -> selectedIds.add( value.getId() ) );
                setLists();
            } );
            final BGButton del = new BGButton(">>>");
            del.addActionListener( e ->
            {
                // ">>>" removes the highlighted selected ids. Both lists are then rebuilt, so
                // those items appear under available again.
                selected.getSelectedValuesList().forEach( value -> selectedIds.remove( value.getId() ) );
                setLists();
            } );

            int gridy = 0;

            JPanel panel = new JPanel(new GridBagLayout());

            panel.add(add, new GridBagConstraints(0, gridy++, 1, 1, 0, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
            panel.add(del, new GridBagConstraints(0, gridy++, 1, 1, 0, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

            // The glue takes all the vertical weight, which keeps the two buttons together at the
            // top of the column.
            panel.add(Box.createGlue(), new GridBagConstraints(0, gridy++, 1, 1, 0, 1,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

            return panel;
        }

        @Override
        public boolean doApply()
                throws Exception
        {
            // Blank titles are rejected before anything is sent to the service.
            if (Utils.isBlankString(title.getText()))
            {
                ClientUtils.showErrorMessageDialog("Введите название.");
                return false;
            }

            return tryCallBoolean(() ->
            {
                // The id is 0 for a group created through newItem, because its JSON has no "id".
                ContractParameterGroup contractParameterGroup = new ContractParameterGroup()
                        .setId(data.getJson().optInt("id"))
                        .setTitle(title.getText());

                // The id returned by the update call replaces the bean's id. The link call on the
                // next line then uses it, which matters when the id started as 0.
                contractParameterGroup.setId( getContractParameterService().contractParameterGroupUpdate( contractParameterGroup ) );

                getContractParameterService().contractParameterGroupUpdateLink(contractParameterGroup.getId(), selectedIds);
                // The outer table is reloaded only after both service calls inside the lambda.
                ContractParameterGroupEditor.this.setData();
            });
        }
    }

    class GroupTableModel
            extends BGTableModel<RowData>
    {
        /**
         * These keys are both the column identifiers and the JSON field names, and getValue relies
         * on that match.
         */
        private static final String FIELD_ID = "id";
        private static final String FIELD_TITLE = "title";
        private static final String FIELD_PATTERNS = "patterns";
        private static final String FIELD_CONTRACTS = "contracts";

        public GroupTableModel()
        {
            super("contractParameterGroupEditorGroup");
        }

        @Override
        protected void initColumns()
        {
            addColumn("Код", 80, 80, 80, FIELD_ID, true, DecimalTableCellRenderer.INTEGER());
            addColumn("Название", 150, -1, -1, FIELD_TITLE, true, HorizontalAlignmentTableCellRenderer.LEFT());
            // The two count columns are read as integers from the "patterns" and "contracts"
            // fields of the row JSON.
            addColumn("Кол-во шаблонов договоров", 200, 200, 200, FIELD_PATTERNS, true, DecimalTableCellRenderer.INTEGER());
            addColumn("Кол-во договоров", 150, 150, 150, FIELD_CONTRACTS, true, DecimalTableCellRenderer.INTEGER());
        }

        @Override
        public Object getValue(RowData rowData, int column)
                throws BGException
        {
            final String identifier = getIdentifier(column);
            final JSONObject json = rowData.getJson();
            // The value is chosen by the column's identifier, not by its index, so columns can be
            // reordered without changing this method.
            return switch (identifier)
            {
                // optInt gives 0 when a field is missing, so a row without counts shows zeros.
                case FIELD_ID, FIELD_PATTERNS, FIELD_CONTRACTS -> json.optInt(identifier);
                case FIELD_TITLE -> json.optString(identifier);
                // Any column added in initColumns with a new identifier needs a case here, or
                // reading its value throws.
                default -> throw new IllegalArgumentException("Unexpected value: " + identifier);
            };
        }
    }
}
