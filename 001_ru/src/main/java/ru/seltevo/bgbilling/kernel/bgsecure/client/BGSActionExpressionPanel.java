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
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionExpressionData;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;

/**
 * Расширенные действия ядра: действие - вызов операции веб-сервиса с выражением.
 */
public class BGSActionExpressionPanel
	extends BGUPanel
{
	private static final String COMPONENT = "kernel";

	private final BGTableModel<ActionExpressionData> tableModel = new BGTableModel<ActionExpressionData>( BGSActionExpressionPanel.class.getName() )
	{
		@Override
		protected void initColumns()
		{
			addColumnId();
			addColumn( "Название", -1, -1, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT() );
			addColumn( "Сервис", 200, 200, 300, "serviceName", true, HorizontalAlignmentTableCellRenderer.LEFT() );
			addColumn( "Операция", 150, 150, 200, "serviceOperation", true, HorizontalAlignmentTableCellRenderer.LEFT() );
		}
	};

	private RoleService roleService()
	{
		return getWebService( RoleService.class, 0 );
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
		new BGActionRefresh( e -> tableModel.setData( roleService().actionExpressionDataList( COMPONENT, null ) ) );
		new BGActionNew( e -> new ExpressionEditor( "Новое действие", new ActionExpressionData().setComponentId( COMPONENT ) ).open() );
		new BGActionEdit( e -> tableModel.optSelectedRow().ifPresentOrElse( a -> new ExpressionEditor( "Действие", a ).open(),
			() -> ClientUtils.showMessageDialog( "Выберите действие" ) ) );
		new BGActionDelete( e -> {
			ActionExpressionData data = tableModel.getSelectedRow();
			if( data != null && ClientUtils.confirmDelete( data.getTitle() ) )
			{
				roleService().actionExpressionDataDelete( data.getId() );
				performAction( "refresh" );
			}
		} );
	}

	class ExpressionEditor
		extends BGEditorDialog<ActionExpressionData>
	{
		private final BGTextField title = new BGTextField( 40 );
		private final BGTextField serviceName = new BGTextField( 40 );
		private final BGTextField serviceOperation = new BGTextField( 40 );
		private final BGTextField serviceExpression = new BGTextField( 40 );

		ExpressionEditor( String dialogTitle, ActionExpressionData data )
		{
			super( dialogTitle, data );
		}

		@Override
		public void doDialogPanel()
		{
			addFieldV( "Название:", title );
			addFieldV( "Сервис:", serviceName );
			addFieldV( "Операция:", serviceOperation );
			addFieldV( "Выражение:", serviceExpression );
			title.setText( data.getTitle() );
			serviceName.setText( data.getServiceName() );
			serviceOperation.setText( data.getServiceOperation() );
			serviceExpression.setText( data.getServiceExpression() );
		}

		@Override
		public boolean doApply()
			throws Exception
		{
			data.setTitle( title.getText() );
			data.setServiceName( serviceName.getText() ).setServiceOperation( serviceOperation.getText() ).setServiceExpression( serviceExpression.getText() );
			roleService().actionExpressionDataUpdate( data );
			performAction( "refresh" );
			return true;
		}
	}
}
