/*
 * Converts LocalDate, LocalDateTime, JSONObject and DOM Document to and from XML strings for JAXB,
 * parsing on unmarshal and printing on marshal. Each unmarshal returns null for null or an empty
 * string and each marshal returns null for null; malformed text makes the parse throw.
 */
package ru.seltevo.common.xml;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import java.io.StringReader;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import ru.seltevo.common.XMLUtils;

/**
 * Адаптеры JAXB для типов, которые JAXB не отображает сам.
 * Пустое значение и null переводятся друг в друга.
 */
public class XmlAdapters
{
	/**
	 * LocalDate - строка ISO-8601: "2024-03-15".
	 */
	public static class LocalDateAdapter
		extends XmlAdapter<String, LocalDate>
	{
		@Override
		public LocalDate unmarshal( String value )
		{
			return value == null || value.isEmpty() ? null : LocalDate.parse( value );
		}

		@Override
		public String marshal( LocalDate value )
		{
			return value == null ? null : value.toString();
		}
	}

	/**
	 * LocalDateTime - строка ISO-8601: "2024-03-15T13:45:10".
	 */
	public static class LocalDateTimeAdapter
		extends XmlAdapter<String, LocalDateTime>
	{
		@Override
		public LocalDateTime unmarshal( String value )
		{
			return value == null || value.isEmpty() ? null : LocalDateTime.parse( value );
		}

		@Override
		public String marshal( LocalDateTime value )
		{
			// toString drops zero seconds, so 13:45:00 is written as "2024-03-15T13:45", which
			// LocalDateTime.parse still accepts.
			return value == null ? null : value.toString();
		}
	}

	/**
	 * JSONObject - его текст.
	 */
	public static class JSONAdapter
		extends XmlAdapter<String, JSONObject>
	{
		@Override
		public JSONObject unmarshal( String value )
		{
			return value == null || value.isEmpty() ? null : new JSONObject( value );
		}

		@Override
		public String marshal( JSONObject value )
		{
			// JSONObject.toString gives compact text without indentation.
			return value == null ? null : value.toString();
		}
	}

	/**
	 * XML-документ - его текст.
	 */
	public static class DocumentAdapter
		extends XmlAdapter<String, Document>
	{
		@Override
		public Document unmarshal( String value )
		{
			return value == null || value.isEmpty() ? null : XMLUtils.parseDocument( new InputSource( new StringReader( value ) ) );
		}

		@Override
		public String marshal( Document value )
			throws Exception
		{
			// Serialization goes through XMLUtils and may throw, which is why this marshal
			// declares Exception.
			return value == null ? null : XMLUtils.serializeToString( value, false );
		}
	}
}
