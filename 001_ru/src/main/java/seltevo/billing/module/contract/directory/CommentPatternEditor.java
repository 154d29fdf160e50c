/*
 * Panel that lists contract comment patterns from DirectoryService in a single-selection table and
 * lets the user create, edit, delete and refresh them. actionPerformed maps command strings to
 * newItem, editItem, an inline delete or a reload. newItem and editItem open the inner Editor
 * dialog on a fresh bean or on the selected row. Every write goes to the service and is followed
 * by setData, which re-reads the whole list into patternTableModel, so the table shows the
 * server's state after each successful change.
 */
package seltevo.billing.module.contract.directory;

import seltevo.billing.module.common.BGBorderFactory;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.ContractCommentPattern;
import ru.seltevo.bgbilling.kernel.directory.api.common.service.DirectoryService;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;

public class CommentPatternEditor
    extends BGPanel
{
    /**
     * Set once in the constructor and used as the text of the panel's title border in jbInit.
     */
    private String nameEditor;

    /**
     * The model is named after its own class name and backs the table, so selection and row data
     * are read from the model rather than from the table.
     */
    private PatternTableModel patternTableModel = new PatternTableModel( PatternTableModel.class.getName() );
    private BGUTable table = new BGUTable( patternTableModel );

    @Override
    public void init( String module, int moduleId )
    {
        super.init( module, moduleId );
    }

    public CommentPatternEditor()
    {
        // Has to be set before jbInit runs, because jbInit puts this text into the border.
        nameEditor = "Справочник шаблонов комментариев";
        tryCall( () -> jbInit() );
    }

    private void jbInit()
        throws Exception
    {
        table.setBorder( BGBorderFactory.createEmptyBorder() );
        table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

        setLayout( new GridBagLayout() );
        setBorder( new BGTitleBorder( nameEditor ) );

        add( new JScrollPane( table ), new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        // Table clicks reported by this helper lead to editItem, the same path as the editItem
        // command, so they show the same error when no row is selected.
        BGSwingUtilites.handleLDMouseClicked( table, e -> editItem() );
    }

    @Override
    public void setData()
    {
        tryCall( () ->
        {
            // Replaces all rows with a fresh list from the service. There is no partial update, so
            // deletes and saves elsewhere just call this method again.
            patternTableModel.setData( getContext().getWebService( DirectoryService.class, 0 ).contractCommentPatternList() );
        } );
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        // Command strings that match none of the branches below are ignored.
        String actionCommand = actionEvent.getActionCommand();
        if( "newItem".equals( actionCommand ) )
        {
            newItem();
        }
        else if( "editItem".equals( actionCommand ) )
        {
            editItem();
        }
        else if( "deleteItem".equals( actionCommand ) )
        {
            ContractCommentPattern contractPattern = patternTableModel.getSelectedRow();
            // With no selected row the user gets an error and nothing is sent to the service.
            if( contractPattern == null )
            {
                ClientUtils.showErrorMessageDialog( "Выберите строку для удаления!" );
                return;
            }

            // Returning on a declined confirmation leaves the server and the table unchanged.
            if( !ClientUtils.confirmDelete( patternTableModel.getSelectedRow().getTitle() ) )
            {
                return;
            }

            tryCall( () ->
            {
                getContext().getWebService( DirectoryService.class, 0 ).contractCommentPatternDelete( contractPattern.getId() );
                // Reload only after the delete call so the removed row disappears from the table.
                setData();
            } );
        }
        else if( "refresh".equals( actionCommand ) )
        {
            setData();
        }
    }

    @Override
    public void newItem()
    {
        new Editor( "Создание шаблона комментария", new ContractCommentPattern() ).open();
    }

    @Override
    public void editItem()
    {
        patternTableModel.optSelectedRow().ifPresentOrElse(
                contractPattern -> new Editor( "Редактирование шаблона комментария", contractPattern ).open(),
                () -> ClientUtils.showErrorMessageDialog( "Выберите строку для редактирования!" ) );
    }

    /**
     * Each row is a ContractCommentPattern bean. The property keys "title" and "pattern" match the
     * bean's getTitle and getPattern.
     */
    class PatternTableModel
        extends BGTableModel<ContractCommentPattern>
    {
        public PatternTableModel( String name )
        {
            super( name );
        }

        @Override
        protected void initColumns()
        {
            addColumnId();
            addColumn( "Название", 150, 250, 500, "title", true, HorizontalAlignmentTableCellRenderer.LEFT() );
            addColumn( "Шаблон", 150, 150, -1, "pattern", true, HorizontalAlignmentTableCellRenderer.LEFT() );
        }
    }

    class Editor
        extends BGEditorDialog<ContractCommentPattern>
    {
        private JTextField title = new JTextField( 50 );
        private JTextField pattern = new JTextField();

        public Editor( String title, ContractCommentPattern data )
        {
            super( title, data );
        }

        @Override
        public void doDialogPanel()
        {
            // Keeps the width that comes from the 50-column constructor but fixes the height at 24
            // pixels.
            title.setPreferredSize( new Dimension( title.getPreferredSize().width, 24 ) );
            addFieldV( "Название:", title );
            addFieldV( "Шаблон:", this.pattern );

            // The fields are filled from the bean being edited. For newItem that is a freshly
            // constructed ContractCommentPattern.
            title.setText( data.getTitle() );
            pattern.setText( data.getPattern() );
        }

        @Override
        public boolean doApply()
            throws Exception
        {
            // The title is trimmed before the check, so "   " is rejected just like an empty
            // string. The pattern may be empty.
            if( title.getText().trim().length() == 0 )
            {
                ClientUtils.showErrorMessageDialog( "Введите наименование" );
                return false;
            }

            // setTitle returns the bean, which allows the chained setPattern. Both values are
            // stored trimmed.
            data.setTitle( title.getText().trim() ).
                    setPattern( pattern.getText().trim() );

            // The result of tryCallBoolean is what doApply returns. The outer panel reloads only
            // after the update call inside the lambda.
            return tryCallBoolean( () ->
            {
                CommentPatternEditor.this.getContext().getWebService( DirectoryService.class, 0 ).contractCommentPatternUpdate( data );
                CommentPatternEditor.this.setData();
            } );
        }
    }
}
