/*
 * Iterates only the Element nodes of a DOM NodeList, keeping an index that hasNext moves past
 * other node types.
 */
package ru.seltevo.common.xml;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Обход элементов NodeList; узлы других типов (текст, комментарии) пропускаются.
 */
public class NodeListElementIterator
	implements Iterator<Element>
{
	private final NodeList nodeList;
	private int index = 0;

	public NodeListElementIterator( NodeList nodeList )
	{
		this.nodeList = nodeList;
	}

	@Override
	public boolean hasNext()
	{
		// Advancing here makes repeated hasNext calls harmless, and next relies on it leaving
		// index on an element.
		while( index < nodeList.getLength() && nodeList.item( index ).getNodeType() != Node.ELEMENT_NODE )
			index++;
		return index < nodeList.getLength();
	}

	@Override
	public Element next()
	{
		if( !hasNext() )
			throw new NoSuchElementException();
		return (Element)nodeList.item( index++ );
	}
}
