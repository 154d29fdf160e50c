package ru.seltevo.bgbilling.kernel.script.server.dev;

import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.sql.ConnectionSet;

/**
 * Глобальный скрипт, реализованный классом: запускается вручную из администрирования.
 */
public interface GlobalScript
{
	/**
	 * Entry point of a manual run; any exception passes on to whoever started it.
	 */
	public void execute( Setup setup, ConnectionSet connectionSet )
		throws Exception;
}
