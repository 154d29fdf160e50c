/*
 * Holds one change-log record: the action code, the contract and object it concerns, the user who
 * made the change, a description and a date. Each setter returns this, so a record can be built in
 * one chained expression.
 */
package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

/**
 * Запись журнала изменений объекта (см. LoggingAbstractManager). action: 0 - создание, 1 -
 * изменение, 2 - удаление.
 */
public class LogEntry extends Id {
	private int action;
	private int contractId;
	private int objectId;
	private int userId;
	private String userName;
	private String description;
	private Date date;

	/**
	 * Action, contract, object, user and date values go to XML as attributes of the record
	 * element.
	 */
	@XmlAttribute
	public int getAction() {
		return action;
	}

	public LogEntry setAction(int action) {
		this.action = action;
		return this;
	}

	@XmlAttribute
	public int getContractId() {
		return contractId;
	}

	public LogEntry setContractId(int contractId) {
		this.contractId = contractId;
		return this;
	}

	@XmlAttribute
	public int getObjectId() {
		return objectId;
	}

	public LogEntry setObjectId(int objectId) {
		this.objectId = objectId;
		return this;
	}

	@XmlAttribute
	public int getUserId() {
		return userId;
	}

	public LogEntry setUserId(int userId) {
		this.userId = userId;
		return this;
	}

	@XmlAttribute
	public String getUserName() {
		return userName;
	}

	public LogEntry setUserName(String userName) {
		this.userName = userName;
		return this;
	}

	public String getDescription() {
		return description;
	}

	public LogEntry setDescription(String description) {
		this.description = description;
		return this;
	}

	@XmlAttribute
	public Date getDate() {
		return date;
	}

	/**
	 * The stored Date is the same object the caller passed in, so later changes to it show through
	 * the record.
	 */
	public LogEntry setDate(Date date) {
		this.date = date;
		return this;
	}
}
