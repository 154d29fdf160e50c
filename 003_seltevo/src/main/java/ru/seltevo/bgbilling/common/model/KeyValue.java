/*
 * Serializes a string key and display value as two XML attributes. NO_SELECT turns the int id of
 * IdTitle.NO_SELECT into its key string.
 */
package ru.seltevo.bgbilling.common.model;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.GuiTitlable;
import ru.seltevo.common.model.IdTitle;

/**
 * Пара строк ключ - значение; в списках и комбобоксах показывается значение.
 */
@XmlType(name = "keyValue")
public class KeyValue implements GuiTitlable {
	/**
	 * Запись "не выбрано" с теми же кодом и текстом, что у IdTitle.NO_SELECT.
	 */
	public static final KeyValue NO_SELECT = new KeyValue(String.valueOf(IdTitle.NO_SELECT.getId()), IdTitle.NO_SELECT.getTitle());

	private String key;
	private String value;

	public KeyValue() {
	}

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@XmlAttribute
	public String getKey() {
		return key;
	}

	public KeyValue setKey(String key) {
		this.key = key;
		return this;
	}

	@XmlAttribute
	public String getValue() {
		return value;
	}

	public KeyValue setValue(String value) {
		this.value = value;
		return this;
	}

	@Override
	@XmlTransient
	public String getGuiTitle() {
		return value;
	}

	/**
	 * Returns value, which is null when the no-arg constructor was used and setValue was never
	 * called.
	 */
	@Override
	public String toString() {
		return value;
	}
}
