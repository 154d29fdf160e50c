/*
 * Root JAXB element holding contract search criteria, each read through an @XmlElement getter and
 * set through a setter that returns this for chaining.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ContractFilters {
	/**
	 * Defaults are contractId 0, null title and comment, faceType -1, groupMask 0 and all flags
	 * false; these are what gets sent for criteria the caller never sets.
	 */
	private int contractId = 0;
	private String title = null;
	private String comment = null;
	private int faceType = -1;
	private long groupMask = 0;
	private boolean subContracts = false;
	private boolean closed = false;
	private boolean hidden = false;

	@XmlElement
	public String getComment() {
		return comment;
	}

	@XmlElement
	public int getContractId() {
		return contractId;
	}

	@XmlElement
	public int getFaceType() {
		return faceType;
	}

	/**
	 * A long, like the groups field of Contract.
	 */
	@XmlElement
	public long getGroupMask() {
		return groupMask;
	}

	@XmlElement
	public String getTitle() {
		return title;
	}

	@XmlElement
	public boolean isClosed() {
		return closed;
	}

	@XmlElement
	public boolean isHidden() {
		return hidden;
	}

	@XmlElement
	public boolean isSubContracts() {
		return subContracts;
	}

	public ContractFilters setClosed(boolean closed) {
		this.closed = closed;
		return this;
	}

	public ContractFilters setComment(String comment) {
		this.comment = comment;
		return this;
	}

	public ContractFilters setContractId(int contractId) {
		this.contractId = contractId;
		return this;
	}

	/**
	 * Any int is stored; the default -1 lies outside the 0 and 1 that Contract.setFace writes into
	 * personType.
	 */
	public ContractFilters setFaceType(int faceType) {
		this.faceType = faceType;
		return this;
	}

	public ContractFilters setGroupMask(long groupMask) {
		this.groupMask = groupMask;
		return this;
	}

	public ContractFilters setHidden(boolean hidden) {
		this.hidden = hidden;
		return this;
	}

	public ContractFilters setSubContracts(boolean subContracts) {
		this.subContracts = subContracts;
		return this;
	}

	public ContractFilters setTitle(String title) {
		this.title = title;
		return this;
	}
}
