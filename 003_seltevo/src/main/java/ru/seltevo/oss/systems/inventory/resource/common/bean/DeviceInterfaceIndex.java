/*
 * Records an index number for one port of a device over the time span from timeFrom to timeTo, as
 * a Resource with a GUI title. Setters return this for chaining, and the getters are marked for
 * JAXB as attributes.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.GuiTitlable;
import ru.seltevo.common.model.Id;

public class DeviceInterfaceIndex extends Id implements Resource, GuiTitlable {

	private int deviceId;
	private int port;
	private Date timeFrom;
	private Date timeTo;
	private int index;
	
	@Override
	public DeviceInterfaceIndex setId(int id) {
		super.setId(id);
		return this;
	}

	@XmlAttribute
	public int getDeviceId() {
		return deviceId;
	}

	public DeviceInterfaceIndex setDeviceId(int deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	@XmlAttribute
	public int getPort() {
		return port;
	}

	public DeviceInterfaceIndex setPort(int port) {
		this.port = port;
		return this;
	}

	@XmlAttribute
	public Date getTimeFrom() {
		return timeFrom;
	}

	public DeviceInterfaceIndex setTimeFrom(Date timeFrom) {
		this.timeFrom = timeFrom;
		return this;
	}

	@XmlAttribute
	public Date getTimeTo() {
		return timeTo;
	}

	public DeviceInterfaceIndex setTimeTo(Date timeTo) {
		this.timeTo = timeTo;
		return this;
	}

	@XmlAttribute
	public int getIndex() {
		return index;
	}

	public DeviceInterfaceIndex setIndex(int index) {
		this.index = index;
		return this;
	}

	/**
	 * Falls back to toString, which this class doesn't override, so the title comes from Id or
	 * Object.
	 */
	@Override
	public String getGuiTitle() {
		return toString();
	}

}
