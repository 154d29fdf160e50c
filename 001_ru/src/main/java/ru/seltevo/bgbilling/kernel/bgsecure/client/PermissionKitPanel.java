package ru.seltevo.bgbilling.kernel.bgsecure.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.field.BGTextField;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.PermissionKitItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;

/**
 * Наборы прав (ограничений) ролей: число действий, групп действий и ролей набора.
 */
public class PermissionKitPanel
	extends BGUPanel
{
	private final RoleService roleService;
	private final BGTableModel<PermissionKitItem> tableModel = new BGTableModel<PermissionKitItem>( PermissionKitPanel.class.getName() )
	{
		@Override
		protected void initColumns()
		{
			addColumnId();
			addColumn( "Название", -1, -1, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT() );
			addColumn( "Описание", -1, -1, -1, "description", true, HorizontalAlignmentTableCellRenderer.LEFT() );
			addColumn( "Действий", 90, 90, 90, "actionCount", true, DecimalTableCellRenderer.INTEGER() );
			addColumn( "Групп", 90, 90, 90, "actionGroupCount", true, DecimalTableCellRenderer.INTEGER() );
			addColumn( "Ролей", 90, 90, 90, "roleCount", true, DecimalTableCellRenderer.INTEGER() );
		}
	};

	public PermissionKitPanel( RoleService roleService )
	{
		this.roleService = roleService;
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
		new BGActionRefresh( e -> tableModel.setData( roleService.getPermissionKitItems() ) );
		new BGActionNew( e -> new KitEditor( "Новый набор", new PermissionKit() ).open() );
		new BGActionEdit( e -> tableModel.optSelectedRow().ifPresentOrElse( k -> new KitEditor( "Набор", new PermissionKit().setId( k.getId() ) ).open(),
			() -> ClientUtils.showMessageDialog( "Выберите набор" ) ) );
		new BGActionDelete( e -> {
			PermissionKitItem kit = tableModel.getSelectedRow();
			if( kit != null && ClientUtils.confirmDelete( kit.getTitle() ) )
			{
				roleService.deletePermissionKit( kit.getId() );
				performAction( "refresh" );
			}
		} );
	}

	class KitEditor
		extends BGEditorDialog<PermissionKit>
	{
		private final BGTextField title = new BGTextField( 40 );
		private final BGTextField description = new BGTextField( 40 );

		KitEditor( String dialogTitle, PermissionKit kit )
		{
			super( dialogTitle, kit );
		}

		@Override
		public void doDialogPanel()
		{
			addFieldV( "Название:", title );
			addFieldV( "Описание:", description );
			if( data.getId() > 0 )
			{
				tryCall( () -> data = roleService.getByKitId( data.getId() ) );
			}
			title.setText( data.getTitle() );
			description.setText( data.getDescription() );
		}

		@Override
		public boolean doApply()
			throws Exception
		{
			data.setTitle( title.getText() );
			data.setDescription( description.getText() );
			roleService.updatePermissionKit( data );
			performAction( "refresh" );
			return true;
		}
	}
}
