package ru.seltevo.bgbilling.kernel.plugin.common;

import org.w3c.dom.Element;

/**
 * Расширение плагина: элемент extension его описания и сам плагин.
 */
public class BGPlugInElement
{
	/**
	 * Held as Object so the caller decides which plugin type to cast to.
	 */
	private final Object plugin;
	private final Element element;

	public BGPlugInElement( Object plugin, Element element )
	{
		this.plugin = plugin;
		this.element = element;
	}

	public Object getPlugin()
	{
		return plugin;
	}

	public Element getElement()
	{
		return element;
	}
}
