/*
 * Describes a single contract parameter. It extends the generic spec attribute with display order,
 * customer read and write flags, and an always-visible flag. The inherited setters are overridden
 * only so chaining returns this type. The new values are exposed to JAXB as attributes.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractParameterGroupAttrModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.oss.kernel.entity.common.bean.AbstractSpecAttr;

/**
 * Names ContractParameterService as the service class and ContractParameterGroupAttrModifiedEvent
 * as the event class for this directory item.
 */
@DirectoryItem(
        serviceClass = ContractParameterService.class,
        eventClass = ContractParameterGroupAttrModifiedEvent.class
)
public class ContractParameterGroupAttr extends AbstractSpecAttr {

    private static final long serialVersionUID = 6934158770896561107L;

    /**
     * Each override calls the superclass setter and returns this, so chains of inherited and new
     * setters can be mixed freely.
     */
    @Override
    public ContractParameterGroupAttr setId(int id) {
        super.setId(id);
        return this;
    }

    @Override
    public ContractParameterGroupAttr setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public ContractParameterGroupAttr setType(int type) {
        super.setType(type);
        return this;
    }

    @Override
    public ContractParameterGroupAttr setComment(String comment) {
        super.setComment(comment);
        return this;
    }

    @Override
    public ContractParameterGroupAttr setHistory(boolean history) {
        super.setHistory(history);
        return this;
    }

    /**
     * The customer read and write flags default to false until they are set.
     */
    private boolean customerWrite;
    private boolean customerRead;
    /**
     * This is the sort position, defaulting to 0;
     * ContractParameterService.contractParameterGroupAttrOrderSet sets parameter order from the
     * order of its list argument.
     */
    private int order;
    private boolean alwaysVisible = false;

    /**
     * The getters for the four added fields are all marshalled as XML attributes.
     */
    @XmlAttribute
    public int getOrder() {
        return order;
    }

    public ContractParameterGroupAttr setOrder(int order) {
        this.order = order;
        return this;
    }

    /**
     * Boolean getters use the is prefix, so JAXB derives the property names customerRead,
     * customerWrite and alwaysVisible from them.
     */
    @XmlAttribute
    public boolean isCustomerRead() {
        return customerRead;
    }

    public ContractParameterGroupAttr setCustomerRead(boolean customerRead) {
        this.customerRead = customerRead;
        return this;
    }

    @XmlAttribute
    public boolean isCustomerWrite() {
        return customerWrite;
    }

    public ContractParameterGroupAttr setCustomerWrite(boolean customerWrite) {
        this.customerWrite = customerWrite;
        return this;
    }

    @XmlAttribute
    public boolean isAlwaysVisible() {
        return alwaysVisible;
    }

    public ContractParameterGroupAttr setAlwaysVisible(boolean alwaysVisible) {
        this.alwaysVisible = alwaysVisible;
        return this;
    }
}
