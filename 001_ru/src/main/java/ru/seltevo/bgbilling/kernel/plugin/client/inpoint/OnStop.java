package ru.seltevo.bgbilling.kernel.plugin.client.inpoint;

/**
 * Точка входа плагина клиента: отключение от сервера.
 */
public interface OnStop
{
	/**
	 * Called for each plugin implementing this interface when the client disconnects.
	 */
	void onStop();
}
