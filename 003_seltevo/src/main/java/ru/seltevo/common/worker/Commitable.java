package ru.seltevo.common.worker;

/**
 * Действие, выполняемое после фиксации транзакции контекста.
 */
public interface Commitable
{
	/**
	 * Any exception may be thrown, and how it is handled is left to the caller.
	 */
	public void commit()
		throws Exception;
}
