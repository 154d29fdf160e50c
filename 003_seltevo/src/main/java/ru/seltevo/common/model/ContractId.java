/*
 * Holds a single contract id, exposed as an XML attribute, which defaults to 0 and is set through
 * a chainable setter.
 */
package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlAttribute;

public class ContractId implements ContractIdable {
	private int contractId = 0;

	@Override
	@XmlAttribute
	public int getContractId() {
		return contractId;
	}

	public ContractId setContractId(int contractId) {
		this.contractId = contractId;
		return this;
	}
}
