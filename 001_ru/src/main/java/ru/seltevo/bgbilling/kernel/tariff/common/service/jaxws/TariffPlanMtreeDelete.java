package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Request wrapper for the tariffPlanMtreeDelete operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffPlanMtreeDelete", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/", propOrder = {
        "moduleId",
        "treeId"
})
@XmlRootElement(name = "tariffPlanMtreeDelete", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffPlanMtreeDelete {

    // Element order on the wire follows propOrder, moduleId before treeId, and both are
    // unqualified.
    @XmlElement(name = "moduleId", namespace = "")
    private int moduleId;
    // Primitive int: an absent element yields 0, not null, so a request without treeId still
    // reaches the operation carrying 0.
    @XmlElement(name = "treeId", namespace = "")
    private int treeId;

    /**
     * Gets the value of the moduleId property.
     */
    public int getModuleId() {
        return moduleId;
    }

    /**
     * Sets the value of the moduleId property.
     */
    public void setModuleId(int value) {
        this.moduleId = value;
    }

    /**
     * Gets the value of the treeId property.
     */
    public int getTreeId() {
        return treeId;
    }

    /**
     * Sets the value of the treeId property.
     */
    public void setTreeId(int value) {
        this.treeId = value;
    }

}
