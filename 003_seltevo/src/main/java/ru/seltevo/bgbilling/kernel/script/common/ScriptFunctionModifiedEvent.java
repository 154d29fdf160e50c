package ru.seltevo.bgbilling.kernel.script.common;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Изменена функция или библиотека скриптов; кэши скриптов нужно сбросить.
 * functionId 0 - изменение не относится к одной функции.
 */
@XmlRootElement
public class ScriptFunctionModifiedEvent
    extends Event
{
    /**
     * Annotated on the field, so JAXB reads the value directly even though it is final and has no
     * setter.
     */
    @XmlAttribute
    private final int functionId;

    protected ScriptFunctionModifiedEvent()
    {
        functionId = 0;
    }

    public ScriptFunctionModifiedEvent( final int functionId )
    {
        // Raised for CONTRACT_GLOBAL because a script change is not tied to one contract.
        super( 0, CONTRACT_GLOBAL, -1 );
        this.functionId = functionId;
    }

    public int getFunctionId()
    {
        return functionId;
    }
}
