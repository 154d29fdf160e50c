package seltevo.billing.common;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Хранит пары ключ-значение в виде хеш-таблицы и реализует методы их
 * установки/получения и сохранения в XML.
 */
public class ModelItem
	implements Serializable
{
	/** Значения атрибутов по ключам */
	private Map<String, Object> values = new HashMap<String, Object>();
	private String elementName = null;
	/**
	 * This set is separate from the stored values; nothing in this class fills it.
	 */
	protected Set<String> keys = new HashSet<String>();

	protected ModelItem()
	{
	}

	public ModelItem(String elementName)
	{
		this.elementName = elementName;
	}

	public Set<String> getAllKey()
	{
		return keys;
	}

	/**
	 * Returns a set of the keys that have values.
	 * @return A set of the keys that have values.
	 */
	public Set<String> getAllowKeys()
	{
		return values.keySet();
	}

	public boolean getBooleanValue(String key)
	{
		String val = getValue(key);
		if(val == null)
			return false;
		else
			return Boolean.valueOf(val).booleanValue();
	}

	public Date getDateValue(String key)
	{
		return TimeUtils.convertStringToDate(getValue(key));
	}

	public BigDecimal getDecimalValue(String key)
	{
		// A missing key gives "", so this throws NumberFormatException instead of returning zero
		// or null.
		return new BigDecimal(getValue(key));
	}

	public String getElementName()
	{
		return elementName;
	}

	public int getIntValue(String key)
	{
		String val = getValue(key);
		// A missing or blank key yields 0 because getValue returns "" for it; a non-numeric value
		// still throws NumberFormatException.
		return val.equals("") ? 0 : Integer.parseInt(val);
	}

	/**
	 * Returns the value corresponding to the key specified.
	 * @param key The key to search for.
	 * @return  If key exists, then method returns corresponding value,
	 * otherwise returns an empty string. This helps to get rid of having to
	 * check the results for <code>null</code>.
	 */
	public String getValue(String key)
	{
		// Casting to String means a key holding a Document from the Document overload throws
		// ClassCastException here; read such keys with getXMLValue.
		String res = (String)values.get(key);
		return res == null ? "" : res;
	}

	/** Получение XML-документа, хранимого как атрибут объекта. */
	public Document getXMLValue(String key)
	{
		return (Document)values.get(key);
	}

	/**
	 * Determines if values stored for the specified key.
	 * @param key The key to search for.
	 * @return <code>true</code> if values stored for the specified key,
	 *          <code>false</code> if not.
	 */ 
	public boolean hasValue(String key)
	{
		return values.containsKey(key) && values.get(key) != null;
	}

	/**
	 * Загрузка значений из указанного узла XML документа.
	 * @param element Узел, атрибуты которого загружаются как значения.
	 */
	public void loadFromXML(Element element)
	{
		// все атрибуты узла являются ключом-значением
		NamedNodeMap list = element.getAttributes();
		// Attributes are added over existing values, so keys absent from the element keep their
		// earlier values.
		for(int i = 0; i < list.getLength(); i++)
		{
			Node node = list.item(i);
			String name = node.getNodeName();
			String value = node.getNodeValue();
			values.put(name, value);
		}
	}

	/**
	 * Attempts removing a key and its corresponding value
	 * from the list of values of this object.
	 * @param key Removes key and its corresponding value
	 * from the list of parameters of this object.
	 */
	public void removeValue(String key)
	{
		values.remove(key);
	}

	/**
	 * Добавление текущего узла в переданный рутовый.
	 * @param rootNode Рутовый узел, в который необходимо добавить текущий.
	 * @return Созданный узел с атрибутами текущего объекта.
	 */
	public Element saveToXML(Element rootNode)
	{
		// The new element is created in the root's owner document and appended before its
		// attributes are filled, so the returned element is already attached.
		Element res = rootNode.getOwnerDocument().createElement(elementName);
		rootNode.appendChild(res);
		saveToXMLImpl(res);
		return res;
	}

	private void saveToXMLImpl(Element res)
	{
		for(String key : values.keySet())
		{
			// Every non-null value is cast to String, so saving after storing a Document under any
			// key throws ClassCastException.
			String value = (String)values.get(key);
			if(value != null)
				res.setAttribute(key, value);
		}
	}

	/**
	 * Adds values to a table. If the key exists it will be overwritten.
	 * @param key The key to use.
	 * @param value The value of the corresponding key.
	 * @return Returns a pointer to itself, which allows you to use the cascade
	 * invocation of methods for the same object.
	 */
	public ModelItem setValue(String key, BigDecimal value)
	{
		setValue(key, value.toString());
		return this;
	}

	public ModelItem setValue(String key, boolean value)
	{
		setValue(key, String.valueOf(value));
		return this;
	}

	public ModelItem setValue(String key, Date value)
	{
		// Dates are stored as day.month.year text, so any time of day is dropped.
		setValue(key, TimeUtils.format(value, "dd.MM.yyyy"));
		return this;
	}
	
	/** Добавление произвольного XML документа к атрибутам объекта */
	public ModelItem setValue(String key, Document value)
	{
		values.put(key, value);
		return this;
	}

	public ModelItem setValue(String key, int value)
	{
		setValue(key, String.valueOf(value));
		return this;
	}

	public ModelItem setValue(String key, String value)
	{
		// Blank strings are never stored: setting one removes the key, so hasValue turns false and
		// getValue returns "" again.
		if(Utils.isBlankString(value))
			values.remove(key);
		else
			values.put(key, value);
		return this;
	}
}
