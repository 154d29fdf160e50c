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
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;

/**
 * Роли пользователей.
 */
public class RolePanel
	extends BGUPanel
{
	private final RoleService roleService;
	private final BGTableModel<Role> tableModel = new BGTableModel<Role>( RolePanel.class.getName() )
	{
		@Override
		protected void initColumns()
		{
			addColumnId();
			addColumn( "Название", -1, -1, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT() );
		}
	};

	public RolePanel( RoleService roleService )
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
		new BGActionRefresh( e -> tableModel.setData( roleService.getRoles() ) );
		new BGActionNew( e -> new RoleEditor( "Новая роль", new Role() ).open() );
		new BGActionEdit( e -> tableModel.optSelectedRow().ifPresentOrElse( r -> new RoleEditor( "Роль", r ).open(),
			() -> ClientUtils.showMessageDialog( "Выберите роль" ) ) );
		new BGActionDelete( e -> {
			Role role = tableModel.getSelectedRow();
			if( role != null && ClientUtils.confirmDelete( role.getTitle() ) )
			{
				roleService.deleteRoleById( role.getId() );
				performAction( "refresh" );
			}
		} );
	}

	class RoleEditor
		extends BGEditorDialog<Role>
	{
		private final BGTextField title = new BGTextField( 40 );

		RoleEditor( String dialogTitle, Role role )
		{
			super( dialogTitle, role );
		}

		@Override
		public void doDialogPanel()
		{
			addFieldV( "Название:", title );
			title.setText( data.getTitle() );
		}

		@Override
		public boolean doApply()
			throws Exception
		{
			data.setTitle( title.getText() );
			roleService.updateRole( data );
			performAction( "refresh" );
			return true;
		}
	}
}
