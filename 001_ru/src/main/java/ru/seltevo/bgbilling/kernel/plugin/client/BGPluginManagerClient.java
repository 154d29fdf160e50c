/*
 * Keeps the client plugins found through ServiceLoader in one lazily built instance and answers
 * two queries over them: the extension elements for a named point, and the plugins that implement
 * a given interface. Both queries share one filter. When it is asked for server-enabled plugins
 * only, it keeps those whose id is in the set last passed to setPluginsOnServer. Plugins come back
 * in the order ServiceLoader found them.
 */
package ru.seltevo.bgbilling.kernel.plugin.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.kernel.plugin.common.BGPlugInElement;

/**
 * Плагины клиента, найденные в classpath, и их расширения. Плагин, включенный на сервере
 * (параметры pluginParams сервера), участвует и в выборках "только включенные на сервере".
 */
public class BGPluginManagerClient
{
	private static BGPluginManagerClient manager;

	private final List<BGPluginClient> plugins = new ArrayList<>();
	private Set<String> pluginsOnServer = new HashSet<>();

	/**
	 * The method is synchronized, so the first caller both creates the instance and loads the
	 * plugins before any other caller of getManager gets it. The list is filled once and is never
	 * reloaded.
	 */
	public static synchronized BGPluginManagerClient getManager()
	{
		if( manager == null )
		{
			manager = new BGPluginManagerClient();
			ServiceLoader.load( BGPluginClient.class ).forEach( manager.plugins::add );
		}
		return manager;
	}

	public void setPluginsOnServer( Set<String> pluginsOnServer )
	{
		// A null set becomes an empty one, so with onServer true no plugin passes the filter.
		this.pluginsOnServer = pluginsOnServer != null ? pluginsOnServer : new HashSet<>();
	}

	private List<BGPluginClient> getPlugins( boolean onServer )
	{
		List<BGPluginClient> result = new ArrayList<>();
		for( BGPluginClient plugin : plugins )
		{
			if( !onServer || pluginsOnServer.contains( plugin.getId() ) )
			{
				result.add( plugin );
			}
		}
		return result;
	}

	/**
	 * Расширения точки point из описаний плагинов.
	 */
	public List<BGPlugInElement> getExtensions( String point, boolean onServer )
	{
		List<BGPlugInElement> result = new ArrayList<>();
		for( BGPluginClient plugin : getPlugins( onServer ) )
		{
			NodeList list = plugin.getDescriptor().getElementsByTagName( "extension" );
			for( int i = 0; i < list.getLength(); i++ )
			{
				Element element = (Element)list.item( i );
				// Matching uses the exact point attribute, and getElementsByTagName searches all
				// descendants. An extension element without a point attribute gives an empty
				// string and so matches only an empty point.
				if( point.equals( element.getAttribute( "point" ) ) )
				{
					result.add( new BGPlugInElement( plugin, element ) );
				}
			}
		}
		return result;
	}

	/**
	 * Плагины, реализующие точку входа clazz.
	 */
	public <T> List<T> getInvokeables( Class<T> clazz, boolean onServer )
	{
		List<T> result = new ArrayList<>();
		for( BGPluginClient plugin : getPlugins( onServer ) )
		{
			if( clazz.isInstance( plugin ) )
			{
				result.add( clazz.cast( plugin ) );
			}
		}
		return result;
	}
}
