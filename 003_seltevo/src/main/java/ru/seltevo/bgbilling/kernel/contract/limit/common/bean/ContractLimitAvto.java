/*
 * Holds one record with an id, a date, a decimal value, a status code and a user id and name. JAXB
 * maps the getters as XML attributes. Every setter returns the same instance, so all fields can be
 * filled in one chained expression.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

public class ContractLimitAvto {
	
	private int id = 0;
	private java.util.Date date;
	private java.math.BigDecimal value;
	/**
	 * Starts as the code of ContractLimitAvtoStatus.ON, so a record built without calling
	 * setStatus already carries that code.
	 */
	private String status = ContractLimitAvtoStatus.ON.getCode();
	private int userId;
	private String userName;

	@XmlAttribute
	public int getId() {
		return id;
	}

	public ContractLimitAvto setId(int id) {
		this.id = id;
		return this;
	}

	@XmlAttribute
	public java.util.Date getDate() {
		return date;
	}

	public ContractLimitAvto setDate(java.util.Date date) {
		this.date = date;
		return this;
	}

	@XmlAttribute
	public java.math.BigDecimal getValue() {
		return value;
	}

	public ContractLimitAvto setValue(java.math.BigDecimal value) {
		this.value = value;
		return this;
	}

	@XmlAttribute
	public String getStatus() {
		return status;
	}

	public ContractLimitAvto setStatus(String status) {
		this.status = status;
		return this;
	}

	@XmlAttribute
	public int getUserId() {
		return userId;
	}

	public ContractLimitAvto setUserId(int userId) {
		this.userId = userId;
		return this;
	}
	
	@XmlAttribute
	public String getUserName() {
		return userName;
	}

	public ContractLimitAvto setUserName(String userName) {
		this.userName = userName;
		return this;
	}

}
