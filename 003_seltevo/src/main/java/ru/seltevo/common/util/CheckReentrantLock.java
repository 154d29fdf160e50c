package ru.seltevo.common.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Блокировка с захватом, который по истечении ожидания бросает исключение вместо возврата false.
 */
public class CheckReentrantLock
	extends ReentrantLock
{
	/**
	 * Как tryLock(timeout, unit), но при неудаче бросает IllegalStateException с именем потока,
	 * который держит блокировку. Захватывает только эту блокировку: переопределённый в подклассе
	 * tryLock не вызывается.
	 */
	public void tryLockEx( final long timeout, final TimeUnit unit )
		throws InterruptedException
	{
		if( !super.tryLock( timeout, unit ) )
		{
			// getOwner may return null if the lock was released after the timeout; "-" is shown
			// then.
			final Thread owner = getOwner();
			throw new IllegalStateException( "Lock wait timeout (" + timeout + " " + unit + "), held by thread "
				+ (owner != null ? owner.getName() : "-") + ": " + this );
		}
	}
}
