/*
 * Maps the integer limit-mode codes 0, 1 and 2 to constants.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.bean.enums;

import java.util.stream.Stream;

public enum LimitMode {

	MODE_ENABLED(0),
	MODE_DISABLED(1),
	MODE_DISABLED_FOR_EXPIRED(2);

	private int code = 0;

	LimitMode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Returns null for any other code, so callers must check the result before using it.
	 */
	public static LimitMode getLimitModeByCode(int code) {
        return Stream.of(values()).filter(a -> a.getCode() == code).findFirst().orElse(null);
	}

}
