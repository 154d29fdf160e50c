package ru.seltevo.common.function;

import java.util.concurrent.CompletableFuture;

/**
 * Выполнение клиентского действия в фоновом потоке.
 */
public class Async {
	/**
	 * Запускает caller в общем пуле потоков; исключение показывается пользователю (см. {@link TryCall#call()}).
	 * @return завершение действия
	 */
	public static CompletableFuture<Void> of(TryCall caller) {
		// call() catches every Exception, so the future does not complete with those exceptions.
		return CompletableFuture.runAsync(caller::call);
	}
}
