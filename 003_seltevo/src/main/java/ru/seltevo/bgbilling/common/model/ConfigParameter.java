/*
 * Holds one handler configuration parameter for JAXB transfer: key, configured value, default
 * value and handler class name as XML attributes, plus a description. Each setter returns this, so
 * a parameter can be built in one chain, e.g. new ConfigParameter("k", "d").setValue("v").
 */
package ru.seltevo.bgbilling.common.model;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Параметр конфигурации обработчика (строка "key=value" в конфигурации): ключ, значение из
 * конфигурации (null - не задано), значение по умолчанию, имя класса-обработчика и описание.
 */
@XmlType(name = "configParameter")
public class ConfigParameter {
	private String key;
	/**
	 * Stays null until setValue runs, and both constructors leave it unset. getValue returns it
	 * raw and never falls back to defaultValue.
	 */
	private String value;
	private String defaultValue;
	private String handlerName;
	private String text;

	public ConfigParameter() {
	}

	/**
	 * Sets only key and default value. Value, handler name and text stay null until their setters
	 * are called.
	 */
	public ConfigParameter(String key, String defaultValue) {
		this.key = key;
		this.defaultValue = defaultValue;
	}

	@XmlAttribute
	public String getKey() {
		return key;
	}

	public ConfigParameter setKey(String key) {
		this.key = key;
		return this;
	}

	@XmlAttribute
	public String getValue() {
		return value;
	}

	public ConfigParameter setValue(String value) {
		this.value = value;
		return this;
	}

	@XmlAttribute
	public String getDefaultValue() {
		return defaultValue;
	}

	public ConfigParameter setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
		return this;
	}

	@XmlAttribute
	public String getHandlerName() {
		return handlerName;
	}

	public ConfigParameter setHandlerName(String handlerName) {
		this.handlerName = handlerName;
		return this;
	}

	/**
	 * Описание параметра.
	 */
	public String getText() {
		return text;
	}

	public ConfigParameter setText(String text) {
		this.text = text;
		return this;
	}
}
