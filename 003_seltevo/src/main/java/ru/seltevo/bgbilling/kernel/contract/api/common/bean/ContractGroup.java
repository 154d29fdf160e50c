/*
 * Named contract group marked as a directory item, with its service and event classes given in the
 * annotation. Groups sort by title without regard to letter case, and the setters return this for
 * chaining.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractGroupModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractGroupService;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

@DirectoryItem(
		serviceClass = ContractGroupService.class,
		eventClass = ContractGroupModifiedEvent.class)
public class ContractGroup extends IdTitle implements Comparable<ContractGroup> {
	/**
	 * Both flags start as true, so a group made by either constructor is enabled and editable.
	 */
	private boolean enabled = true;
	private boolean editable = true;
	private String comment = null;

	public ContractGroup() {
	}

	public ContractGroup(int id, String title) {
		super(id, title);
	}

	@Override
	public int compareTo(ContractGroup o) {
		return Utils.maskNull(this.getTitle()).toLowerCase().compareTo(
				Utils.maskNull(o.getTitle()).toLowerCase());
	}

	public String getComment() {
		return comment;
	}

	@Deprecated
	public boolean getNotEditable() {
		return !editable;
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public ContractGroup setId( int id) {
		super.setId(id);
		return this;
	}

	@Override
	public ContractGroup setTitle( String title) {
		super.setTitle(title);
		return this;
	}

	public ContractGroup setComment(String comment) {
		this.comment = comment;
		return this;
	}

	public ContractGroup setEditable( boolean editable) {
		this.editable = editable;
		return this;
	}

	public ContractGroup setEnabled( boolean enabled) {
		this.enabled = enabled;
		return this;
	}
	
	@Deprecated
	public void setNotEditable( boolean notEditable) {
		this.editable = !notEditable;
	}
}
