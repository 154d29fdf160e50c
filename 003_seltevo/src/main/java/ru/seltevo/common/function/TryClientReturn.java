/*
 * Wraps a client-side call that may throw: any exception is shown in an error dialog, and the
 * caller's fallback value is returned instead.
 */
package ru.seltevo.common.function;

import ru.seltevo.bgbilling.client.util.ClientUtils;

@FunctionalInterface
public interface TryClientReturn<T> {
	default T call(T onErrorValue) {
		try {
			return callThrows();
		} catch(Exception e) {
			ClientUtils.showErrorMessageDialog(e);
			return onErrorValue;
		}
	}

	T callThrows() throws Exception;

	static <T> T call(TryClientReturn<T> applier, T onErrorValue) {
		return applier.call(onErrorValue);
	}
}
