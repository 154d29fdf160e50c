/*
 * Form listing the subscriptions of one IP resource in a table. In jbInit it registers an
 * ipResourceSubscription action on the enclosing BGUPanel. When that action fires from a popup
 * menu over a resource table, open takes the selected resource from that table, loads its
 * subscriptions through ResourceService into the model and opens the form. The cancel action
 * closes it again.
 */
package ru.seltevo.oss.systems.inventory.resource.client;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.inet.IpAddress;
import ru.seltevo.common.model.Page;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResource;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResourceSubscription;
import ru.seltevo.oss.systems.inventory.resource.common.service.ResourceService;

/**
 * Форма редактора ресурсов: подписки на IP-ресурс. Открывается действием ipResourceSubscription
 * панели, в которой лежит редактор (меню таблицы ресурсов), для ресурса, выбранного в этой таблице;
 * "Закрыть" возвращает к таблице.
 */
public class IPResourceSubcriptionPanel
	extends BGUPanel
{
	private final BGTableModel<IpResourceSubscription> model = new BGTableModel<>( IPResourceSubcriptionPanel.class.getName() )
	{
		@Override
		protected void initColumns()
		{
			addColumnId();
			// Columns 1 and 2 have no identifier, so their values come only from the getValue
			// override below.
			addColumn( "Адреса", 200, 300, 400, null, true, null );
			addColumn( "Период", 150, 180, 200, null, true, null );
			// Read by reflection through getSubscriberTitle on the subscription.
			addColumn( "Подписчик", 100, 300, -1, "subscriberTitle", true, null );
		}

		@Override
		public Object getValue( IpResourceSubscription val, int column )
			throws Exception
		{
			switch( column )
			{
				case 1:
					// Shows the range as the first and last address joined by a hyphen.
					return IpAddress.toString( val.getAddressFrom() ) + "-" + IpAddress.toString( val.getAddressTo() );
				case 2:
					return TimeUtils.formatPeriod( val.getDateFrom(), val.getDateTo() );
			}
			// The ID and subscriber columns fall back to the base model's property lookup.
			return super.getValue( val, column );
		}
	};

	public IPResourceSubcriptionPanel()
	{
		super( new BorderLayout() );
		setName( "subscription" );
	}

	@Override
	protected void initActions()
	{
		new BGDefaultAction( this, "cancel", "Закрыть", e -> performActionClose() );
	}

	@Override
	protected void jbInit()
	{
		add( new JScrollPane( new BGUTable( model ) ), BorderLayout.CENTER );
		add( new BGButton( getActionMap().get( "cancel" ) ), BorderLayout.SOUTH );

		// This ancestor lookup needs the form to already be inside a BGUPanel when jbInit runs.
		BGUPanel panel = (BGUPanel)SwingUtilities.getAncestorOfClass( BGUPanel.class, this );
		panel.new BGDefaultAction( panel, "ipResourceSubscription", "Подписки на ресурс", this::open );
	}

	/**
	 * e - от пункта меню таблицы ресурсов: ресурс - выбранная строка этой таблицы.
	 */
	private void open( ActionEvent e )
		throws Exception
	{
		// The event source is the menu item, and its parent popup's invoker is the table the menu
		// was opened on, so the action works only when triggered from a table popup.
		JTable table = (JTable)((JPopupMenu)((JComponent)e.getSource()).getParent()).getInvoker();
		// The selected row is taken from that table's own model and must be an IpResource.
		IpResource resource = (IpResource)((BGTableModel<?>)table.getModel()).getSelectedRow();
		if( resource != null )
		{
			// Data is loaded before performActionOpen so the form opens showing this resource's
			// subscriptions; with no selection nothing happens.
			model.setData( getContext().getPort( ResourceService.class ).ipSubscriptionList( resource.getId(), null, null, new Page() ).getList() );
			performActionOpen();
		}
	}
}
