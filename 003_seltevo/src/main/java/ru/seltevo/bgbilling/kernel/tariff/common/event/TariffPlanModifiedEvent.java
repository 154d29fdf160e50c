package ru.seltevo.bgbilling.kernel.tariff.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;

/**
 * Изменение справочника тарифных планов.
 * Старое и новое значения могут быть null, если изменён весь справочник.
 */
@XmlRootElement
public class TariffPlanModifiedEvent
    extends DirectoryItemModifiedEvent<TariffPlan>
{
    /**
     * No-arg constructor, used for XML deserialization.
     */
    protected TariffPlanModifiedEvent()
    {
    }

    /**
     * Pass null for both items when the whole directory changed.
     */
    public TariffPlanModifiedEvent( final int moduleId, final int userId, final TariffPlan oldItem, final TariffPlan newItem )
    {
        super( moduleId, userId, oldItem, newItem );
    }
}
