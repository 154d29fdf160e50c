/*
 * Swing panel that lists tariff option groups in a single-selection table and lets the user
 * create, edit and delete them through DirectoryService. The refresh action replaces the table
 * model's data with the full server list. The new and edit actions open the inner DirectoryEditor
 * dialog; its apply step writes the title and description into the bean, sends it with
 * tariffOptionGroupUpdate and then triggers refresh. Delete calls tariffOptionGroupDelete for the
 * selected row's id and refreshes the same way, so every change ends with a full reload.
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
    /**
     * Holds the TariffOptionGroup rows: refresh replaces its data, and the edit and delete actions
     * read the selected row from it.
     */
    private DirectoryTableModel directoryTableModel = new DirectoryTableModel();

    private BGUTable table = new BGUTable( directoryTableModel );

    @Override
    protected void jbInit()
        throws Exception
    {
        table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        // Single selection keeps getSelectedRow unambiguous, and the click handler routes into the
        // same "edit" action as the toolbar item.
        BGSwingUtilites.handleLDMouseClicked( table,  e -> performAction( "edit") );

        setLayout( new GridBagLayout() );
        this.add( new JScrollPane( table ),
                  new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                          new Insets( 5, 5, 5, 5 ), 0, 0 ) );
    }

    @Override
    protected void initActions()
    {
        // Loads the whole group list from the server and sets it as the model data; the delete and
        // apply paths re-run this through performAction("refresh").
        new BGActionRefresh(this, e -> tryCall( () -> directoryTableModel.setData(getContext().getWebService( DirectoryService.class ).tariffOptionGroupList())) );
        // A fresh empty bean goes into the same dialog used for editing, so a new group is also
        // saved through tariffOptionGroupUpdate.
        new BGDefaultAction(this, "newItem", "Новая группа", e -> new DirectoryEditor("Новая группа", new TariffOptionGroup()).open() );
        // editItem and deleteItem only forward to the "edit" and "delete" actions defined below,
        // so the selection check exists once for each.
        new BGDefaultAction(this, "editItem", "Редактирование группы", e -> performAction("edit"));
        new BGDefaultAction(this, "deleteItem", "Удаление группы", e -> performAction("delete"));
        new BGActionEdit(this, e -> {
                TariffOptionGroup u = directoryTableModel.getSelectedRow();
                // With no row selected, the action shows a tooltip on the table and does nothing
                // else.
                if( u == null )
                {
                    BGToolTip.showMessage(table, "Выберите строку");
                    return;
                }

                new DirectoryEditor("Редактор группы", u).open();
        } );
        new BGActionDelete( this, e -> {
                TariffOptionGroup u = directoryTableModel.getSelectedRow();
                if( u == null )
                {
                    BGToolTip.showMessage(table, "Выберите строку");
                    return;
                }

                // The server delete needs only the id, and the reload afterwards drops the row
                // from the table.
                getContext().getWebService( DirectoryService.class ).tariffOptionGroupDelete( u.getId() );
                performAction("refresh");
        } );
    }

    class DirectoryTableModel
        extends BGTableModel<TariffOptionGroup>
    {
        public DirectoryTableModel()
        {
            super( DirectoryTableModel.class.getName() );
        }

        @Override
        protected void initColumns()
        {
            // Cell values come from the bean properties named title, description and id.
            addColumn( "Название", 300, 500, 800, "title", true, HorizontalAlignmentTableCellRenderer.LEFT() );
            addColumn( "Описание", -1, -1, -1, "description", true, HorizontalAlignmentTableCellRenderer.LEFT() );
            addColumn( "ID", 270, 270, 270, "id", true, HorizontalAlignmentTableCellRenderer.CENTER() );
        }
    }

    class DirectoryEditor
        extends BGEditorDialog<TariffOptionGroup>
    {
        private BGTextField title = new BGTextField( 50 );
        private BGTextArea description = new BGTextArea( 5, 50 );

        public DirectoryEditor(String title, TariffOptionGroup data )
        {
            super( title, data );
        }

        @Override
        public void doDialogPanel()
        {
            // The fields are filled from the bean after they are added, so editing shows the
            // current values.
            addFieldV("Название:", title);
            addFieldV("Описание:", new JScrollPane(description));

            title.setText(data.getTitle());
            description.setText(data.getDescription());
        }

        @Override
        public boolean doApply()
            throws Exception
        {
            // A blank title stops apply with false before the bean is changed or anything is sent.
            if( Utils.isBlankString( title.getText() ) )
            {
                BGToolTip.showErrorMessage(title, "Введите название");
                return false;
            }

            // Values are copied into the bean only after validation passes.
            data.setTitle( title.getText() );
            data.setDescription( description.getText() );

            // The refresh runs in the same lambda after the update, so the table reloads only if
            // the update call returns without throwing; tryCallBoolean's result becomes the apply
            // result.
            return tryCallBoolean( () -> { TariffOptionGroupEditor.this.getContext().getWebService( DirectoryService.class ).tariffOptionGroupUpdate( data  ); TariffOptionGroupEditor.this.performAction("refresh");} );
        }
    }

}
