/*
 * Versioned configuration text for a device type, recording who changed it and when.
 * getConfigParameterMap parses the raw text into a Preferences map using "\n" as the separator and
 * caches the result. setConfig clears the cache, so the next read reparses the new text. Setters
 * return this for chaining, except setUserTitle.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlTransient;

import java.util.Date;

import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.model.IdTitle;

/**
 * Версия конфигурации для типа устройства
 */
public class DeviceTypeConfig
		extends IdTitle {
	private int deviceTypeId;
	private String config;
	/**
	 * Lazily built parse of config. It is transient so Java serialization skips it, and volatile
	 * so a map built by one thread is visible to others. There is no lock, so concurrent first
	 * calls may each build a map.
	 */
	private transient volatile ParameterMap configParameterMap;
	private Date modifyTime;
	private int userId;
	private String userTitle;

	/**
	 * Идентификатор типа устройства
	 */
	@XmlAttribute
	public int getDeviceTypeId() {
		return deviceTypeId;
	}

	public DeviceTypeConfig setDeviceTypeId(int deviceTypeId) {
		this.deviceTypeId = deviceTypeId;

		return this;
	}

	/**
	 * Конфигурация для типа устройства
	 */
	public String getConfig() {
		return config;
	}

	public DeviceTypeConfig setConfig(String config) {
		// Drops the cached map so getConfigParameterMap cannot return a parse of the old text
		// after config changes.
		this.configParameterMap = null;
		this.config = config;

		return this;
	}

	/**
	 * Kept out of XML because it is derived from config and can be rebuilt on demand.
	 */
	@XmlTransient
	public ParameterMap getConfigParameterMap() {
		// Built only on first use after construction or after setConfig. The map is built from
		// config as it stands, null included.
		if (configParameterMap == null) {
			configParameterMap = new Preferences(config, "\n");
		}
		return configParameterMap;
	}

	/**
	 * Время изменения
	 */
	@XmlAttribute
	public Date getModifyTime() {
		return modifyTime;
	}

	public DeviceTypeConfig setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;

		return this;
	}

	/**
	 * Идентификатор пользователя
	 */
	@XmlAttribute
	public int getUserId() {
		return userId;
	}

	public DeviceTypeConfig setUserId(int userId) {
		this.userId = userId;

		return this;
	}

	/**
	 * Наименование пользователя
	 */
	@XmlAttribute
	public String getUserTitle() {
		return userTitle;
	}

	/**
	 * Returns void, unlike the other setters, so it cannot be used in a call chain.
	 */
	public void setUserTitle(String userTitle) {
		this.userTitle = userTitle;
	}

	/**
	 * Covariant override so chained calls keep the DeviceTypeConfig type.
	 */
	@Override
	public DeviceTypeConfig setId(int id) {
		super.setId(id);

		return this;
	}

	@Override
	public DeviceTypeConfig setTitle(String title) {
		super.setTitle(title);

		return this;
	}
}
