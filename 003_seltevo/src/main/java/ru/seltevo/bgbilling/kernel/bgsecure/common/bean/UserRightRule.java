/*
 * Rule bean that belongs to a module and a right group and holds a rule string. It has an active
 * flag and a right type. All fields except rightType are XML attributes.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.IdTitle;

public class UserRightRule extends IdTitle {
    private int moduleId = 0;
    private int rightGroupId = 0;
    private String rule = null;
    /**
     * A new rule is active by default, so a rule must be switched off explicitly with
     * setActive(false).
     */
    private boolean active = true;
    private RightType rightType = RightType.SYSTEM;
    @XmlAttribute
    public int getModuleId() {
        return moduleId;
    }
    @XmlAttribute
    public int getRightGroupId() {
        return rightGroupId;
    }
    /**
     * Returns the stored type, which is SYSTEM unless setRightType was called.
     */
    public RightType getRightType() {
        return rightType;
    }
    @XmlAttribute
    public String getRule() {
        return rule;
    }
    @XmlAttribute
    public boolean isActive() {
        return active;
    }
    public UserRightRule setActive(boolean active) {
        this.active = active;
        return this;
    }
    @Override
    public UserRightRule setId(int id) {
        super.setId(id);
        return this;
    }
    public UserRightRule setModuleId(int moduleId) {
        this.moduleId = moduleId;
        return this;
    }
    public UserRightRule setRightGroupId(int rightGroupId) {
        this.rightGroupId = rightGroupId;
        return this;
    }
    public UserRightRule setRightType(RightType rightType) {
        this.rightType = rightType;
        return this;
    }
    public UserRightRule setRule(String rule) {
        this.rule = rule;
        return this;
    }
    @Override
    public UserRightRule setTitle(String title) {
        super.setTitle(title);
        return this;
    }
}
