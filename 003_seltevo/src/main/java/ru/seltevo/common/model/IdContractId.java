/*
 * Id that also carries a contract id, which defaults to 0, with a setter that returns this subtype
 * for chaining.
 */
package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlAttribute;

public class IdContractId extends Id implements ContractIdable {
	private int contractId = 0;

	@Override
	@XmlAttribute
	public int getContractId() {
		return contractId;
	}

	public IdContractId setContractId(int contractId) {
		this.contractId = contractId;
		return this;
	}
}
