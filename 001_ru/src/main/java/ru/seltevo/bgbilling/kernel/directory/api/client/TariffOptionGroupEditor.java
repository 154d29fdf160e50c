/*
 * Lists tariff option groups from the directory service in a single-selection table and lets the
 * user create, edit and delete them. A double click and the editItem action both run the edit
 * action, which opens a dialog on the selected bean. A new group opens the same dialog on a fresh
 * TariffOptionGroup. The dialog writes the title and description into the bean it was given, sends
 * it to tariffOptionGroupUpdate, and then reloads the list. Deletion sends the selected id to
 * tariffOptionGroupDelete and reloads.
 */
package ru.seltevo.bgbilling.kernel.directory.api.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGToolTip;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.field.BGTextArea;
import ru.seltevo.bgbilling.client.common.field.BGTextField;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.TariffOptionGroup;
import ru.seltevo.bgbilling.kernel.directory.api.common.service.DirectoryService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;

public class TariffOptionGroupEditor
    extends BGUPanel
{
    private DirectoryTableModel directoryTableModel;
    private BGUTable table;

    public TariffOptionGroupEditor()
    {
        directoryTableModel = new DirectoryTableModel();
        // The table is built in the constructor around the model, so jbInit only configures and
        // lays it out.
        table = new BGUTable(directoryTableModel);
    }

    @Override
    protected void jbInit()
        throws Exception
    {
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Registers the handler that runs the edit action on the table's mouse clicks.
        BGSwingUtilites.handleLDMouseClicked(table, e -> performAction("edit"));

        setLayout(new GridBagLayout());
        add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    @Override
    protected void initActions()
    {
        // Replaces the model data with the service's list. Any exception is handled by tryCall.
        new BGActionRefresh( e-> tryCall( () -> directoryTableModel.setData(((ClientContext) getContext()).getWebService(DirectoryService.class).tariffOptionGroupList())));
        // A new group starts as an empty bean and is saved through the same update call as an
        // edit.
        new BGDefaultAction("newItem", "Новая группа", e->new DirectoryEditor("Новая группа", new TariffOptionGroup() ).open());
        // editItem and deleteItem only forward, by name, to the edit and delete actions defined
        // below.
        new BGDefaultAction("editItem", "Редактирование группы", e->performAction("edit"));
        new BGDefaultAction("deleteItem", "Удаление группы", e->performAction("delete"));
        new BGActionEdit(e-> {
            TariffOptionGroup tariffOptionGroup = directoryTableModel.getSelectedRow();
            // With no selection, a tooltip is shown on the table and no dialog opens.
            if (tariffOptionGroup == null ) {
                BGToolTip.showMessage(table, "Выберите строку");
                return;
            }
            new DirectoryEditor( "Редактор группы", tariffOptionGroup).open();
        });
        new BGActionDelete( e-> {
            TariffOptionGroup tariffOptionGroup = directoryTableModel.getSelectedRow();
            if (tariffOptionGroup == null ) {
                BGToolTip.showMessage(table, "Выберите строку");
                return;
            }
            ((ClientContext) getContext()).getWebService(DirectoryService.class).tariffOptionGroupDelete(tariffOptionGroup.getId());
            performAction("refresh");
        });
    }

    class DirectoryEditor extends BGEditorDialog<TariffOptionGroup>
    {
        private BGTextField title = new BGTextField(50);
        private BGTextArea description = new BGTextArea(5,50);


        public DirectoryEditor(String title, TariffOptionGroup data )
        {
            super( title, data);
        }

        @Override
        public void doDialogPanel()
        {
            addFieldV("Название:", title);
            addFieldV("Описание:", new JScrollPane(description));

            // Fields are filled after they are added, from the bean passed to the constructor.
            title.setText(data.getTitle());
            description.setText(data.getDescription());
        }

        @Override
        public boolean doApply()
            throws Exception
        {
            // Utils.isBlankString rejects an empty or blank title. Unlike the contract group
            // dialog, the stored text is not trimmed.
            if (Utils.isBlankString(title.getText())) {
                BGToolTip.showErrorMessage(title, "Введите название");
                return false;
            }
            // The bean given to the dialog is modified directly. For a new group, that bean is the
            // fresh instance created by newItem.
            data.setTitle(title.getText());
            data.setDescription(description.getText());

            // The refresh runs only if tariffOptionGroupUpdate returns without throwing.
            return tryCallBoolean( () -> {
                ((ClientContext) TariffOptionGroupEditor.this.getContext()).getWebService(DirectoryService.class).tariffOptionGroupUpdate(data);
                TariffOptionGroupEditor.this.performAction("refresh");
            });
        }
    }

    class DirectoryTableModel extends BGTableModel<TariffOptionGroup>
    {
        public DirectoryTableModel()
        {
            super(DirectoryTableModel.class.getName());
        }

        @Override
        protected void initColumns()
        {
            // Column identifiers are the bean's property names. ID is placed last, centred, at a
            // fixed width of 270.
            addColumn("Название", 300, 500, 800, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Описание", -1, -1, -1, "description", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("ID", 270, 270, 270, "id", true, HorizontalAlignmentTableCellRenderer.CENTER());
        }
    }
}
