package ru.seltevo.bgbilling.kernel.container.ws.common;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.client.ClientDirectoryInfo;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.model.Id;

/**
 * Клиент веб-сервисов, связанный с одним сервером: порты и справочники берутся
 * по адресу {@link #getUrl()}. Сервисы кешируются общим кешем всех клиентов.
 */
public abstract class WSLinkedClient
	extends WSClient
{
	protected WSLinkedClient()
	{
		super( true );
	}

	/**
	 * Адрес сервера (executer), от которого строятся адреса сервисов.
	 */
	public abstract String getUrl();

	public <T> T getPort( Class<T> iface, int moduleId )
	{
		// getUrl is read on every call, so a changed address applies to the next port requested.
		return getPort( getUrl(), iface, moduleId );
	}

	/**
	 * Справочник типа clazz модуля moduleId (тип помечен аннотацией DirectoryItem).
	 */
	public <K extends Id> Directory<K> getDirectory( Class<K> clazz, int moduleId )
		throws BGException
	{
		// The directory is resolved against this client's server address.
		return ClientDirectoryInfo.getDirectory( this, clazz, moduleId );
	}
}
