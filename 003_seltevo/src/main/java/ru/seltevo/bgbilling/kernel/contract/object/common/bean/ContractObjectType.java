/*
 * Declares a contract object type as an EntitySpec marked as a directory item, with
 * ContractObjectTypeModifiedEvent named as the event class in its annotation. It adds no state of
 * its own. Each override calls the EntitySpec setter and returns this typed as ContractObjectType,
 * so the id, title, title macros, comment, hidden flag and module ids can all be set in one chain.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

import java.util.Set;

import ru.seltevo.bgbilling.kernel.contract.object.common.event.ContractObjectTypeModifiedEvent;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;

@DirectoryItem(eventClass = ContractObjectTypeModifiedEvent.class)
public class ContractObjectType extends EntitySpec {
    
    @Override
    public ContractObjectType setId(int id) {
        super.setId(id);
        return this;
    }

    @Override
    public ContractObjectType setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public ContractObjectType setEntityTitleMacros(String entityTitleMakros) {
        super.setEntityTitleMacros(entityTitleMakros);
        return this;
    }

    @Override
    public ContractObjectType setComment(String comment) {
        super.setComment(comment);
        return this;
    }

    @Override
    public ContractObjectType setHidden(boolean hidden) {
        super.setHidden(hidden);
        return this;
    }

    @Override
    public ContractObjectType setModuleIds(Set<Integer> moduleIds) {
        super.setModuleIds(moduleIds);
        return this;
    }

}
