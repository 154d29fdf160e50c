/*
 * Id-and-title pair with an extra comment written as an XML element; all setters return this type
 * for chaining.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlElement;

import ru.seltevo.common.model.IdTitle;

public class ContractIdTitleComment extends IdTitle {
	private String comment;

	@XmlElement
	public String getComment() {
		return comment;
	}

	public ContractIdTitleComment setComment(String comment) {
		this.comment = comment;
		return this;
	}

	/**
	 * Overrides only to narrow the return type.
	 */
	@Override
	public ContractIdTitleComment setId( int id) {
		super.setId(id);
		return this;
	}

	@Override
	public ContractIdTitleComment setTitle( String title) {
		super.setTitle(title);
		return this;
	}
}
