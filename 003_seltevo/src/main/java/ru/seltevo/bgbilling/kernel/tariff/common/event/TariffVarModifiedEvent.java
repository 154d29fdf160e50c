/*
 * Event naming one changed tariff variable by id; the id is carried as an XML attribute.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.event;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Изменена тарифная переменная или её значения. Модуль 0: переменные принадлежат ядру.
 */
@XmlRootElement
public class TariffVarModifiedEvent
    extends Event
{
    @XmlAttribute
    private final int tariffVarId;

    protected TariffVarModifiedEvent()
    {
        // The no-argument form sets tariffVarId to 0.
        tariffVarId = 0;
    }

    public TariffVarModifiedEvent( final int tariffVarId )
    {
        // Passes module 0, CONTRACT_GLOBAL as the contract and user -1 to the base event.
        super( 0, CONTRACT_GLOBAL, -1 );
        this.tariffVarId = tariffVarId;
    }

    public int getTariffVarId()
    {
        return tariffVarId;
    }
}
