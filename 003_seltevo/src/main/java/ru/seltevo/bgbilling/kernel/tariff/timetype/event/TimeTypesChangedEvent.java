package ru.seltevo.bgbilling.kernel.tariff.timetype.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Изменён справочник типов времени (добавлен, изменён или удалён тип).
 */
@XmlRootElement
public class TimeTypesChangedEvent
	extends Event
{
	/**
	 * JAXB needs a no-argument constructor to unmarshal the event. Making it protected keeps
	 * ordinary code on the userId constructor.
	 */
	protected TimeTypesChangedEvent()
	{
	}

	public TimeTypesChangedEvent( int userId )
	{
		super( 0, CONTRACT_GLOBAL, userId );
	}
}
