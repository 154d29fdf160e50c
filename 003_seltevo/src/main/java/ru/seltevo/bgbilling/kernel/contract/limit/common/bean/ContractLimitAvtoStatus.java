/*
 * Lists status codes, each paired with a display title that toString returns, and maps a stored
 * code back to its constant.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.stream.Stream;

public enum ContractLimitAvtoStatus {
	
	ALL("", "Все"),
	ON("on", "Активная"),
	OFF("off", "Выполненная"),
	CANCEL("cancel", "Отмененная")
	;

	private String code;
	private String title;
	
	private ContractLimitAvtoStatus(String code,String title) {
		this.code = code;
		this.title = title;
	}
	
	@XmlAttribute
	public String getCode() {
		return code;
	}

	@XmlAttribute
	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return getTitle();
	}
	
	/**
	 * Scans the constants in declaration order for an equal code. A null or unknown code matches
	 * none of them and yields ALL rather than null.
	 */
	public ContractLimitAvtoStatus getStatusByCode(String code){
		return Stream
				.of(ContractLimitAvtoStatus.values())
				.filter(a->a.getCode().equals(code))
				.findFirst()
				.orElse(ALL);
	}
	
}
