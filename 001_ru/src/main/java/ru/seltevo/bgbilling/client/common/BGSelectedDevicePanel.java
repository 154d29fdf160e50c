/*
 * Lets the user pick devices for a module and shows the picked ones in a list panel. The button
 * built in jbInit opens the device selection dialog and copies its result into the list.
 * setSelectedDeviceItem rebuilds the list from a string of ids by fetching each device from the
 * voice or inet service. getSelectedDeviceItem reads the ids back from that panel, so jbInit must
 * run first.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;

import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetDevice;
import ru.seltevo.bgbilling.modules.inet.common.service.InetDeviceService;
import ru.seltevo.bgbilling.modules.voice.common.service.VoiceDeviceService;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.systems.inventory.resource.client.device.DeviceSelectDialog;
import ru.seltevo.oss.systems.inventory.resource.common.bean.Device;

public class BGSelectedDevicePanel extends BGUPanel
{
	private BGControlPanelListSelect selectedDeviceListPanel;
	private String description;
	private DefaultListModel<BGUListItem> deviceListModel;

	/**
	 * Tells the dialog whether to offer voice or inet devices. Only the constructor that takes a
	 * flag sets it.
	 */
	private boolean isVoice = false;
	int moduleId;

	public BGSelectedDevicePanel(String description, int moduleId)
	{
		this.description = description;
		this.moduleId = moduleId;
	}

	public BGSelectedDevicePanel(int moduleId, boolean voice)
	{
		this.moduleId = moduleId;
		isVoice = voice;
	}

	public BGSelectedDevicePanel(int moduleId)
	{
		this.moduleId = moduleId;
	}

	@Override
	protected void jbInit()
		throws Exception
	{
		selectedDeviceListPanel = new BGControlPanelListSelect();

		// The border is added only for a non-empty description, so panels built without one have
		// no border.
		if(description != null && description.length() > 0)
			setBorder(new BGTitleBorder(" " + description + " "));

		JButton selectDevicesButton = new JButton("Выбрать устройства");
		selectDevicesButton.addActionListener(e -> {
			// The dialog's model replaces the old one. Its items are copied into a plain List
			// because that is what setData takes.
			deviceListModel= DeviceSelectDialog.showDeviceDialog(moduleId, isVoice);
			List<BGUListItem> l = new ArrayList<BGUListItem>();
			for(int i=0; i<deviceListModel.size(); i++)
			{
				l.add(deviceListModel.get(i));
			}
			selectedDeviceListPanel.getList().setData(l);
		});

		setLayout(new GridBagLayout());

		add(selectDevicesButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		add(selectedDeviceListPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	}

	public List<Integer> getSelectedDeviceItem()
	{
		return selectedDeviceListPanel.getListIds();
	}

	public void setSelectedDeviceItem(String values, int moduleId, boolean isVoice) throws Exception
	{
		// This uses the method's moduleId and isVoice parameters, not the fields, so it can target
		// a different module than the dialog does.
		ClientContext ctx = new ClientContext("kernel", 0, moduleId, null);
		List<Device<?, ?>> ret = new ArrayList<Device<?, ?>>();
		if(isVoice)
		{
			VoiceDeviceService voiceService = ctx.getPort(VoiceDeviceService.class, moduleId);
			// Every id must parse as an int: a non-numeric one throws NumberFormatException out of
			// the method. Devices that come back null are skipped.
			for(String id: Utils.toList(values))
			{
				Device<?, ?> d = voiceService.deviceGet(Integer.parseInt(id));
				if(d != null)
					ret.add(d);
			}
		}
		else
		{
			InetDeviceService inetService = ctx.getPort(InetDeviceService.class, moduleId);
			for(String id: Utils.toList(values))
			{
				InetDevice d = inetService.inetDeviceGet(Integer.parseInt(id));
				if(d != null)
					ret.add(d);
			}
		}

		selectedDeviceListPanel.getList().setData(
			ret.stream()
				.map(d -> new BGUListItem(d.getId(), d.getTitle(), true))
				.toList());
		selectedDeviceListPanel.setListValues(values);
	}
}
