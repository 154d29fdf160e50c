package ru.seltevo.bgbilling.kernel.script.server.dev;

import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Основа классов скриптов событий.
 */
public abstract class EventScriptBase<E extends Event>
	extends BGLogger
	implements EventScript<E>
{
}
