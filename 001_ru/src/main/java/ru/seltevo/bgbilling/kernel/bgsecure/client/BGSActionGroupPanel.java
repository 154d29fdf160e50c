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
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSActionGroup;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;

/**
 * Группы действий: набор прав может ссылаться на группу вместо отдельных действий.
 */
public class BGSActionGroupPanel
	extends BGUPanel
{
	private final RoleService roleService;
	private final BGTableModel<BGSActionGroup> tableModel = new BGTableModel<BGSActionGroup>( BGSActionGroupPanel.class.getName() )
	{
		@Override
		protected void initColumns()
		{
			addColumnId();
			addColumn( "Название", -1, -1, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT() );
		}
	};

	public BGSActionGroupPanel( RoleService roleService )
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
		new BGActionRefresh( e -> tableModel.setData( roleService.getBGSActionGroups() ) );
		new BGActionNew( e -> new GroupEditor( "Новая группа", new BGSActionGroup() ).open() );
		new BGActionEdit( e -> tableModel.optSelectedRow().ifPresentOrElse( g -> new GroupEditor( "Группа действий", g ).open(),
			() -> ClientUtils.showMessageDialog( "Выберите группу" ) ) );
		new BGActionDelete( e -> {
			BGSActionGroup group = tableModel.getSelectedRow();
			if( group != null && ClientUtils.confirmDelete( group.getTitle() ) )
			{
				roleService.deleteBGSActionGroup( group );
				performAction( "refresh" );
			}
		} );
	}

	class GroupEditor
		extends BGEditorDialog<BGSActionGroup>
	{
		private final BGTextField title = new BGTextField( 40 );

		GroupEditor( String dialogTitle, BGSActionGroup group )
		{
			super( dialogTitle, group );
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
			roleService.updateBGSActionGroup( data );
			performAction( "refresh" );
			return true;
		}
	}
}
