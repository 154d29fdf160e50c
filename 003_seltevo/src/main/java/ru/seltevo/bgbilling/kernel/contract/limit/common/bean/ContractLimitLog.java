/*
 * Carries one log entry tied to a contract: a date, the acting user's id and name, a limit value,
 * a day count and a free comment, with the id inherited from Id. The getters are mapped for JAXB,
 * and every setter returns this so calls can be chained.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.math.BigDecimal;
import java.util.Date;

import ru.seltevo.common.model.Id;

public class ContractLimitLog extends Id {

	private int contractId = 0;

	private Date date = null;

	private int userId = 0;

	private String userName = null;

	private BigDecimal limitValue = null;

	/**
	 * Serialized as a child XML element through getComment, unlike the other fields, which become
	 * attributes.
	 */
	private String comment = null;

	private int days = 0;

	@XmlElement
	public String getComment() {
		return comment;
	}

	@XmlAttribute
	public int getContractId() {
		return contractId;
	}

	@XmlAttribute
	public Date getDate() {
		return date;
	}

	@XmlAttribute
	public int getDays() {
		return days;
	}

	@XmlAttribute
	public BigDecimal getLimitValue() {
		return limitValue;
	}

	@XmlAttribute
	public int getUserId() {
		return userId;
	}

	@XmlAttribute
	public String getUserName() {
		return userName;
	}

	public ContractLimitLog setComment(String comment) {
		this.comment = comment;
		return this;
	}

	public ContractLimitLog setContractId(int contractId) {
		this.contractId = contractId;
		return this;
	}

	public ContractLimitLog setDate(Date date) {
		this.date = date;
		return this;
	}

	public ContractLimitLog setDays(int days) {
		this.days = days;
		return this;
	}

	/**
	 * Overridden only to narrow the return type, so a chain that starts with setId can still call
	 * the ContractLimitLog setters.
	 */
	@Override
	public ContractLimitLog setId(int id) {
		super.setId(id);
		return this;
	}

	public ContractLimitLog setLimitValue(BigDecimal limitValue) {
		this.limitValue = limitValue;
		return this;
	}

	public ContractLimitLog setUserId(int userId) {
		this.userId = userId;
		return this;
	}

	public ContractLimitLog setUserName(String userName) {
		this.userName = userName;
		return this;
	}
}
