/*
 * Describes one selectable item of a list-type contract parameter. It reuses
 * EntitySpecAttrListItem for storage and adds constructors that delegate to it, plus setters that
 * return this type.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter;

import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractParameterListItemModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrListItem;

/**
 * Names ContractParameterListItemModifiedEvent as the event class and ContractParameterService as
 * the service class for this directory item.
 */
@DirectoryItem(
        eventClass = ContractParameterListItemModifiedEvent.class,
        serviceClass = ContractParameterService.class
)
public class ContractParameterListItem extends EntitySpecAttrListItem {

    private static final long serialVersionUID = -3523159822055689583L;

    /**
     * No-argument constructor for frameworks such as JAXB that create an empty instance and then
     * fill it through setters.
     */
    public ContractParameterListItem() {
    }

    /**
     * All three arguments are passed straight to the superclass constructor.
     */
    public ContractParameterListItem(int id, int attributeId, String title) {
        super(id, attributeId, title);
    }

    /**
     * Like the three-argument form, but it also passes inUse on.
     */
    public ContractParameterListItem(int id, int attributeId, String title, boolean inUse) {
        super(id, attributeId, title, inUse);
    }

    /**
     * Each override calls the superclass setter and returns this for chaining.
     */
    @Override
    public ContractParameterListItem setId(int id) {
        super.setId(id);
        return this;
    }

    @Override
    public ContractParameterListItem setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    /**
     * Setter counterpart of the constructors' attributeId argument, which the superclass takes in
     * the same position.
     */
    @Override
    public ContractParameterListItem setParameterId(int parameterId) {
        super.setParameterId(parameterId);
        return this;
    }

    @Override
    public ContractParameterListItem setInUse(boolean inUse) {
        super.setInUse(inUse);
        return this;
    }
}
