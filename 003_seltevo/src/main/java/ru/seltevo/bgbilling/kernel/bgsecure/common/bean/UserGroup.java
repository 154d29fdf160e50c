/*
 * User group with id and title, plus a count of users exposed as an XML attribute. It is an XML
 * root element and a ListItem.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.ListItem;

@XmlRootElement
public class UserGroup extends IdTitle implements ListItem {
    /**
     * Starts at 0. It is stored as given and not derived from any list.
     */
    private int users = 0;

    public UserGroup() {}

    public UserGroup(int id, String title) {
        super(id, title);
    }

    @XmlAttribute
    public int getUsers() {
        return users;
    }

    public UserGroup setUsers(int users) {
        this.users = users;
        return this;
    }

}
