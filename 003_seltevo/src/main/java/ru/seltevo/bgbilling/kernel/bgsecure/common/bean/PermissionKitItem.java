/*
 * Bean for a permission kit, with an id and title, a description, and counts of actions, action
 * groups and roles. All four extra fields are exposed as XML attributes. Setters chain by
 * returning this.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.IdTitle;

public class PermissionKitItem extends IdTitle {
    /**
     * Null by default. Because it is an attribute, an unset description is simply left out of the
     * XML rather than written empty.
     */
    private String description = null;
    /**
     * The three counts start at 0 and are plain stored values; nothing in this class recomputes
     * them.
     */
    private int actionCount = 0;
    private int actionGroupCount = 0;
    private int roleCount = 0;

    @XmlAttribute
    public int getActionCount() {
        return actionCount;
    }

    @XmlAttribute
    public int getActionGroupCount() {
        return actionGroupCount;
    }

    @XmlAttribute
    public String getDescription() {
        return description;
    }

    @XmlAttribute
    public int getRoleCount() {
        return roleCount;
    }

    public PermissionKitItem setActionCount(int actionCount) {
        this.actionCount = actionCount;
        return this;
    }

    public PermissionKitItem setActionGroupCount(int actionGroupCount) {
        this.actionGroupCount = actionGroupCount;
        return this;
    }

    public PermissionKitItem setDescription(String description) {
        this.description = description;
        return this;
    }

    @Override
    public PermissionKitItem setId(int id) {
        super.setId(id);
        return this;
    }

    public PermissionKitItem setRoleCount(int roleCount) {
        this.roleCount = roleCount;
        return this;
    }

    @Override
    public PermissionKitItem setTitle(String title) {
        super.setTitle(title);
        return this;
    }

}
