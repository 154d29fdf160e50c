/*
 * User reference holding an id and a name. @DirectoryItem ties it to UserInfoModifiedEvent and
 * UserService. Both the GUI title and toString return the name, so a null name shows as null in
 * either place.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.bgbilling.kernel.bgsecure.common.event.UserInfoModifiedEvent;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.model.GuiTitlable;
import ru.seltevo.common.model.Id;

@DirectoryItem(eventClass = UserInfoModifiedEvent.class, serviceClass = UserService.class)
public class UserInfo extends Id implements GuiTitlable {
    private String name;

    public UserInfo() {
    }

    public UserInfo(int id, String name) {
        super(id);
        this.name = name;
    }

    /**
     * Delegates to getName, so what the GUI displays always equals the stored name.
     */
    @Override
    public String getGuiTitle() {
        return getName();
    }

    @XmlAttribute
    public String getName() {
        return name;
    }

    @Override
    public UserInfo setId(int id) {
        super.setId(id);
        return this;
    }

    public UserInfo setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Returns the name and not the id, so two users with the same name print identically.
     */
    @Override
    public String toString() {
        return getName();
    }

}
