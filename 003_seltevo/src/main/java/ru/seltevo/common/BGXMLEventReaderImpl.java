/*
 * Wraps an XMLEventReader and counts the nesting depth of elements as events are consumed.
 * nextEvent, next and nextTag pass each event through track. getElementText consumes an end tag
 * outside track, so it adjusts the depth itself. iterable records the current depth and reads the
 * same stream forward, returning start tags with a given local name until the enclosing element
 * closes. The walk consumes events, so an element's children can be walked only once. The
 * attribute helpers match attributes by local name only.
 */
package ru.seltevo.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;
import javax.xml.stream.util.EventReaderDelegate;

import ru.seltevo.bgbilling.common.BGRuntimeException;

/**
 * Потоковое чтение XML с учётом глубины вложенности текущего элемента.
 */
class BGXMLEventReaderImpl
	extends EventReaderDelegate
	implements XMLUtils.BGXMLEventReader
{
	/**
	 * Changed only by track and getElementText. A start tag adds one and an end tag subtracts one.
	 */
	private int depth = 0;

	/**
	 * @param factory фабрика, создавшая reader
	 */
	BGXMLEventReaderImpl( XMLInputFactory factory, XMLEventReader reader )
	{
		super( reader );
	}

	/**
	 * @return глубина последнего прочитанного события: после корневого открывающего тега - 1,
	 * после его закрывающего - 0
	 */
	@Override
	public int getCurrentDepth()
	{
		return depth;
	}

	@Override
	public XMLEvent nextEvent()
		throws XMLStreamException
	{
		return track( super.nextEvent() );
	}

	@Override
	public Object next()
	{
		return track( (XMLEvent)super.next() );
	}

	@Override
	public XMLEvent nextTag()
		throws XMLStreamException
	{
		return track( super.nextTag() );
	}

	@Override
	public String getElementText()
		throws XMLStreamException
	{
		String text = super.getElementText();
		// The parent call reads through the current element's end tag without passing it to track.
		// This decrement balances the start tag counted earlier: on <name> at depth 2, reading its
		// text leaves depth 1.
		depth--;
		return text;
	}

	private XMLEvent track( XMLEvent event )
	{
		if( event.isStartElement() )
			depth++;
		else if( event.isEndElement() )
			depth--;
		return event;
	}

	@Override
	@Deprecated
	public Iterable<StartElement> newStartElementIterator( String elementName )
	{
		return iterable( elementName );
	}

	/**
	 * Открывающие теги с именем elementName внутри элемента, на котором стоит чтение (или во всём
	 * документе, если чтение ещё не вошло в корень). Обход читает поток дальше и заканчивается на
	 * закрывающем теге этого элемента.
	 */
	@Override
	public Iterable<StartElement> iterable( final String elementName )
	{
		// Captured once, when iterable is called. At depth 1 inside the root, the walk stops at
		// the root's end tag, which takes depth to 0.
		final int parentDepth = depth;
		return () -> new Iterator<StartElement>()
		{
			private StartElement next;
			private boolean finished;

			@Override
			public boolean hasNext()
			{
				if( next != null )
					return true;
				if( finished )
					return false;
				try
				{
					while( BGXMLEventReaderImpl.this.hasNext() )
					{
						XMLEvent event = nextEvent();
						// nextEvent here is this reader's override, so depth already reflects this
						// event when it is compared with parentDepth.
						if( event.isEndElement() && depth < parentDepth )
							break;
						if( event.isStartElement() && elementName.equals( event.asStartElement().getName().getLocalPart() ) )
						{
							next = event.asStartElement();
							return true;
						}
					}
				}
				catch( XMLStreamException ex )
				{
					throw new BGRuntimeException( "error read xml", ex );
				}
				// Reached at the boundary end tag or the end of input. After this, hasNext returns
				// false without reading further.
				finished = true;
				return false;
			}

			@Override
			public StartElement next()
			{
				if( !hasNext() )
					throw new NoSuchElementException();
				StartElement result = next;
				next = null;
				return result;
			}
		};
	}

	@Override
	public String getAttributeValue( StartElement startElement, String attributeName )
	{
		Attribute attribute = startElement.getAttributeByName( new QName( attributeName ) );
		return attribute != null ? attribute.getValue() : null;
	}

	@Override
	public Map<String, String> getAttributes( StartElement startElement )
	{
		Map<String, String> result = new HashMap<>();
		for( Iterator<Attribute> it = startElement.getAttributes(); it.hasNext(); )
		{
			Attribute attribute = it.next();
			// Keys are local names. Two attributes with the same local name in different
			// namespaces end up under one key, and the later one wins.
			result.put( attribute.getName().getLocalPart(), attribute.getValue() );
		}
		return result;
	}
}
