/*
 * Defines a named group of contract parameters as an EntitySpec subtype. It adds only return-type
 * overrides for chaining and registers its attribute class with JAXB.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter;

import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractParameterGroupModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.oss.kernel.entity.common.bean.AbstractSpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;

/**
 * Names ContractParameterService as the service class and ContractParameterGroupModifiedEvent as
 * the event class for this directory item.
 */
@DirectoryItem(
        serviceClass = ContractParameterService.class,
        eventClass = ContractParameterGroupModifiedEvent.class
)
@XmlSeeAlso(ContractParameterGroupAttr.class)
public class ContractParameterGroup extends EntitySpec {

    private static final long serialVersionUID = 6934158770896561107L;

    /**
     * The overrides only narrow the return type so chained calls keep the ContractParameterGroup
     * type; the stored values are still set by the superclass.
     */
    @Override
    public ContractParameterGroup setId(int id) {
        super.setId(id);
        return this;
    }

    @Override
    public ContractParameterGroup setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public ContractParameterGroup setAttributeList(List<? extends AbstractSpecAttr> attributeList) {
        super.setAttributeList(attributeList);
        return this;
    }
}
