package ru.seltevo.common.function;

/**
 * Поставщик значения, который может бросить исключение.
 */
@FunctionalInterface
public interface ThrowingSupplier<T> {
	/**
	 * Unlike Supplier.get, this lets any checked exception pass to the caller.
	 */
	T get() throws Exception;
}
