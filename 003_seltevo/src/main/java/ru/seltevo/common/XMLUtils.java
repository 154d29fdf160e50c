/*
 * Collects static helpers for building, parsing, querying and writing DOM trees and for reading
 * XML as StAX events. Each builder creates an element, appends it to its parent at once and
 * returns it, so callers can chain builders to grow a tree; createListElement turns a list of
 * beans or string arrays into one child element per item, with attributes. The DOM, SAX and StAX
 * input paths turn off external entity loading, and a parse failure is rethrown as BGException or
 * BGRuntimeException unless SILENT is chosen. Serialization runs an identity Transformer with
 * properties from getSerializeProperties, and the escape helpers replace characters XML cannot
 * hold with a backslash, the letter u and the character's decimal code.
 */
package ru.seltevo.common;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.xml.NodeListElementIterator;

public class XMLUtils
{
	/**
	 * Element name that stringToLines gives to each line's element.
	 */
	protected final static String ELEMENT_NAME_ROW = "row";
	protected final static String ELEMENT_NAME_ITEM = "item";
	protected final static String ELEMENT_NAME_LIST = "list";	
	protected static final Pattern slashPattern = Pattern.compile( "/" );	
	
	/**
	 * Chooses how parseDocument reacts to a parse failure: EXCEPTION rethrows it as
	 * BGRuntimeException, and SILENT makes the method return null.
	 */
	public enum ErrorShowType {
		EXCEPTION,
		SILENT
	}
	
	/**
	 * Event reader returned by the newXMLEventReader factories; beyond plain StAX events it
	 * reports the current nesting depth and looks up attributes on a StartElement.
	 */
	public interface BGXMLEventReader
		extends XMLEventReader
	{
		public int getCurrentDepth();
		@Deprecated
		public Iterable<StartElement> newStartElementIterator(String elementName);
		public Iterable<StartElement> iterable(String elementName);
		public String getAttributeValue(StartElement startElement, String attributeName);
		public Map<String, String> getAttributes(StartElement startElement);
	}

	/**
	 * Attribute view of the element a StAX stream reader currently stands on; it changes only when
	 * read is called, so call read at each START_ELEMENT.
	 */
	public static class XMLStreamReaderParameterMap
		extends ParameterMap.DefaultParameterMap
	{
		public XMLStreamReaderParameterMap()
		{
			super(new HashMap<String, String>());
		}

		/**
		 * Читает и кеширует все атрибуты. 
		 * @param reader
		 */
		public void read(XMLStreamReader reader)
		{
			// Clearing first stops attributes of the previous element from staying in the map when
			// one instance is reused across elements.
			data.clear();

			int size = reader.getAttributeCount();
			// Keys are local names, so two attributes that differ only by namespace prefix
			// collide, and the one with the higher index wins.
			for(int i = 0; i < size; i++)
				data.put(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
		}
	}

	/**
	 * The same cached attribute view, filled from a StartElement event instead of from a stream
	 * reader's position.
	 */
	public static class XMLEventReaderParameterMap
		extends ParameterMap.DefaultParameterMap
	{
		public XMLEventReaderParameterMap()
		{
			super(new HashMap<String, String>());
		}

		/**
		 * Читает и кеширует все атрибуты. 
		 * @param element
		 */
		public void read(StartElement element)
		{
			data.clear();
			for (Iterator<?> it = element.getAttributes(); it.hasNext();) {
				final Attribute attr = (Attribute) it.next();
				// Only the local part of the qualified name is kept, so attributes with the same
				// local name overwrite each other in iteration order.
				data.put(attr.getName().getLocalPart(), attr.getValue());
			}
		}
	}

	/**
	 * @return
	 */
	public final static XMLInputFactory newXMLInputFactory()
	{
		// A new factory is built on every call: entity references are expanded inline, external
		// entities are refused, namespaces are resolved, and adjacent character data is merged
		// into one event, so text split by an entity or a CDATA section arrives as a single piece.
		final XMLInputFactory xmlif = XMLInputFactory.newInstance();
		xmlif.setProperty(XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, Boolean.TRUE);
		xmlif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		xmlif.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
		xmlif.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
		return xmlif;
	}

	/**
	 * @param reader
	 * @return
	 * @throws BGException
	 */
	public final static BGXMLEventReader newXMLEventReader(Reader reader)
		throws BGException
	{
		// Delegates with a newly configured factory, which is also passed on to the reader
		// implementation.
		return newXMLEventReader(newXMLInputFactory(), reader);
	}
	
	/**
	 * @param is
	 * @return
	 * @throws BGException
	 */
	public final static BGXMLEventReader newXMLEventReader(InputStream is)
		throws BGException
	{
		return newXMLEventReader(newXMLInputFactory(), is);
	}
	
	/**
	 * @param xmlif
	 * @param reader
	 * @return
	 * @throws BGException
	 */
	public final static BGXMLEventReader newXMLEventReader(XMLInputFactory xmlif, Reader reader)
		throws BGException
	{
		// StAX creation errors are rethrown as the checked BGException with the original as cause.
		try {
			final XMLEventReader xmlr = xmlif.createXMLEventReader(reader);
			return new BGXMLEventReaderImpl(xmlif, xmlr);
		} catch (XMLStreamException ex) {
			throw new BGException("error create xml reader", ex);
		}
	}

	/**
	 * @param xmlif
	 * @param is
	 * @return
	 * @throws BGException
	 */
	public final static BGXMLEventReader newXMLEventReader(XMLInputFactory xmlif, InputStream is)
		throws BGException
	{
		try {
			final XMLEventReader xmlr = xmlif.createXMLEventReader(is);
			return new BGXMLEventReaderImpl(xmlif, xmlr);
		} catch (XMLStreamException ex) {
			throw new BGException("error create xml reader", ex);
		}
	}

	/**
	 * @return
	 */
	public final static Document newDocument()
		throws BGException
	{
		try {
			// A new namespace-aware factory is made per call, and any configuration failure is
			// rethrown as BGException.
			final DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
			dFactory.setNamespaceAware(true);
			final DocumentBuilder docBuilder = dFactory.newDocumentBuilder();
			return docBuilder.newDocument();
		} catch (Exception ex) {
			throw new BGException("error create xml document", ex);
		}
	}
	
	/**
	 * @param parent
	 * @param name
	 * @return
	 */
	public final static Element createElement(Document parent, String name)
	{
		// DOM allows only one element child on a Document, so call this once, on an empty document
		// such as one from newDocument.
		Element result = parent.createElement(name);
		parent.appendChild(result);

		return result;
	}
	
	/**
	 * Создает элемент XML документа с заданным именем, добавляет его к указанному родительскому элементу.<br>
	 * Возвращает созданный объект элемента
	 * @param parentElement родительский элемент
	 * @param name имя создаваемого элемента
	 * @return
	 */
	public static Element createElement(Element parentElement, String name)
	{
		Element element = null;
		// A null parent or null name returns null and changes nothing; the element comes from the
		// parent's owner document, so it can be appended without importing it.
		if (parentElement != null && name != null)
		{
			element = parentElement.getOwnerDocument().createElement(name);
			parentElement.appendChild(element);
		}
		return element;
	}

	/**
	 * @param parent
	 * @param xmlns
	 * @param name
	 * @return
	 */
	public final static Element createElementNS(Document parent, String xmlns, String name)
	{
		// Works like createElement for a document root but adds a namespace URI; the name may
		// carry a prefix such as p:root.
		Element result = parent.createElementNS(xmlns, name);
		parent.appendChild(result);

		return result;
	}
	
	public static void createTextNode(Node node, String text)
	{
		// A null node or null text does nothing; the text node goes after any existing children
		// and does not replace them.
		if (node != null && text != null)
		{
			node.appendChild(node.getOwnerDocument().createTextNode(text));
		}
	}

	public static Element createListElement(Element parentElement, String name, List<?> list, Class<?> clazz) 
			throws BGException
	{
		return createListElement(parentElement, name, list, clazz, null);
	}

	public static Element createListElement(Element parentElement, String name, List<?> list, Class<?> clazz, String[] fields) 
			throws BGException
	{
		// Each item element is named item by default.
		return createListElement(parentElement, name, "item", list, clazz, fields);
	}

	public static Element createListElement(Element parentElement, String name, String itemName, List<?> list, Class<?> clazz, String[] fields) 
			throws BGException
	{
		Element listElement = null;
		if (parentElement != null && name != null)
		{
			// The list element is created even when list is null, which leaves an empty container.
			listElement = createElement(parentElement, name);
			if (list != null)
			{
				// An array class selects the positional path, where each item is a String[] whose
				// entries are paired with fields by index; any other class has its items read
				// through getters.
				if (clazz.isArray())
				{
					for (Object object : list)
					{
						Element itemElement = createElement(listElement, itemName);
						// Items that are not String[], or have no fields to name them, still produce an empty item element.
						if (object instanceof String[] && fields != null)
						{
							String[] strings = (String[]) object;
							// Strings past fields.length are dropped, and fields past
							// strings.length get no attribute.
							for (int index = 0; index < fields.length; index++) {
								// For fields {"id","title"} and the item {"7"}, only id="7" is
								// set.
								if (index < strings.length) {
									itemElement.setAttribute(fields[index], strings[index]);
								}
							}
						}
					}
				}
				else
				{
					// By default every public method of clazz, inherited ones included, becomes a
					// source of attributes.
					Method[] methods = clazz.getMethods();
					if (fields != null && fields.length > 0) {
						List<Method> methodList = new ArrayList<Method>();
						for (String field : fields) {
							// A field name maps to a getter by upper-casing its first letter, so
							// pageSize looks up getPageSize; an is-prefixed getter is never tried,
							// so such a field ends in BGException.
							final String methodName = "get".concat(field.substring(0, 1).toUpperCase()).concat(field.substring(1));
							try {
								final Method method = clazz.getMethod(methodName);
								if (method != null) {
									methodList.add(method);
								}
							} catch (Exception ex) {
								throw new BGException("error get method " + clazz.getCanonicalName() + "." + methodName, ex);
							}
						}
						// When fields are given, only these getters produce attributes, in field
						// order, so each item gets the same set of attributes.
						methods = methodList.toArray(new Method[0]);
					}
					for (Object object : list)
					{
						Element itemElement = createElement(listElement, itemName);
						for (Method method : methods)
						{
							String attrName = method.getName();
							// The attribute name drops the first three characters and lower-cases
							// the next one, so getRecordCount becomes recordCount.
							attrName = attrName.substring(3);
							attrName = attrName.substring(0, 1).toLowerCase().concat(attrName.substring(1));
							try
							{
								// A null return is written as an empty attribute instead of being
								// left out; a call that throws leaves that attribute off, and the
								// loop moves on to the next method.
								Object attrValue = method.invoke(object, (Object[]) null);
								itemElement.setAttribute(attrName, attrValue == null ? "" : attrValue.toString());
							}
							catch (Exception e)
							{
							}
						}
					}
				}
			}
		}
		
		return listElement;
	}


	
	/**
	 * Добавляет пункт списка в node
	 * @param node
	 * @param id
	 * @param title
	 * @return
	 */
	public static Element addListItem(Node node, int id, String title)
	{
		// The numeric id is stored as its decimal string, so 42 becomes id="42" on an element
		// named item.
		return addListItem(node, "item", String.valueOf(id), title);
	}
	
	/**
	 * Добавляет пункт списка в node
	 * @param node
	 * @param id
	 * @param title
	 * @return
	 */
	public static Element addListItem(Node node, String id, String title)
	{
		return addListItem(node, "item", id, title);
	}
	
	/**
	 * Добавляет пункт списка в node
	 * @param node
	 * @param nameNode
	 * @param id
	 * @param title
	 * @return
	 */
	public static Element addListItem(Node node, String nameNode, String id, String title)
	{
		// node is cast, so it must be an Element; the new child gets id and title attributes.
		Element element = createElement((Element)node, nameNode);
		element.setAttribute("id", id);
		element.setAttribute("title", title);
		return element;
	}
	
	public static void setPageAttribute(Element element, Page page)
	{
		if (element != null && page != null)
		{
			// A null element or a null page skips all four attributes; each value is written as a
			// decimal string.
			element.setAttribute("recordCount", String.valueOf(page.getRecordCount()));
			element.setAttribute("pageCount", String.valueOf(page.getPageCount()));
			element.setAttribute("pageSize", String.valueOf(page.getPageSize()));
			element.setAttribute("pageIndex", String.valueOf(page.getPageIndex()));
		}
	}
	
	public static void setAttribute(Element element, String name, String value)
	{
		// A null value leaves any existing attribute untouched instead of clearing it.
		if (value != null)
		{
			element.setAttribute(name, value);
		}
	}

	/**
	 * @param data
	 * @return
	 */
	public static Document parseDocument(String data)
	{
		// Character input bypasses encoding detection, while the byte-array overloads below let
		// the parser take the encoding from the XML declaration.
		return parseDocument(new InputSource(new StringReader(data)));
	}

	/**
	 * @param data
	 * @return
	 */
	public static Document parseDocument(byte[] data)
	{
		return parseDocument(new InputSource(new ByteArrayInputStream(data)));
	}

	/**
	 * @param data
	 * @return
	 */
	public static Document parseDocument(byte[] data, ErrorShowType errorShowType)
	{
		return parseDocument(new InputSource(new ByteArrayInputStream(data)), errorShowType);
	}

	/**
	 * @param source
	 * @return
	 */
	public static Document parseDocument(InputSource source)
	{
		// Defaults to throwing on malformed input.
		return parseDocument(source, ErrorShowType.EXCEPTION);
	}

	/**
	 * @param source
	 * @return
	 */
	public static Document parseDocument(InputSource source, ErrorShowType errorShowType)
	{
		Document result = null;
		// A null source skips parsing and returns null whatever errorShowType is.
		if (source != null)
		{
			try
			{
				final DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
				dFactory.setNamespaceAware(true);
				dFactory.setValidating(false);
				// external entities and DTDs are not loaded
				dFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				// Each call builds its own factory and builder, so concurrent calls share no
				// parser state.
				final DocumentBuilder docBuilder = dFactory.newDocumentBuilder();
				result = docBuilder.parse(source);
			}
			catch (Exception ex)
			{
				// In SILENT mode the failure is dropped and result stays null, so callers must
				// check for null; EXCEPTION wraps the cause in the unchecked BGRuntimeException.
				switch (errorShowType)
				{
					case EXCEPTION:
					{
						throw new BGRuntimeException("error parse xml-document", ex);
					}
					case SILENT:
					{
						break;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Разбирает документ в входящих данных с помощью обработчика данных.
	 * @param source
	 * @param handler
	 * @throws BGException
	 */
	public static void parseDocument(InputSource source, ContentHandler handler)
			throws BGException
	{
		try
		{
			// Events go straight to handler and no tree is built; any setup, I/O or parse error,
			// including an exception thrown by the handler, is rethrown as BGException.
			final SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			// external entities and DTDs are not loaded
			saxParserFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			saxParserFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			saxParserFactory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			final SAXParser saxParser = saxParserFactory.newSAXParser();
			final XMLReader parser = saxParser.getXMLReader();
			parser.setContentHandler( handler );
			parser.parse( source );
		}
		catch( Exception ex )
		{
			throw new BGException( "error parse document", ex );
		}
	}	
	/**
	 * @param doc
	 * @param elementName
	 * @return
	 */
	public static Element getElement(Document doc, String elementName)
	{
		return (Element)getNode(doc, elementName);
	}

	/**
	 * @param doc
	 * @param nodeName
	 * @return
	 */
	public static Node getNode(Document doc, String nodeName)
	{
		Node node = null;
		if (doc == null)
		{
			return node;
		}
		// Searches the whole document in document order and takes the first match at any depth.
		NodeList list = doc.getElementsByTagName(nodeName);
		if (list != null && list.getLength() > 0)
		{
			node = list.item(0);
		}
		else
		{
			// If no such element exists, one is created and appended under the root, so this
			// lookup can change the document, and a later call finds the new element.
			node = doc.createElement(nodeName);
			doc.getDocumentElement().appendChild(node);
		}
		
		return node;
	}

	/**
	 * @param node
	 * @param expression
	 * @return
	 */
	public static Element selectElement(Node node, String expression)
		throws BGException
	{
		return (Element)selectNode(node, expression);
	}
	
	/**
	 * @param node
	 * @param expression
	 * @return
	 */
	public static Node selectNode(Node node, String expression)
		throws BGException
	{
		try {
			// The factory and the compiled expression are built anew on each call; a null return
			// means the expression matched nothing.
			final XPathFactory xPathFactory = XPathFactory.newInstance();
			final XPath xPath = xPathFactory.newXPath();
			final XPathExpression xPathExpression = xPath.compile(expression);
			// NODE yields only the first node of the result in document order.
			return (Node)xPathExpression.evaluate(node, XPathConstants.NODE);
		} catch (XPathExpressionException ex) {
			throw new BGException("error xml xpath (" + expression + ") evaluate", ex);
		}
	}

	public static Iterable<Element> selectElements(Node node, String expression) {
		final XPathFactory xPathFactory = XPathFactory.newInstance();
		final XPath xPath = xPathFactory.newXPath();
		try {
			final XPathExpression xPathExpression = xPath.compile(expression);
			// The node set is evaluated once here, and every iterator from the returned Iterable
			// walks that same list.
			NodeList nodeList = (NodeList) xPathExpression.evaluate(node, XPathConstants.NODESET);
			return elements(nodeList);
		}
		catch (XPathExpressionException e) {
			throw new BGRuntimeException("error xml xpath (" + expression + ") evaluate", e);
		}
	}

	public static Iterable<Element> elements(final NodeList nodeList) {
		return new Iterable<Element>() {
			@Override
			public Iterator<Element> iterator() {
				// A new iterator on each call lets the Iterable be traversed more than once.
				return new NodeListElementIterator(nodeList);
			}
		};
	}

	/**
	 * @param node
	 * @param expression
	 * @return
	 */
	public static String selectText(Node node, String expression)
		throws BGException
	{
		// Returns null when nothing matches.
		return selectText(node, expression, null);
	}
	
	/**
	 * @param node
	 * @param expression
	 * @return
	 */
	public static String selectText(Node node, String expression, String def)
		throws BGException
	{
		Node result = selectNode(node, expression);
		// getTextContent joins the text of all descendants, so <a>x<b>y</b></a> gives xy; def is
		// used only when no node matches, not when the text is empty.
		return (result != null) ? result.getTextContent() : def;
	}

	/**
	 * @param element
	 * @param name
	 * @return
	 */
	public static String getAttribute(Element element, String name)
	{
		return getAttribute(element, name, null);
	}

	/**
	 * @param element
	 * @param name
	 * @param def
	 * @return
	 */
	public static String getAttribute(Element element, String name, String def)
	{
		// hasAttribute tells absent from empty: an attribute set to the empty string returns an
		// empty string here, not def.
		return (element != null && element.hasAttribute(name)) ? element.getAttribute(name) : def;
	}

	/**
	 * @param element
	 * @param name
	 * @return
	 */
	public static int getAttributeIntValue(Element element, String name, int def)
	{
		int value = def;
		try
		{
			// A missing attribute passes null to parseInt, which throws, so absent, empty and
			// non-numeric values all return def; for example "12a" returns def.
			value = Integer.parseInt(getAttribute(element, name, null));
		}
		catch (Exception e)
		{
		}
		return value;
	}
	
	/**
	 * @param element
	 * @param needEmpty если true - то возвращаются все аттрибуты
	 * @return
	 */
	private static Map<String, String> attributesToMap0(final Element element, boolean needEmpty)
	{
		// Keys are node names, so a prefixed attribute keeps its prefix, as in xml:lang.
		NamedNodeMap attributes = element.getAttributes();
		final int size = attributes.getLength();
		Map<String, String> result = new HashMap<String, String>(size);
		for (int i = 0; i < size; i++)
		{
			Node attribute = attributes.item(i);
			String value = attribute.getNodeValue();
			String name = attribute.getNodeName();
			if (needEmpty) {
				result.put(name, value);
			} else {
				// With needEmpty false, attributes whose value is empty are left out.
				if (value != null && value.length() > 0)
				{
					result.put(name, value);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Lazy attribute map: get reads straight from the element until entrySet is first called; then
	 * all attributes are copied once, and later reads use that copy.
	 */
	private static class ElementParameterMap
		extends ParameterMap
	{
		private Element element;
		private boolean needEmpty;

		private Map<String, String> data = null;

		public ElementParameterMap(Element element, boolean needEmpty)
		{
			assert(element != null);

			this.element = element;
			this.needEmpty = needEmpty;
		}

		/* (non-Javadoc)
		 * @see ru.seltevo.common.ParameterMap#get(java.lang.String, java.lang.String)
		 */
		@Override
		public String get(final String key, final String def)
		{
			if(data != null) {
				final String result = data.get(key);
				return result != null ? result : def;
			}

			assert(element != null);

			// getAttribute returns an empty string for an absent attribute, so on this path absent
			// and empty both give def.
			final String value = element.getAttribute(key);
			return value != null && value.length() != 0 ? value : def;
		}

		/* (non-Javadoc)
		 * @see ru.seltevo.common.ParameterMap#entrySet()
		 */
		@Override
		public Set<Map.Entry<String, String>> entrySet()
		{
			if(data != null)
				return data.entrySet();
			// Once the copy exists the element reference is dropped, so later changes to the
			// element no longer show through this map.
			data = attributesToMap0(element, needEmpty);
			element = null;
			return data.entrySet();
		}
	}

	/**
	 * Составляет мапу на родительский element - аттрибуты читаются непосредственно из element
	 * @param needEmpty
	 * @return
	 */
	public static ParameterMap attributesToParameterMap(Element element, boolean needEmpty)
	{
		// Nothing is copied here; ElementParameterMap decides when the attributes are actually
		// read.
		return new ElementParameterMap(element, needEmpty);
	}
	
	/**
	 * @param element
	 * @return empty and null values are excluded
	 */
	public static ParameterMap attributesToParameterMap(Element element)
	{
		return attributesToParameterMap(element, false);
	}

	/**
	 * @param node
	 * @param os
	 * @throws BGException
	 */
	public static void serialize(Node node, OutputStream os, String encoding)
		throws BGException
	{
		// Writes without indentation and keeps the XML declaration.
		serialize(node, new StreamResult(os), encoding, false);
	}
	
	/**
	 * @param node
	 * @param result
	 * @throws BGException
	 */
	public static void serialize(Node node, javax.xml.transform.Result result, String encoding, boolean indent)
		throws BGException
	{		
		serialize(node, result, getSerializeProperties(encoding, indent));
	}
	
	/**
	 * @param node
	 * @return
	 * @throws BGException
	 */
	public static String serializeToString(Node node, boolean indent)
		throws BGException
	{
		final StringWriter writer = new StringWriter();
		// UTF-8 only sets the declaration here; the characters go to a StringWriter, so no byte
		// encoding is applied to the returned string.
		serialize(node, new StreamResult(writer), getSerializeProperties("UTF-8", indent));
		return writer.toString();
	}
	
	/**
	 * @return
	 */
	public static Properties getSerializeProperties(String encoding, boolean indent)
	{
		return getSerializeProperties(encoding, indent, false);
	}
	
	/**
	 * @return
	 */
	public static Properties getSerializeProperties(String encoding, boolean indent, boolean omitXmlDeclaration)
	{
		final Properties properties = new Properties();
		properties.put(OutputKeys.METHOD, "xml");
		if (indent) {
			properties.put(OutputKeys.INDENT, "yes");
			// The indent width is set under both the Apache xslt and the Xalan extension keys,
			// because different transformer implementations read different keys; a namespaced key
			// an implementation does not know is ignored.
			properties.put("{http://xml.apache.org/xslt}indent-amount", "4");
			properties.put("{http://xml.apache.org/xalan}indent-amount", "4");
		}
		// A null encoding leaves the transformer's default, which is UTF-8 for the xml method.
		if( encoding != null )
			properties.put(OutputKeys.ENCODING, encoding);
		if (omitXmlDeclaration) {
			properties.put(OutputKeys.OMIT_XML_DECLARATION, "yes");
		}
		return properties;
	}

	/**
	 * @param node
	 * @param result
	 * @param properties
	 * @throws BGException
	 */
	public static void serialize(Node node, javax.xml.transform.Result result, Properties properties)
		throws BGException
	{
		try
		{
			final TransformerFactory transformerFactory = TransformerFactory.newInstance();
			// newTransformer with no stylesheet gives an identity transform, which copies the node
			// as it is and applies only the output properties.
			final Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperties(properties);
			transformer.transform(new DOMSource(node), result);
		}
		catch(FactoryConfigurationError | TransformerFactoryConfigurationError e)
		{
			throw new BGException("xml serialize: error transformer factory: " + e.toString(), e);
		}
		catch(TransformerException e)
		{
			throw new BGException("xml serialize: transformer error: " + e.toString(), e);
		}
		catch(Exception e)
		{
			throw new BGException("xml serialize: fatal error: " + e.toString(), e);
		}
	}

	/*
	 * Рекурсивно заменяет недопустимые в XML символы в значениях нод и аттрибутов на \\u<код>
	 */
	public static void prepareElementToSerialize(Node el)
	{
		// This buffer is shared by the prepareString calls for this node only; each recursive call
		// makes its own.
		final StringBuilder buf = new StringBuilder(100);
		int size = 0;
		NamedNodeMap map = el.getAttributes();
		if( map != null )
		{
			size = map.getLength();
			for( int i = 0; i < size; i++ )
			{
				Node node = map.item( i );
				final String nodeValue = node.getNodeValue();
				node.setNodeValue( prepareString( buf, nodeValue ) );
			}
		}

		// Elements have a null node value, so this step rewrites text, CDATA, comment and similar
		// nodes only.
		if( el.getNodeValue() != null )
		{
			el.setNodeValue( prepareString( buf, el.getNodeValue() ) );
		}
		NodeList childs = el.getChildNodes();
		size = childs.getLength();
		for( int i = 0; i < size; i++ )
		{
			Node child = childs.item( i );
			// Depth-first recursion rewrites the whole subtree in place, and the call stack grows
			// with the depth of the tree.
			prepareElementToSerialize( child );
		}
	}

	public static String prepareString( final StringBuilder buf, String nodeValue )
	{
		// The buffer is reset on each call, so only the returned String keeps the result.
		buf.setLength( 0 );
		for( int j = 0; j < nodeValue.length(); j++ )
		{
			char ch = nodeValue.charAt( j );
			int ich = (int)ch;

			// Escape special characters as UTF
			if( Character.isHighSurrogate( ch ) && j + 1 < nodeValue.length() && Character.isLowSurrogate( nodeValue.charAt( j + 1 ) ) )
			{
				// A valid high and low surrogate pair is copied together, so characters above
				// U+FFFF pass through unchanged.
				buf.append( ch );
				buf.append( nodeValue.charAt( ++j ) );
			}
			else if( ich == /* \t */9 || ich == /* \n */10 || ich == /* \r */13 || ich >= 32 && ich <= 0xD7FF
					|| ich >= 0xE000 && ich <= 0xFFFD || ich >= 0x10000 && ich <= 0x10FFFF )
			{
				buf.append( ch );
			}
			else
			{
				// Any other character, such as a control character or a lone surrogate, becomes a
				// backslash, the letter u and its decimal code, so char 31 is written as u31 after
				// the backslash, not in hex.
				buf.append( "\\u" );
				buf.append( ich );
			}
		}
		return buf.toString();
	}

	/**
	 * Преобразует документ xml с помощью xslt-шаблона и возвращает результат в res
	 * 
	 * @param xml
	 *            трансформируемый документ
	 * @param xslt
	 *            xslt-шаблон
	 * @param res
	 *            результат
	 * @param enc
	 *            если указана, устанавливает кодировку
	 * @throws TransformerException
	 */
	public static void transform( Source xml, Source xslt, Result res, String enc )
			throws TransformerException
	{
		// A new factory compiles the stylesheet on every call; enc, when given, overrides the
		// output encoding set in the stylesheet.
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer( xslt );

		if( enc != null )
		{
			transformer.setOutputProperty( OutputKeys.ENCODING, enc );
		}
		transformer.setOutputProperty( "{http://xml.apache.org/xslt}indent-amount", "2" );

		transformer.transform( xml, res );
	}

	/**
	 * @param str
	 *            String needs to be escaped
	 * @param aBuf
	 *            Use StringBuilder - optional
	 * @return String with escaped characters
	 */
	public static String escapeXmlNotValid( StringBuilder aBuf, String str )
	{
		// was records whether an invalid character has been seen; until then nothing is copied,
		// and if none turns up, str itself is returned with no new String.
		boolean was = false;

		// A buffer passed in is cleared and reused; when it is null, a new one sized a little
		// above str is created.
		StringBuilder buf = ( aBuf == null ) ? new StringBuilder( str.length() + 10 ) : aBuf;
		buf.setLength( 0 );
		for( int j = 0; j < str.length(); j++ )
		{
			char ch = str.charAt( j );
			final int ich = (int)ch;

			// Valid XML characters: #x9, #xA, #xD, #x20-#xD7FF, #xE000-#xFFFD, #x10000-#x10FFFF
			if( Character.isHighSurrogate( ch ) && j + 1 < str.length() && Character.isLowSurrogate( str.charAt( j + 1 ) ) )
			{
				// Before the first invalid character the pair is not copied, because the later
				// copy of the prefix up to j will include it.
				if( was )
				{
					buf.append( ch );
					buf.append( str.charAt( j + 1 ) );
				}
				j++;
				continue;
			}
			if( ich < 32 || ich > 0xD7FF )
			{
				if( ich != /* \t */9 && ich != /* \n */10 && ich != /* \r */13 )
				{
					if( ich < 0xE000 || ich > 0xFFFD )
					{
						if( ich < 0x10000 || ich > 0x10FFFF )
						{
							if( !was )
							{
								was = true;
								// At the first invalid character the unchanged prefix, from index
								// 0 up to j, is copied in one step; after that characters are
								// appended one by one.
								buf.append( str, 0, j );
							}

							// Escape special characters as UTF
							buf.append( "\\u" );
							// For the input a, char 1, b, the result is a, then a backslash with
							// u1, then b, with the code written in decimal.
							buf.append( ich );
							continue;
						}
					}
				}
			}
			if( was )
				buf.append( ch );
		}
		if( !was )
			return str;
		return buf.toString();
	}
	
	public static void stringToLines(Element node, String text)
	{
		// Empty text adds no rows.
		if ( Utils.isEmptyString(text)) return;
		// Each line becomes a row element that holds the line in its text attribute; split drops
		// trailing empty strings, so "a\nb\n" gives two rows, and a carriage return before \n
		// stays at the end of its line.
		String[] lines = text.split("\n");
		for (int i = 0; i< lines.length; i++)
		{
			Element row = createElement(node, ELEMENT_NAME_ROW);
			row.setAttribute("text", lines[i]);
		}
	}
}
