/*
 * Mutable contract bean extending Entity, read through JAXB attribute getters and filled through
 * setters that return this for chaining. Person type and the super-contract link are stored as raw
 * numbers, and getFace, isSub, isSuper, isDependSub and isIndependSub compute their answers from
 * them. fromContract copies every field declared here plus id and title into a new instance.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.math.BigDecimal;
import java.util.Date;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractFace;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.oss.kernel.entity.common.bean.Entity;

public class Contract extends Entity {
	/**
	 * Values for balanceMode; the field starts at 0, which is CREDIT_BALANCE_MODE.
	 */
	public static final byte CREDIT_BALANCE_MODE = 0;
	public static final byte DEBET_BALANCE_MODE = 1;

	/**
	 * superContractId of -1 marks a super contract, a positive value points at a parent, and 0
	 * means neither; the SUB_MODE values are compared with balanceSubMode.
	 */
	public static final int IS_SUPER = -1;
	public static final int IS_INDEPENDENT = 0;
	public static final int SUB_MODE_DEPENDENT = 0;
	public static final int SUB_MODE_INDEPENDENT = 1;

	// Общие свойства
	private long groups = 0;
	private String password;
	private Date dateFrom;
	private Date dateTo;
	private byte balanceMode;

	private BigDecimal limit = BigDecimal.ZERO;
	private int paramGroupId;
	private byte personType;
	private boolean hidden;

	// Связь с суперконтрактом
	private int superContractId;
	private String dependSubList = "";

	// Состояние
	private byte status;
	private java.util.Date statusTimeChange;

	private String comment = "";
	private int commentPatternId;

	private byte balanceSubMode;
	private int domainId;

	/**
	 * this.limit - лимит. По умолчанию BigDecimal.ZERO.
	 */
	@XmlAttribute
	public BigDecimal getBalanceLimit() {
		return limit;
	}

	@XmlAttribute
	public byte getBalanceMode() {
		return balanceMode;
	}

	@XmlAttribute
	public byte getBalanceSubMode() {
		return balanceSubMode;
	}

	@XmlAttribute
	public String getComment() {
		return comment;
	}

	@XmlAttribute
	public int getCommentPatternId() {
		return commentPatternId;
	}

	@XmlAttribute
	public Date getDateFrom() {
		return dateFrom;
	}

	@XmlAttribute
	public Date getDateTo() {
		return dateTo;
	}

	/**
	 * this.dependSubList - по умолчанию пустая строка.
	 */
	@XmlAttribute
	public String getDependSubList() {
		return dependSubList;
	}

	@XmlAttribute
	public int getDomainId() {
		return domainId;
	}

	@XmlAttribute
	public ContractFace getFace() {
		// Only 0 maps to FIZIC; every other personType, 1 included, reads as URIC.
		return personType == 0 ? ContractFace.FIZIC : ContractFace.URIC;
	}

	/**
	 * this.groups - по умолчанию 0.
	 */
	@XmlAttribute
	public long getGroups() {
		return groups;
	}

	@XmlAttribute
	public int getParamGroupId() {
		return paramGroupId;
	}

	@XmlAttribute
	public String getPassword() {
		return password;
	}

	@XmlAttribute
	public byte getPersonType() {
		return personType;
	}

	@XmlAttribute
	public byte getStatus() {
		return status;
	}

	@XmlAttribute
	public Date getStatusTimeChange() {
		return statusTimeChange;
	}

	@XmlAttribute
	public int getSuperContractId() {
		return superContractId;
	}

	public boolean isActualDate(Date date) {
		// Delegates the period check to TimeUtils with this contract's dateFrom and dateTo.
		return TimeUtils.dateInRange(date, dateFrom, dateTo);
	}

	@XmlAttribute
	public boolean isDependSub() {
		// Needs both a parent (superContractId above 0) and balanceSubMode 0; a balanceSubMode
		// other than 0 or 1 makes isDependSub and isIndependSub both false.
		return superContractId > 0 && balanceSubMode == SUB_MODE_DEPENDENT;
	}

	@XmlAttribute
	public boolean isHidden() {
		return hidden;
	}

	@XmlAttribute
	public boolean isIndependSub() {
		return superContractId > 0 && balanceSubMode == SUB_MODE_INDEPENDENT;
	}

	@XmlAttribute
	public boolean isSub() {
		return superContractId > 0;
	}

	@XmlAttribute
	public boolean isSuper() {
		// Only the exact value -1 counts; a contract whose superContractId is 5 gives false here
		// and true from isSub.
		return superContractId == IS_SUPER;
	}

	public Contract setBalanceLimit(BigDecimal limit) {
		// Stores the argument as given, so null replaces the ZERO default.
		this.limit = limit;
		return this;
	}

	public Contract setBalanceMode(byte balanceMode) {
		this.balanceMode = balanceMode;
		return this;
	}

	public Contract setBalanceSubMode(byte balanceSubMode) {
		this.balanceSubMode = balanceSubMode;
		return this;
	}

	public Contract setComment(String comment) {
		this.comment = comment;
		return this;
	}

	public Contract setCommentPatternId(int commentPatternId) {
		this.commentPatternId = commentPatternId;
		return this;
	}

	public Contract setDateFrom(Date dateFrom) {
		// Setters keep the Date reference itself, so later changes to that Date object show
		// through this contract.
		this.dateFrom = dateFrom;
		return this;
	}

	public Contract setDateTo(Date dateTo) {
		this.dateTo = dateTo;
		return this;
	}

	public Contract setDependSubList(String dependSubList) {
		this.dependSubList = dependSubList;
		return this;
	}

	public Contract setDomainId(int domainId) {
		this.domainId = domainId;
		return this;
	}

	public Contract setFace(ContractFace contractFace) {
		// FIZIC becomes 0 and any other value, null included, becomes 1, so getFace afterwards
		// returns FIZIC or URIC accordingly.
		personType = (byte) (ContractFace.FIZIC == contractFace ? 0 : 1);
		return this;
	}

	public Contract setGroups(long groups) {
		this.groups = groups;
		return this;
	}

	public Contract setHidden(boolean hidden) {
		this.hidden = hidden;
		return this;
	}

	/**
	 * Overrides only to narrow the return type, so id can be set inside a Contract chain.
	 */
	@Override
	public Contract setId(int id) {
		super.setId(id);
		return this;
	}

	public Contract setParamGroupId(int paramGroupId) {
		this.paramGroupId = paramGroupId;
		return this;
	}

	public Contract setPassword(String password) {
		this.password = password;
		return this;
	}

	public Contract setPersonType(byte personType) {
		this.personType = personType;
		return this;
	}

	public Contract setStatus(byte status) {
		this.status = status;
		return this;
	}

	public Contract setStatusTimeChange(Date statusTimeChange) {
		this.statusTimeChange = statusTimeChange;
		return this;
	}

	public Contract setSuperContractId(int superContractId) {
		this.superContractId = superContractId;
		return this;
	}

	@Override
	public Contract setTitle(String title) {
		super.setTitle(title);
		return this;
	}

	@Override
	public String toString() {
		// commentPatternId is labelled TitlePatternId; statusTimeChange is formatted as a date
		// only, while the period dates use Date.toString.
		return getTitle() + "[ " + comment + " ]" + "\nStatus = " + status + "\nPeriod = " + dateFrom + " - "
				+ dateTo + "\nLimit = " + limit + "\nBalanceMode = " + balanceMode + "\nSuperCid = " + superContractId
				+ "\nDependSubList = " + dependSubList + "\nBalanceSubMode = " + balanceSubMode + "\nGroups = " + groups
				+ "\nParamGroupId = " + paramGroupId + "\nPersonType = " + personType + "\nHidden = " + hidden
				+ "\nTitlePatternId = " + commentPatternId + "\nStatusTimeChange = "
				+ TimeUtils.format(statusTimeChange, "yyyy-MM-dd") + "\nPassword = " + password;
	}
	
	/**
	 * Shallow copy: Date objects are shared with the source rather than cloned, and a null
	 * contract throws NullPointerException on the first getter.
	 */
	public static Contract fromContract(Contract contract) {
		// personType is copied raw rather than through getFace, so values other than 0 and 1
		// survive the copy.
		return new Contract()
				.setId(contract.getId())
				.setTitle(contract.getTitle())
				.setGroups(contract.getGroups())
				.setPassword(contract.getPassword())
				.setDateFrom(contract.getDateFrom())
				.setDateTo(contract.getDateTo())
				.setBalanceMode(contract.getBalanceMode())
				.setBalanceLimit(contract.getBalanceLimit())
				
				.setParamGroupId(contract.getParamGroupId())
				.setPersonType(contract.getPersonType())
				.setHidden(contract.isHidden())
				
				.setSuperContractId(contract.getSuperContractId())
				.setDependSubList(contract.getDependSubList())

				.setStatus(contract.getStatus())
				.setStatusTimeChange(contract.getStatusTimeChange())

				.setComment(contract.getComment())
				.setCommentPatternId(contract.getCommentPatternId())

				.setBalanceSubMode(contract.getBalanceSubMode())
				.setDomainId(contract.getDomainId())
				;
	}
}
