package ru.seltevo.bgbilling.kernel.bgsecure.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;

/**
 * Изменение справочника пользователей. Справочник перечитывается целиком, поэтому старое и новое
 * значения не передаются; модуль 0 - справочник ядра.
 */
@XmlRootElement
public class UserInfoModifiedEvent
    extends DirectoryItemModifiedEvent<UserInfo>
{
    public UserInfoModifiedEvent()
    {
        // The same public constructor serves senders and JAXB, so every instance carries these
        // fixed values.
        super( 0, -1, null, null );
    }
}
