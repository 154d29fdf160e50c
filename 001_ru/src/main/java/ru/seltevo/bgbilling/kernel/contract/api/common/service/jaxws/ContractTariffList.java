/*
 * Request wrapper for the contractTariffList operation, with four unqualified child elements in
 * the propOrder sequence contractId, hiddenClosed, entityModuleId, entityId. Its root element and
 * type use the same namespace built from the reversed service package as the other wrappers here,
 * and JAXB binds the private fields directly through field access.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractTariffList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractTariffList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = { "contractId", "hiddenClosed",
        "entityModuleId", "entityId" })
public class ContractTariffList {

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // Primitive boolean, so it reads as false when the element is absent and is sent as false
    // unless the setter is called.
    @XmlElement(name = "hiddenClosed", namespace = "")
    private boolean hiddenClosed;
    // Both entity fields are primitive ints, so a request that leaves them unset sends 0 for each.
    @XmlElement(name = "entityModuleId", namespace = "")
    private int entityModuleId;
    @XmlElement(name = "entityId", namespace = "")
    private int entityId;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public boolean isHiddenClosed() {
        return hiddenClosed;
    }

    public void setHiddenClosed(boolean hiddenClosed) {
        this.hiddenClosed = hiddenClosed;
    }

    public int getEntityModuleId() {
        return entityModuleId;
    }

    public void setEntityModuleId(int entityModuleId) {
        this.entityModuleId = entityModuleId;
    }

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }
}
