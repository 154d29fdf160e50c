/*
 * Lists the web-service call actions of the kernel component in an admin table and edits them in a
 * dialog. Rows come from RoleService.actionExpressionDataList for component "kernel". Editing
 * opens ExpressionEditor on the chosen row, or on a new bean bound to that component. The editor
 * saves through actionExpressionDataUpdate and then requests the "refresh" action. Deletion goes
 * straight to actionExpressionDataDelete by id.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import java.util.List;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.field.BGTextField;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionExpressionData;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;

/**
 * Расширенные действия ядра: действие - вызов операции веб-сервиса с выражением.
 */
public class BGSActionExpressionPanel
	extends AdminTablePanel<ActionExpressionData>
{
	/**
	 * Component id for every expression listed and created here. items filters by it and new beans
	 * get it, so both uses must keep the same value.
	 */
	private static final String COMPONENT = "kernel";

	public BGSActionExpressionPanel()
	{
		super( "Выберите действие", ActionExpressionData::getTitle );
	}

	private RoleService roleService()
	{
		// Looked up on each call rather than kept in a field.
		return getWebService( RoleService.class, 0 );
	}

	@Override
	protected void initColumns( Columns columns )
	{
		super.initColumns( columns );
		columns.add( "Сервис", 200, 300, "serviceName", HorizontalAlignmentTableCellRenderer.LEFT() );
		columns.add( "Операция", 150, 200, "serviceOperation", HorizontalAlignmentTableCellRenderer.LEFT() );
	}

	@Override
	protected List<ActionExpressionData> items()
		throws Exception
	{
		// A null action id list makes the server skip the service id filter, so every expression
		// of the component is listed.
		return roleService().actionExpressionDataList( COMPONENT, null );
	}

	@Override
	protected void edit( ActionExpressionData data )
	{
		// A null row means creation. The new bean carries the component id, so once saved it falls
		// within this panel's list.
		new ExpressionEditor( data != null ? "Действие" : "Новое действие", data != null ? data : new ActionExpressionData().setComponentId( COMPONENT ) ).open();
	}

	@Override
	protected void delete( ActionExpressionData data )
		throws Exception
	{
		roleService().actionExpressionDataDelete( data.getId() );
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
			// Only title, service name, operation and expression are edited; the service id and
			// component id are sent back as the bean holds them.
			data.setServiceName( serviceName.getText() ).setServiceOperation( serviceOperation.getText() ).setServiceExpression( serviceExpression.getText() );
			// The server inserts when the id is not positive and updates the row otherwise.
			roleService().actionExpressionDataUpdate( data );
			performAction( "refresh" );
			return true;
		}
	}
}
