/*
 * Id-and-title entity that adds a contract id; its chainable setter returns this subtype rather
 * than IdTitle.
 */
package ru.seltevo.common.model;

public class IdTitleContractId extends IdTitle implements ContractIdable {
	private int contractId;

	@Override
	public int getContractId() {
		return contractId;
	}

	public IdTitleContractId setContractId(int contractId) {
		this.contractId = contractId;
		return this;
	}
}
