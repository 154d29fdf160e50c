package ru.seltevo.bgbilling.kernel.event.events.system;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Запрос сообщений для абонента договора в веб-кабинете: обработчики добавляют сообщения, а
 * вызвавший читает собранный список.
 */
public class ContractWebMessagesEvent
    extends Event
{
    /**
     * The list is created by the field initializer, so the no-arg constructor also gets a list to
     * fill.
     */
    private final List<String> messages = new ArrayList<>();

    protected ContractWebMessagesEvent()
    {
    }

    public ContractWebMessagesEvent( final int contractId )
    {
        super( 0, contractId, -1 );
    }

    public void addMessage( final String message )
    {
        messages.add( message );
    }

    public List<String> getMessages()
    {
        // Returns the live list; callers can read and change what the handlers added.
        return messages;
    }
}
