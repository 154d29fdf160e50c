/*
 * Menu entry bean holding an id and title, a role count, a default flag and a data string. The
 * default flag is mapped both to an XML attribute and to a persistence column named default.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import javax.persistence.Column;

import ru.seltevo.common.model.IdTitle;

public class MenuItem extends IdTitle {
    private int roleCount = 0;
    private boolean _default = false;
    /**
     * Starts as an empty string rather than null, so getData returns "" until setData is called.
     * Data is written as an XML element, not an attribute.
     */
    private String data = "";

    @XmlElement
    public String getData() {
        return data;
    }

    @XmlAttribute
    public int getRoleCount() {
        return roleCount;
    }

    @XmlAttribute
    @Column(name = "default")
    public boolean isDefault() {
        return _default;
    }

    public MenuItem setData(String data) {
        this.data = data;
        return this;
    }

    @Column(name = "default")
    public MenuItem setDefault(boolean value) {
        this._default = value;
        return this;
    }

    @Override
    public MenuItem setId(int id) {
        super.setId(id);
        return this;
    }

    public MenuItem setRoleCount(int roleCount) {
        this.roleCount = roleCount;
        return this;
    }

    @Override
    public MenuItem setTitle(String title) {
        super.setTitle(title);
        return this;
    }

}
