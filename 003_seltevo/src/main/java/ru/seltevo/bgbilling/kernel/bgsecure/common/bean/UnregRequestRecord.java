package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.LocalDateTime;

import javax.persistence.Column;

import ru.seltevo.common.model.ContractIdable;
import ru.seltevo.common.xml.XmlAdapters;

public class UnregRequestRecord implements ContractIdable {
    /**
     * Held as LocalDateTime, which has no zone. Its XML form is produced by
     * XmlAdapters.LocalDateTimeAdapter, as declared on the getter.
     */
    private LocalDateTime lastTime;
    private int userId;
    private int contractId;
    private String action;
    /**
     * Here the module id is a String, not an int as in the other beans of this package.
     */
    private String moduleId;
    private String moduleName;
    private String service;
    private String operation;

    @XmlAttribute
    public String getAction() {
        return action;
    }

    /**
     * Overrides ContractIdable, so the record can be passed wherever a contract id holder is
     * expected.
     */
    @Override
    @XmlAttribute
    public int getContractId() {
        return contractId;
    }

    @XmlAttribute
    @XmlJavaTypeAdapter(type = LocalDateTime.class, value = XmlAdapters.LocalDateTimeAdapter.class)
    public LocalDateTime getLastTime() {
        return lastTime;
    }

    @XmlAttribute
    public String getModuleId() {
        return moduleId;
    }

    @XmlAttribute
    public String getModuleName() {
        return moduleName;
    }

    @XmlAttribute
    public String getOperation() {
        return operation;
    }

    @XmlAttribute
    public String getService() {
        return service;
    }

    @XmlAttribute
    public int getUserId() {
        return userId;
    }

    @Column(name = "action")
    public UnregRequestRecord setAction(String action) {
        this.action = action;
        return this;
    }

    @Column(name = "contract_id")
    public UnregRequestRecord setContractId(int contractId) {
        this.contractId = contractId;
        return this;
    }

    @Column(name = "last_time")
    public UnregRequestRecord setLastTime(LocalDateTime lastTime) {
        this.lastTime = lastTime;
        return this;
    }

    @Column(name = "module_id")
    public UnregRequestRecord setModuleId(String moduleId) {
        this.moduleId = moduleId;
        return this;
    }

    public UnregRequestRecord setModuleName(String moduleName) {
        this.moduleName = moduleName;
        return this;
    }

    @Column(name = "operation")
    public UnregRequestRecord setOperation(String operation) {
        this.operation = operation;
        return this;
    }

    @Column(name = "service")
    public UnregRequestRecord setService(String service) {
        this.service = service;
        return this;
    }

    @Column(name = "user_id")
    public UnregRequestRecord setUserId(int userId) {
        this.userId = userId;
        return this;
    }
}
