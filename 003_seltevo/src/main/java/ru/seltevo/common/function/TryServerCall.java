/*
 * Runs a void action that may throw and wraps any exception, even an existing BGException, in a
 * new BGException.
 */
package ru.seltevo.common.function;

import ru.seltevo.bgbilling.common.BGException;

@FunctionalInterface
public interface TryServerCall {
	default void call() throws BGException {
		try {
			callThrows();
		} catch(Exception e) {
			throw new BGException(e);
		}
	}

	void callThrows() throws Exception;
}
