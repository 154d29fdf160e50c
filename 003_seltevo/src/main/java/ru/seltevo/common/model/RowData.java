/*
 * Wraps a JSONObject that callers edit directly while XML carries only its text: getData
 * serialises the current object under the element name json, and setData parses the text into a
 * new object that replaces the old one.
 */
package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;

import org.json.JSONObject;

/**
 * Строка таблицы в виде JSON-объекта. По веб-сервису передается текстом JSON.
 */
public class RowData {
	private JSONObject json;

	public RowData() {
		this(new JSONObject());
	}

	public RowData(String json) {
		this(new JSONObject(json));
	}

	public RowData(JSONObject json) {
		this.json = json;
	}

	@XmlTransient
	public JSONObject getJson() {
		return json;
	}

	@XmlElement(name = "json")
	public String getData() {
		return json.toString();
	}

	public RowData setData(String data) {
		this.json = new JSONObject(data);
		return this;
	}
}
