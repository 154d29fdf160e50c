/*
 * Checks that building a list element from two string arrays, with the array class as the element
 * type, gives one item element per array.
 */
package ru.seltevo.common;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Список строк-массивов без имён полей даёт по пустому элементу на строку.
 */
public class XMLUtilsTest
{
	@Test
	public void arrayListWithoutFields()
		throws Exception
	{
		Document doc = XMLUtils.newDocument();
		Element root = XMLUtils.createElement( doc, "data" );
		Element list = XMLUtils.createListElement( root, "list", List.of( new String[] { "1", "a" }, new String[] { "2", "b" } ), String[].class );
		// getElementsByTagName counts item elements at any depth under the list element, so the
		// expected 2 matches the two arrays passed in.
		assertEquals( 2, list.getElementsByTagName( "item" ).getLength() );
	}
}
