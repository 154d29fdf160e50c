/*
 * The Swing panel for Inet device types, built on the generic DeviceTypePanel. It supplies
 * parameter labels, the device type class and factory, and a DeviceService whose calls are
 * forwarded by reflection to the InetDeviceService port. jbInit builds a BGEditor that holds two
 * forms: a table panel with a toolbar, and a single-tab edit form. The toolbar takes its new, edit
 * and delete actions from the form and refresh from this panel.
 */
package ru.seltevo.bgbilling.modules.inet.client;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGEditor;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetDevice;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetDeviceType;
import ru.seltevo.bgbilling.modules.inet.common.service.InetDeviceService;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.oss.systems.inventory.resource.client.device.type.DeviceTypePanel;
import ru.seltevo.oss.systems.inventory.resource.common.dm.DeviceManager;
import ru.seltevo.oss.systems.inventory.resource.common.dm.DeviceManagerAdapter;
import ru.seltevo.oss.systems.inventory.resource.common.service.DeviceService;

/**
 * Типы устройств модуля Inet: экран меню, открывается в контексте модуля.
 */
public class InetDeviceTypePanel
	extends DeviceTypePanel<InetDevice, InetDeviceType>
{
	public InetDeviceTypePanel()
	{
		// The context is taken from ClientContext.get() when the panel is constructed.
		super( ClientContext.get() );
	}

	@Override
	protected Map<String, String> getParams()
	{
		// Map.of returns an immutable map and rejects duplicate keys and null values.
		return Map.of( "dm.iface", DeviceManager.class.getName(), "dm.super", DeviceManagerAdapter.class.getName(),
			"om.title", "Обработчик активации сервисов", "protocol.handler.title", "Обработчик протокола", "is.source", "Ресурсный тип" );
	}

	@Override
	protected void jbInit()
	{
		DeviceTypeForm form = new DeviceTypeForm()
		{
			@Override
			protected void jbInit()
			{
				// Only the main tab is added. panels and pane are fields declared in the base form
				// class and are assigned here.
				panels = List.of( new DeviceTypeFormMain() );
				pane = new JTabbedPane();
				pane.add( "Тип устройства", panels.get( 0 ) );

				JButton cancel = new JButton( "Отмена" );
				cancel.addActionListener( e -> performActionClose() );
				JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
				// OK reuses the form's own "ok" action. Cancel calls performActionClose, which
				// returns the editor to its main form and leaves edit mode.
				buttons.add( new BGButton( getActionMap().get( "ok" ) ) );
				buttons.add( cancel );

				add( pane, BorderLayout.CENTER );
				add( buttons, BorderLayout.SOUTH );
			}
		};

		BGDialogToolBar toolBar = new BGDialogToolBar();
		// The action names passed here must exist in the action map of form or of this panel
		// respectively.
		BGSwingUtilites.buildToolBar( toolBar, form, "new", "edit", "delete" );
		BGSwingUtilites.buildToolBar( toolBar, this, "refresh" );
		toolBar.compact();

		BGUTable table = new BGUTable( model );
		BGSwingUtilites.handleEdit( table, form );

		JPanel panel = new JPanel( new BorderLayout() );
		panel.setName( "table" );
		panel.add( toolBar, BorderLayout.NORTH );
		panel.add( new JScrollPane( table ), BorderLayout.CENTER );

		// "table" is the same name that was set on the table panel just above.
		editor = new BGEditor( "table" );
		editor.addForm( panel );
		editor.addForm( form );
		add( editor, BorderLayout.CENTER );
	}

	@Override
	protected Class<InetDeviceType> getDeviceTypeClass()
	{
		return InetDeviceType.class;
	}

	/**
	 * Порт InetDeviceService под видом DeviceService: методы порта вызываются по имени метода.
	 */
	@Override
	@SuppressWarnings( "unchecked" )
	protected DeviceService<InetDevice, InetDeviceType> getWs()
	{
		InetDeviceService port = getContext().getPort( InetDeviceService.class );
		// Calls are matched by method name only. The first public InetDeviceService method with
		// that name is invoked with the original arguments, so overloads are not told apart. A
		// name the port lacks throws UnsupportedOperationException. A new proxy is built on every
		// call to getWs.
		return (DeviceService<InetDevice, InetDeviceType>)Proxy.newProxyInstance( getClass().getClassLoader(), new Class<?>[] { DeviceService.class }, ( proxy, method, args ) -> {
			for( Method portMethod : InetDeviceService.class.getMethods() )
			{
				if( portMethod.getName().equals( method.getName() ) )
				{
					try
					{
						return portMethod.invoke( port, args );
					}
					catch( InvocationTargetException ex )
					{
						// Rethrowing the cause gives the caller the port's own exception rather
						// than the reflection wrapper.
						throw ex.getCause();
					}
				}
			}
			throw new UnsupportedOperationException( method.getName() );
		} );
	}

	@Override
	protected InetDeviceType newDeviceType()
	{
		return new InetDeviceType();
	}
}
