package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Request wrapper for the tariffPlanMtreeCreate operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffPlanMtreeCreate", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/", propOrder = {
        "moduleId",
        "treeId",
        "parentTreeId"
})
@XmlRootElement(name = "tariffPlanMtreeCreate", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffPlanMtreeCreate {

    // Elements are unqualified and must appear in propOrder sequence moduleId, treeId,
    // parentTreeId; reordering fields alone does not change the XML order.
    @XmlElement(name = "moduleId", namespace = "")
    private int moduleId;
    // A missing treeId likewise reads as 0, so callers cannot tell absent from zero.
    @XmlElement(name = "treeId", namespace = "")
    private int treeId;
    // As a primitive int, a missing parentTreeId unmarshals to 0, indistinguishable from an
    // explicit 0.
    @XmlElement(name = "parentTreeId", namespace = "")
    private int parentTreeId;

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

    /**
     * Gets the value of the parentTreeId property.
     */
    public int getParentTreeId() {
        return parentTreeId;
    }

    /**
     * Sets the value of the parentTreeId property.
     */
    public void setParentTreeId(int value) {
        this.parentTreeId = value;
    }

}
