/*
 * Shows requests for actions and service operations that are not registered, in a four-column
 * table, and deletes the selected ones. Refresh first asks the server to drop records whose
 * actions are now registered, then loads the list. Delete builds one text code per selected
 * record, sends the codes to clearUnregRequestRecordList and refreshes.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JScrollPane;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UnregRequestRecord;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.Page;

/**
 * Мониторинг: запросы к действиям и операциям, которых нет в справочнике действий; удаление
 * убирает выбранные записи.
 */
public class UserRightMonitotingPanel
	extends BGUPanel
{
	private final BGTableModel<UnregRequestRecord> tableModel = new BGTableModel<UnregRequestRecord>( UserRightMonitotingPanel.class.getName() )
	{
		@Override
		protected void initColumns()
		{
			addColumn( "Модуль", 90, 90, 120, "moduleId", true, HorizontalAlignmentTableCellRenderer.LEFT() );
			addColumn( "Действие", -1, -1, -1, "action", true, HorizontalAlignmentTableCellRenderer.LEFT() );
			addColumn( "Сервис", -1, -1, -1, "service", true, HorizontalAlignmentTableCellRenderer.LEFT() );
			addColumn( "Операция", 150, 150, 200, "operation", true, HorizontalAlignmentTableCellRenderer.LEFT() );
		}
	};

	private RoleService roleService()
	{
		// Looked up on each call rather than kept in a field.
		return getWebService( RoleService.class, 0 );
	}

	@Override
	protected void jbInit()
		throws Exception
	{
		setLayout( new GridBagLayout() );
		add( new JScrollPane( new BGUTable( tableModel ) ), new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 3, 3, 3, 3 ), 0, 0 ) );
	}

	@Override
	protected void initActions()
	{
		new BGActionRefresh( e -> {
			// Running the recheck before the search keeps records for actions added to the
			// directory since the last view out of the table.
			roleService().recheckUnregRequestRecordList();
			// Only the records of the single page requested as Page(1, 1000) are shown.
			tableModel.setData( roleService().searchUnregRequestRecordList( new Page( 1, 1000 ) ).getList() );
		} );
		new BGActionDelete( e -> {
			List<UnregRequestRecord> records = tableModel.getSelectedRows();
			// An empty selection does nothing and asks no confirmation.
			if( !records.isEmpty() && ClientUtils.confirmDelete( records.size() + " записей", false ) )
			{
				// The codes match the server's split by prefix: with a service,
				// "service_<service>_<operation>", so service S and operation op give
				// "service_S_op"; without one, "action_<module>_<action>", so module 2 and action
				// a give "action_2_a".
				roleService().clearUnregRequestRecordList( records.stream()
					.map( r -> r.getService() != null ? "service_" + r.getService() + "_" + r.getOperation() : "action_" + r.getModuleId() + "_" + r.getAction() )
					.toList() );
				performAction( "refresh" );
			}
		} );
	}
}
