/*
 * Describes an amount bound to a date range, with an integer status and the id from Id. The
 * getters are exposed as XML attributes, and the setters chain by returning this.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.Id;

public class ContractLimitMovement extends Id {

	private java.math.BigDecimal amount;
	
	private java.util.Date dateFrom;
	
	private java.util.Date dateTo;
	
	/**
	 * Left at 0 until setStatus is called.
	 */
	private int status;
	
	@XmlAttribute
	public java.math.BigDecimal getAmount() {
		return amount;
	}
	
	@XmlAttribute
	public java.util.Date getDateFrom() {
		return dateFrom;
	}

	@XmlAttribute
	public java.util.Date getDateTo() {
		return dateTo;
	}
	
	@XmlAttribute
	public int getStatus() {
		return status;
	}

	public ContractLimitMovement setAmount(java.math.BigDecimal amount) {
		this.amount = amount;
		return this;
	}

	public ContractLimitMovement setDateFrom(java.util.Date dateFrom) {
		this.dateFrom = dateFrom;
		return this;
	}

	public ContractLimitMovement setDateTo(java.util.Date dateTo) {
		this.dateTo = dateTo;
		return this;
	}
	
	/**
	 * Returns ContractLimitMovement rather than Id, so setId can sit anywhere in a setter chain.
	 */
	@Override
	public ContractLimitMovement setId(int id) {
		super.setId(id);
		return this;
	}
	
	public ContractLimitMovement setStatus(int status) {
		this.status = status;
		return this;
	}

}
