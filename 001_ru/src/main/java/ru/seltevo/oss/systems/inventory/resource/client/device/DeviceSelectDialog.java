/*
 * Loads the device tree of an Inet or Voice module from the server, flattens it into a list of
 * items and shows them in a modal dialog that allows selecting several at once. showDeviceDialog
 * fetches the tree root through the service port chosen by isVoice, and addDevices walks the tree
 * depth-first. The dialog's OK button then copies the selected items into result, which the static
 * method returns once the modal dialog closes. If the fetch fails, an error is shown and the
 * dialog still opens, with an empty list.
 */
package ru.seltevo.oss.systems.inventory.resource.client.device;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.bgbilling.modules.inet.common.service.InetDeviceService;
import ru.seltevo.bgbilling.modules.voice.common.service.VoiceDeviceService;
import ru.seltevo.oss.systems.inventory.resource.common.bean.Device;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceTreeFilter;

/**
 * Выбор устройств модуля (Inet или Voice) из дерева устройств: список всех устройств дерева,
 * выбранные уходят в результат.
 */
public class DeviceSelectDialog
	extends JDialog
{
	/**
	 * Only the OK button fills this. It stays empty on Cancel or when the window is closed, so
	 * callers get no selection in those cases.
	 */
	private final DefaultListModel<BGUListItem> result = new DefaultListModel<>();

	private DeviceSelectDialog( List<BGUListItem> devices )
	{
		// The dialog is modal and has no owner frame, so setVisible in showDeviceDialog blocks
		// until dispose is called.
		super( (java.awt.Frame)null, "Выбор устройств", true );

		JList<BGUListItem> list = new JList<>( devices.toArray( new BGUListItem[0] ) );
		list.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );

		JButton ok = new JButton( "OK" );
		ok.addActionListener( e -> {
			// Items are added in list order, not in the order they were clicked.
			list.getSelectedValuesList().forEach( result::addElement );
			dispose();
		} );
		JButton cancel = new JButton( "Отмена" );
		cancel.addActionListener( e -> dispose() );

		JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		buttons.add( ok );
		buttons.add( cancel );

		getContentPane().add( new JScrollPane( list ), BorderLayout.CENTER );
		getContentPane().add( buttons, BorderLayout.SOUTH );
		setSize( 400, 500 );
		setLocationRelativeTo( null );
	}

	/**
	 * Показывает диалог и возвращает выбранные устройства (пустой список, если выбор отменён).
	 */
	public static DefaultListModel<BGUListItem> showDeviceDialog( int moduleId, boolean isVoice )
	{
		List<BGUListItem> devices = new ArrayList<>();
		try
		{
			ClientContext ctx = new ClientContext( "kernel", moduleId, 0, null );
			Device<?, ?> root = isVoice
				? ctx.getPort( VoiceDeviceService.class, moduleId ).deviceRoot( new DeviceTreeFilter() )
				: ctx.getPort( InetDeviceService.class, moduleId ).deviceRoot( new DeviceTreeFilter() );
			// The list keeps the tree's pre-order: each parent comes before its children.
			addDevices( devices, root );
		}
		catch( Exception ex )
		{
			ClientUtils.showErrorMessageDialog( ex );
		}

		DeviceSelectDialog dialog = new DeviceSelectDialog( devices );
		dialog.setVisible( true );
		// This is read after setVisible returns, which for a modal dialog means after the dialog
		// was disposed.
		return dialog.result;
	}

	/**
	 * Устройства дерева ниже node (сам корень дерева без кода не входит).
	 */
	private static void addDevices( List<BGUListItem> devices, Device<?, ?> node )
	{
		if( node == null )
		{
			return;
		}
		// Nodes with an id of 0 or below are left out, but their children are still visited. For
		// example, a root with id 0 and children 5 and 7 yields items 5 and 7.
		if( node.getId() > 0 )
		{
			devices.add( new BGUListItem( node.getId(), node.getTitle(), true ) );
		}
		if( node.getChildren() != null )
		{
			for( Device<?, ?> child : node.getChildren() )
			{
				addDevices( devices, child );
			}
		}
	}
}
