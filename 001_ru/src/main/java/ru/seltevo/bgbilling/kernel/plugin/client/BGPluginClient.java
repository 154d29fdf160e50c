package ru.seltevo.bgbilling.kernel.plugin.client;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.w3c.dom.Document;

/**
 * Плагин клиента (регистрируется как сервис java.util.ServiceLoader): код, описание с
 * расширениями (&lt;extension point="..."&gt;) и строки из набора ресурсов &lt;пакет плагина&gt;.setup.
 */
public abstract class BGPluginClient
{
	/**
	 * Plugin code; it is matched against the codes of plugins enabled on the server.
	 */
	public abstract String getId();

	public abstract Document getDescriptor();

	/**
	 * Строка ресурса плагина по ключу; без такого ключа - сам ключ.
	 */
	public String getResourceString( String key )
	{
		// The bundle is looked up on every call. A missing bundle or a missing key both return the
		// key itself, e.g. "title" -> "title".
		try
		{
			return ResourceBundle.getBundle( getClass().getPackageName() + ".setup" ).getString( key );
		}
		catch( MissingResourceException ex )
		{
			return key;
		}
	}
}
