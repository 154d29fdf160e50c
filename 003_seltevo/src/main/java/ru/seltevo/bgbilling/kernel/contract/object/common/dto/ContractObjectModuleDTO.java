/*
 * Carries one module entry for XML transfer: the id, title, module and client package go out as
 * attributes, and the module entities go out as child elements. Each setter returns the same
 * instance, so a complete object can be built in one chained expression.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.dto;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.List;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ModuleEntity;

/**
 * Привязка модуля к единице учета
 */
public class ContractObjectModuleDTO {
    private int moduleId;
    private String title;
    private String module;
    private String clientPackage;
    private List<ModuleEntity> moduleEntities;

    @XmlAttribute
    public String getClientPackage() {
        return clientPackage;
    }

    @XmlAttribute
    public String getModule() {
        return module;
    }

    /**
     * This is the only property mapped as an element rather than an attribute, because a list of
     * beans cannot be written as a single attribute value.
     */
    @XmlElement
    public List<ModuleEntity> getModuleEntities() {
        return moduleEntities;
    }

    @XmlAttribute
    public int getModuleId() {
        return moduleId;
    }

    @XmlAttribute
    public String getTitle() {
        return title;
    }

    public ContractObjectModuleDTO setClientPackage(String clientPackage) {
        this.clientPackage = clientPackage;
        return this;
    }

    public ContractObjectModuleDTO setModule(String module) {
        this.module = module;
        return this;
    }

    public ContractObjectModuleDTO setModuleEntities(List<ModuleEntity> moduleEntities) {
        // Keeps the caller's list reference itself rather than a copy, so later changes to that
        // list show through the getter and in the marshalled XML.
        this.moduleEntities = moduleEntities;
        return this;
    }

    public ContractObjectModuleDTO setModuleId(int moduleId) {
        this.moduleId = moduleId;
        return this;
    }

    public ContractObjectModuleDTO setTitle(String title) {
        this.title = title;
        return this;
    }
}
