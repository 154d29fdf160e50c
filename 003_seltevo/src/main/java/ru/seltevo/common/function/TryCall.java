package ru.seltevo.common.function;

import ru.seltevo.bgbilling.client.util.ClientUtils;

@FunctionalInterface
public interface TryCall {
	default void call() {
		try {
			callThrows();
		} catch(Exception e) {
			// Any exception is shown to the user in a dialog, so nothing reaches the caller.
			ClientUtils.showErrorMessageDialog(e);
		}
	}

	void callThrows() throws Exception;

	/**
	 * Runs a lambda inline with the dialog handling: TryCall.call(() -> ...).
	 */
	static void call(TryCall caller) {
		caller.call();
	}
}
