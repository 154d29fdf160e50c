/*
 * Swing panel that lists contract groups in a multi-select table and lets the user edit, remove
 * and synchronise them. A refresh action fetches the list as JSON text from DirectoryService,
 * optionally with per-group contract counts, and loads it into the table model. Selecting rows
 * recomputes a bit mask of the chosen group ids that can be copied to the clipboard.
 * Double-clicking opens an editor dialog that saves through ContractGroupService, then refreshes
 * and publishes an UpdateContractTreeEvent; a right-click menu removes the selected group from all
 * contracts through a request sent by TransferManager.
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
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.table.BGTableModel;

public class ContractGroupEditor
        extends BGUPanel
{
    private BGButton syncDirectoryContractLabelAngGroup =
            new BGButton( "Синхронизировать справочники меток и групп" );
    private BGButton syncContractLabelAngGroup =
            new BGButton( "Синхронизировать метки и группы договоров" );
    private JCheckBox contractsBox = new JCheckBox( "рассчитывать количество договоров" );

    private BGUTable table;
    private ContractGroupTableModel tableModel;

    private JLabel groupMaskLabel = new JLabel();
    private JButton copyToClipboardButton = new JButton( "Скопировать в буфер обмена" );

    /**
     * Mask for the current table selection, written by the selection listener and read by the
     * clipboard button; 0 until a selection change happens.
     */
    private long groupMask = 0;

    public ContractGroupEditor()
    {
        // jbInit builds the table from this model, so the model has to exist before jbInit runs.
        tableModel = new ContractGroupTableModel( ContractGroupEditor.class.getName() );
    }

    protected void jbInit()
            throws Exception
    {
        JPanel groupMaskPanel = new JPanel( new FlowLayout() );
        groupMaskPanel.add( groupMaskLabel );
        groupMaskPanel.add( copyToClipboardButton );
        // Hidden until the first selection change, after which the listener keeps it visible.
        groupMaskPanel.setVisible( false );

        table = new BGUTable( tableModel );
        table.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );

        // Runs on every selection change and recomputes the mask from all currently selected rows,
        // not only the newly added one, so deselecting a row removes its id from the input.
        table.getSelectionModel().addListSelectionListener( e -> {
            List<JSONObject> selected = tableModel.getSelectedRows();
            // optInt gives 0 for a row without an id key, so such a row still contributes a 0 to
            // the list.
            List<Integer> selectedGroupIds = selected.stream().map( elem -> elem.optInt( "id" ) ).toList();

            groupMask = Utils.enumToMask( Utils.toString( selectedGroupIds ) );
            groupMaskLabel.setText( "Битовая маска выбранных групп договоров равна " + groupMask );

            groupMaskPanel.setVisible( true );
        } );

        table.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent event )
            {
                // A double left click runs the editItem action, which edits the selected row
                // rather than the clicked one; the first click of the double-click has already
                // selected it.
                if( SwingUtilities.isLeftMouseButton( event ) && event.getClickCount() == 2 )
                {
                    performAction( "editItem" );
                }
            };

            @Override
            public void mousePressed( MouseEvent event )
            {
                if( SwingUtilities.isRightMouseButton( event ) )
                {
                    // The menu opens only when the click lands on the row getSelectedRow reports,
                    // which is the lowest selected index; a right-click does not change the
                    // selection, so clicking an unselected row, or a lower row of a multi-row
                    // selection, shows nothing.
                    if( table.getSelectedRow() == table.rowAtPoint( event.getPoint() ) )
                    {
                        getPopupMenu().show( table, event.getX(), event.getY() );
                    }
                }
            }
        } );
        table.enableSearchField();

        copyToClipboardButton.addActionListener( e -> {
            StringSelection selection = new StringSelection( String.valueOf( groupMask ) );
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // A null owner means no notification is wanted when another application later replaces
            // the clipboard contents.
            clipboard.setContents( selection, null );
            BGToolTip.showMessage( copyToClipboardButton, "Битовая маска групп скопирована в буфер обмена!" );
        } );

        // A ChangeListener fires on every change of the checkbox's button model, not only on
        // selection; the enabled check skips the refresh while the table is disabled.
        contractsBox.addChangeListener( e -> {
            if( table.isEnabled() )
                performAction( "refresh" );
        } );

        syncContractLabelAngGroup.addActionListener( e -> tryCall( () -> {
            getContext().getPort( ContractLabelService.class ).syncLabelAndGroupContract( 0 );
        } ) );

        syncDirectoryContractLabelAngGroup.addActionListener( e -> tryCall( () -> {
            getContext().getPort( ContractLabelService.class ).syncLabelAndGroupDirectory();
        } ) );

        JPanel controlPanel = new JPanel( new GridBagLayout() );

        controlPanel.add( syncContractLabelAngGroup, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        controlPanel.add( syncDirectoryContractLabelAngGroup, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        controlPanel.add( contractsBox, new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        // Three rows: the sync buttons and checkbox at the east, the scrollable table taking all
        // spare space, then the mask panel.
        JPanel groupListPanel = new JPanel( new GridBagLayout() );
        groupListPanel.setBorder(new BGTitleBorder( " Группы договоров " ));
        groupListPanel.add( controlPanel, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        groupListPanel.add( new JScrollPane( table ), new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        groupListPanel.add( groupMaskPanel, new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        setLayout( new GridBagLayout() );
        add( groupListPanel , new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    }

    protected void initActions()
    {
        // The checkbox state is passed to contractGroupTable on each refresh. The selected index
        // is saved before reloading and reapplied by position, not by group id, so after the order
        // changes a different group may end up selected.
        new AbstractBGUPanel.BGActionRefresh( this, e -> {
            DirectoryService service = getContext().getWebService( DirectoryService.class );
            String txt = service.contractGroupTable( contractsBox.isSelected() );

            int row = table.getSelectedRow();

            List<JSONObject> list = new ArrayList<JSONObject>();

            // Each element is taken with optJSONObject, which yields null for an element that is
            // not a JSON object.
            JSONArray array = new JSONArray( txt );
            for( int index = 0; index < array.length(); index++ )
                list.add( array.optJSONObject( index ) );

            tableModel.setData( list, true );
            // No row is selected again if the row is now past the end of a shorter list.
            if( row > -1 && row < table.getRowCount() )
                table.setRowSelectionInterval( row, row );
        } );

        // Edits one row taken from optSelectedRow; with nothing selected an error dialog is shown
        // instead of the editor.
        new AbstractBGUPanel.BGDefaultAction( this, "editItem", "Редактировать",
                e -> tableModel.optSelectedRow()
                        .ifPresentOrElse(
                                rowJson -> new ContractGroupEditorDialog( "Редактор группы", rowJson ).open(),
                                () -> ClientUtils.showErrorMessageDialog( "Выберите строку для редактирования!" ) ) );
    }

    /**
     * The menu is built on first use and reused for later right-clicks.
     */
    protected JPopupMenu getPopupMenu()
    {
        if( popupMenu == null )
        {
            popupMenu = new JPopupMenu();

            JMenuItem addItem = new JMenuItem( "Удалить у договоров" );
            addItem.addActionListener( e -> deleteItem() );
            popupMenu.add( addItem );
        }

        return popupMenu;
    }

    public void deleteItem()
    {
        // Acts on the model's single selected row, so with several rows selected only that one
        // group's id is sent.
        if( tableModel.getSelectedRow() == null )
            ClientUtils.showErrorMessageDialog( "Выберите строку!" );
        else if( JOptionPane.showConfirmDialog( JOptionPane.getRootFrame(), "Группа будет удалена из всех договоров. Удалить?", "Удаление", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION )
        {
            // The DeleteContractGroup action receives the group id in the groups attribute, and
            // the returned document is passed to checkStatus.
            Request request = new Request()
                    .setModule( getContext().getModule() )
                    .setAction( "DeleteContractGroup" )
                    .setAttribute( "groups", tableModel.getSelectedRow().optInt( "id" ) );

            ClientUtils.checkStatus( TransferManager.getDocument( request ) );
        }
    }

    /**
     * Dialog editing one group row; id keeps the row's id so the save targets that group.
     */
    class ContractGroupEditorDialog
            extends BGEditorDialog<JSONObject>
    {
        private int id = 0;
        private JTextField groupTitle = new JTextField( 30 );
        private JTextField groupComment = new JTextField( 30 );
        private JCheckBox editableBox = new JCheckBox( "правка" );
        private JCheckBox usedBox = new JCheckBox( "активна" );

        public ContractGroupEditorDialog( String title, JSONObject data )
        {
            super( title, data );
        }

        public void doDialogPanel()
        {
            // index advances after each field so every label and field pair lands on its own grid
            // row; the checkbox panel goes in column 1 on the third row.
            int index = 0;
            int top = 5;

            panel.add( new JLabel( "Наименование:" ), new GridBagConstraints( 0, index, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( top, 0, 0, 0 ), 0, 0 ) );

            panel.add( groupTitle, new GridBagConstraints( 1, index++, 1, 1, 1.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( top, 5, 0, 0 ), 0, 0 ) );

            panel.add( new JLabel( "Комментарий:" ), new GridBagConstraints( 0, index, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( top, 0, 0, 0 ), 0, 0 ) );

            panel.add( groupComment, new GridBagConstraints( 1, index++, 1, 1, 1.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( top, 5, 0, 0 ), 0, 0 ) );

            panel.add( getUseEditPanel(), new GridBagConstraints( 1, index++, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( top, 5, 20, 0 ), 0, 0 ) );

            // optInt, optString and optBoolean fall back to 0, empty text and false, so missing
            // keys give an empty form with id 0.
            id = data.optInt( "id" );
            groupTitle.setText( data.optString( "title" ) );
            groupComment.setText( data.optString( "comment" ) );
            editableBox.setSelected( data.optBoolean( "isEditable" ) );
            usedBox.setSelected( data.optBoolean( "isEnabled" ) );
        }

        private JPanel getUseEditPanel()
        {
            JPanel panel = new JPanel( new GridBagLayout() );
            panel.add( usedBox, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

            panel.add( editableBox, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 20, 0, 0 ), 0, 0 ) );
            return panel;
        }

        public boolean doApply()
                throws Exception
        {
            // A blank or whitespace-only title is rejected with a tooltip and false is returned
            // before anything is sent.
            if( groupTitle.getText().trim().length() == 0 )
            {
                BGToolTip.showErrorMessage( groupTitle, "Введите наименование" );
                return false;
            }
            ContractGroup contractGroup = new ContractGroup()
                    .setId( id )
                    .setTitle( groupTitle.getText().trim() )
                    .setEnabled( usedBox.isSelected() )
                    .setEditable( editableBox.isSelected() )
                    .setComment( groupComment.getText().trim() );

            // Order matters: the table is refreshed only after contractGroupUpdate returns without
            // throwing, and the event then carries the module and contract ids of the panel's
            // context for UpdateContractTreeEvent subscribers.
            return tryCallBoolean( () -> {
                ContractGroupEditor.this.getContext().getWebService( ContractGroupService.class ).contractGroupUpdate( contractGroup );
                ContractGroupEditor.this.performAction( "refresh" );
                EventBus.publish( new UpdateContractTreeEvent( ContractGroupEditor.this.getContext().getModuleId(), ContractGroupEditor.this.getContext().getContractId() ) );
            } );
        }
    }

    /**
     * Maps each JSON row to cells by column identifier rather than position; the identifiers f0 to
     * f5 do not follow display order, as Правка is f3 but the third column and Наименование is f2
     * but the fourth.
     */
    class ContractGroupTableModel
            extends BGTableModel<JSONObject>
    {

        public ContractGroupTableModel( String name )
        {
            super( name );
        }

        protected void initColumns()
        {
            addColumn( "ID", 50, 50, 50, "f0", true, DecimalTableCellRenderer.INTEGER() );
            addColumn( "Активна", Boolean.class, 80, 80, 80, "f1", true  );
            addColumn( "Правка", Boolean.class, 80, 80, 80, "f3", true );
            addColumn( "Наименование", 200, 250, 500, "f2", true, HorizontalAlignmentTableCellRenderer.LEFT() );
            addColumn( "Комментарий", -1, -1, -1,"f4", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn( "Договоров", 100, 100, 100, "f5", true, DecimalTableCellRenderer.INTEGER());
        }

        @Override
        public Object getValue( JSONObject value, int column )
                throws Exception
        {
            Object o;
            switch( getIdentifier( column ) )
            {
                case "f0":
                    // Keys read here must match those in the JSON the refresh action loads; a
                    // missing key shows 0, false or empty text, so the Договоров column shows 0
                    // when contracts is absent.
                    o = value.optInt( "id" );
                    break;
                case "f1":
                    o = value.optBoolean( "isEnabled" );
                    break;
                case "f2":
                    o = value.optString( "title" );
                    break;
                case "f3":
                    o = value.optBoolean( "isEditable" );
                    break;
                case "f4":
                    o = value.optString( "comment" );
                    break;
                case "f5":
                    o = value.optInt( "contracts" );
                    break;
                default:
                    // Identifiers outside f0 to f5 fall back to the base model's lookup.
                    o = super.getValue( value, column );
                    break;
            }
            return o;
        }
    }
}
