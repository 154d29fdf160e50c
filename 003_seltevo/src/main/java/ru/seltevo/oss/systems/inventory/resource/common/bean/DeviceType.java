/*
 * Abstract device-type bean that holds the names of three handler classes, the management and
 * service-activation type codes, a default spec id, the active config id, config and comment text,
 * and a source flag. Each setter stores its argument as given and returns this, so calls can be
 * chained. Values are only checked by code outside this class. The getters marked @XmlAttribute
 * expose these values as XML attributes when the bean is marshalled with JAXB.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.oss.kernel.entity.common.bean.Entity;

/**
 * Тип обрудования
 */
public abstract class DeviceType extends Entity {

	/**
	 * Codes for managmentType: 0, 1, 2, 3 and 1000. setManagmentType does not check that a value
	 * is one of them, so a type can hold any int.
	 */
	public static int MGMT_TYPE_OTHER = 0;
	public static int MGMT_TYPE_SNMP = 1;
	public static int MGMT_TYPE_TELNET = 2;
	public static int MGMT_TYPE_SSH = 3;
	public static int MGMT_TYPE_BGRADIUS = 1000;

	private String saHandlerClass;
	private String protocolHandlerClass;
	private String deviceManagerClass;
	private int serviceActivationType;
	private int managmentType;
	private int deviceEntitySpecId;
	private int activeConfigId;
	/**
	 * config and comment start as empty strings, so their getters return "" rather than null
	 * unless a setter is given null.
	 */
	private String config = "";
	private String comment = "";
	/**
	 * A new type is not a source type until setSource(true) is called.
	 */
	private boolean source = false;

	/**
	 * Идентификатор активной на данный конфигурации устройства
	 */
	@XmlAttribute
	public int getActiveConfigId() {
		return activeConfigId;
	}

	public String getComment() {
		return comment;
	}

	public String getConfig() {
		return config;
	}

	/**
	 * Идентификатор спецификации СПО по умолчанию
	 */
	@XmlAttribute
	public int getDeviceEntitySpecId() {
		return deviceEntitySpecId;
	}

	/**
	 * Класс языка управления
	 */
	@XmlAttribute
	public String getDeviceManagerClass() {
		return deviceManagerClass;
	}

	/**
	 * Тип управления, одна из констант MGMT_TYPE_*
	 */
	@XmlAttribute
	public int getManagmentType() {
		return managmentType;
	}

	/**
	 * Класс протокола
	 */
	@XmlAttribute
	public String getProtocolHandlerClass() {
		return protocolHandlerClass;
	}

	/**
	 * Класс обработчика активации услуг
	 */
	@XmlAttribute
	public String getSaHandlerClass() {
		return saHandlerClass;
	}

	/**
	 * Тип скрипта для активации услуги
	 */
	@XmlAttribute
	public int getServiceActivationType() {
		return serviceActivationType;
	}

	/**
	 * Флаг ресурсного типа
	 */
	@XmlAttribute
	public boolean isSource() {
		return source;
	}

	/**
	 * The argument is stored as activeConfigId under a different parameter name. No check is made
	 * that such a config exists.
	 */
	public DeviceType setActiveConfigId(int deviceTypeConfigId) {
		this.activeConfigId = deviceTypeConfigId;

		return this;
	}

	public DeviceType setComment(String comment) {
		this.comment = comment;

		return this;
	}

	public DeviceType setConfig(String config) {
		this.config = config;

		return this;
	}

	public DeviceType setDeviceEntitySpecId(int deviceEntitySpecId) {
		this.deviceEntitySpecId = deviceEntitySpecId;

		return this;
	}

	public DeviceType setDeviceManagerClass(String deviceManagerClass) {
		this.deviceManagerClass = deviceManagerClass;

		return this;
	}

	/**
	 * Stored without validation against the MGMT_TYPE_* codes.
	 */
	public DeviceType setManagmentType(int managmentType) {
		this.managmentType = managmentType;

		return this;
	}

	public DeviceType setProtocolHandlerClass(String protocolHandlerClass) {
		this.protocolHandlerClass = protocolHandlerClass;

		return this;
	}

	public DeviceType setSaHandlerClass(String saHandlerClass) {
		this.saHandlerClass = saHandlerClass;

		return this;
	}

	public DeviceType setServiceActivationType(int serviceActivationType) {
		this.serviceActivationType = serviceActivationType;

		return this;
	}

	public DeviceType setSource(boolean source) {
		this.source = source;

		return this;
	}
}
