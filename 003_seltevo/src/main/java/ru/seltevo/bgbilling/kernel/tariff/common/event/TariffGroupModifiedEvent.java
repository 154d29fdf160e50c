package ru.seltevo.bgbilling.kernel.tariff.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;

/**
 * Изменение справочника тарифных групп.
 * Старое и новое значения могут быть null, если изменён весь справочник.
 */
@XmlRootElement
public class TariffGroupModifiedEvent
    extends DirectoryItemModifiedEvent<TariffGroup>
{
    /**
     * No-arg constructor, used for XML deserialization.
     */
    protected TariffGroupModifiedEvent()
    {
    }

    /**
     * Pass null for both items when the whole directory changed.
     */
    public TariffGroupModifiedEvent( final int moduleId, final int userId, final TariffGroup oldItem, final TariffGroup newItem )
    {
        super( moduleId, userId, oldItem, newItem );
    }
}
