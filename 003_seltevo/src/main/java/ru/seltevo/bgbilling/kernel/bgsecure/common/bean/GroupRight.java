/*
 * A right node in a tree. parentId links each node to its parent, and children holds the nodes
 * below it through the Node contract. The @DirectoryItem annotation ties the class to
 * GroupRightModifiedEvent and UserService. Only parentId and title are marked as XML attributes.
 * Setters return this, except setChildren, whose signature is fixed by Node.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.List;

import ru.seltevo.bgbilling.kernel.bgsecure.common.event.GroupRightModifiedEvent;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.Node;

@DirectoryItem(eventClass = GroupRightModifiedEvent.class, serviceClass = UserService.class)
public class GroupRight extends Id implements Node<GroupRight> {
    /**
     * parentId names the parent node. children stays null until setChildren is called, so any code
     * walking the tree must handle a null list on leaves and fresh objects.
     */
    private int parentId;
    private int moduleId;
    private String title = null;
    private String module = null;
    /**
     * Defaults to SYSTEM, so a right built without setType counts as a system right.
     */
    private RightType type = RightType.SYSTEM;
    private List<GroupRight> children;
    @Override
    public List<GroupRight> getChildren() {
        return children;
    }
    public String getModule() {
        return module;
    }
    public int getModuleId() {
        return moduleId;
    }
    /**
     * The same value satisfies Node.getParentId and is written as an XML attribute.
     */
    @Override
    @XmlAttribute
    public int getParentId() {
        return parentId;
    }
    @XmlAttribute
    public String getTitle() {
        return title;
    }
    public RightType getType() {
        return type;
    }
    /**
     * This method must return void because it overrides a void method of Node, so unlike the other
     * setters it cannot be chained.
     */
    @Override
    public void setChildren(List<GroupRight> children) {
        this.children = children;
    }
    @Override
    public GroupRight setId(int id) {
        super.setId(id);
        return this;
    }
    public GroupRight setModule(String module) {
        this.module = module;
        return this;
    }
    public GroupRight setModuleId(int moduleId) {
        this.moduleId = moduleId;
        return this;
    }
    public GroupRight setParentId(int parentId) {
        this.parentId = parentId;
        return this;
    }
    public GroupRight setTitle(String title) {
        this.title = title;
        return this;
    }
    public GroupRight setType(RightType type) {
        this.type = type;
        return this;
    }
}
