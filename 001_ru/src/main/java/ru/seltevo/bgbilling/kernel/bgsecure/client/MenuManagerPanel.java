package ru.seltevo.bgbilling.kernel.bgsecure.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.field.BGTextField;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.MenuItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;

/**
 * Меню пользователей: число ролей с меню, меню по умолчанию.
 */
public class MenuManagerPanel
	extends BGUPanel
{
	private final BGTableModel<MenuItem> tableModel = new BGTableModel<MenuItem>( MenuManagerPanel.class.getName() )
	{
		@Override
		protected void initColumns()
		{
			addColumnId();
			addColumn( "Название", -1, -1, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT() );
			addColumn( "Ролей", 90, 90, 90, "roleCount", true, DecimalTableCellRenderer.INTEGER() );
		}
	};

	private UserService userService()
	{
		return getWebService( UserService.class, 0 );
	}

	@Override
	protected void jbInit()
		throws Exception
	{
		BGUTable table = new BGUTable( tableModel );
		table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		BGSwingUtilites.handleEdit( table, this );
		setLayout( new GridBagLayout() );
		add( new JScrollPane( table ), new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 3, 3, 3, 3 ), 0, 0 ) );
	}

	@Override
	protected void initActions()
	{
		new BGActionRefresh( e -> tableModel.setData( userService().userMenuList( false ) ) );
		new BGActionNew( e -> new MenuEditor( "Новое меню", new MenuItem() ).open() );
		new BGActionEdit( e -> tableModel.optSelectedRow().ifPresentOrElse( m -> new MenuEditor( "Меню", m ).open(),
			() -> ClientUtils.showMessageDialog( "Выберите меню" ) ) );
		new BGActionDelete( e -> {
			MenuItem menu = tableModel.getSelectedRow();
			if( menu != null && ClientUtils.confirmDelete( menu.getTitle() ) )
			{
				userService().userMenuDelete( menu.getId() );
				performAction( "refresh" );
			}
		} );
	}

	class MenuEditor
		extends BGEditorDialog<MenuItem>
	{
		private final BGTextField title = new BGTextField( 40 );
		private final JCheckBox byDefault = new JCheckBox( "по умолчанию" );

		MenuEditor( String dialogTitle, MenuItem menu )
		{
			super( dialogTitle, menu );
		}

		@Override
		public void doDialogPanel()
		{
			addFieldV( "Название:", title );
			addFieldV( "", byDefault );
			title.setText( data.getTitle() );
			byDefault.setSelected( data.isDefault() );
		}

		@Override
		public boolean doApply()
			throws Exception
		{
			data.setTitle( title.getText() );
			data.setDefault( byDefault.isSelected() );
			userService().userMenuUpdate( data );
			performAction( "refresh" );
			return true;
		}
	}
}
