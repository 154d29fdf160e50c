/*
 * Runs a value-returning action: a BGException passes through unchanged, and any other exception
 * is wrapped in a new BGException.
 */
package ru.seltevo.common.function;

import ru.seltevo.bgbilling.common.BGException;

@FunctionalInterface
public interface TryServerReturn<T> {
	default T call() throws BGException {
		try {
			return callThrows();
		} catch (BGException e) {
			throw e;
		} catch (Exception e) {
			throw new BGException(e);
		}
	}

	T callThrows() throws Exception;
}
