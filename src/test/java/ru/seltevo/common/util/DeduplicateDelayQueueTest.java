/*
 * Tests that DeduplicateDelayQueue keeps one element for equal keys and releases it at the latest
 * of the times offered for that key.
 */
package ru.seltevo.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Из равных элементов очередь отдаёт один - с наибольшим временем, когда оно наступит.
 */
public class DeduplicateDelayQueueTest
{
	/**
	 * Equality and hash use key only, while ordering and delay use time, so tasks with the same
	 * key but different times count as duplicates.
	 */
	private static class Task
		implements Delayed
	{
		final int key;
		final long time;

		Task( int key, long time )
		{
			this.key = key;
			this.time = time;
		}

		@Override
		public long getDelay( TimeUnit unit )
		{
			// The delay is the target time minus the current clock, converted to the requested
			// unit; a zero or negative value means the task is due.
			return unit.convert( time - System.currentTimeMillis(), TimeUnit.MILLISECONDS );
		}

		@Override
		public int compareTo( Delayed o )
		{
			return Long.compare( time, ((Task)o).time );
		}

		@Override
		public boolean equals( Object obj )
		{
			return obj instanceof Task && ((Task)obj).key == key;
		}

		@Override
		public int hashCode()
		{
			return key;
		}
	}

	@Test
	public void keepsLatestOfEqual()
		throws Exception
	{
		long now = System.currentTimeMillis();
		DeduplicateDelayQueue<Task> queue = new DeduplicateDelayQueue<>();
		Task latest = new Task( 1, now + 600 );
		queue.offer( new Task( 1, now + 200 ) );
		queue.offer( latest );
		queue.offer( new Task( 1, now + 400 ) );
		Task other = new Task( 2, now + 300 );
		queue.offer( other );
		// The three offers with key 1 collapse into one, so two elements remain.
		assertEquals( 2, queue.size() );

		// other, due at +300, comes out before key 1's kept +600. Had the +200 copy been kept, key
		// 1 would have come out first.
		assertSame( other, queue.poll( 2, TimeUnit.SECONDS ) );
		Task polled = queue.poll( 2, TimeUnit.SECONDS );
		assertSame( latest, polled );
		// This shows that the +600 copy was held until its own time, not released at +200 or +400.
		assertTrue( System.currentTimeMillis() >= now + 600 );
		assertNull( queue.poll( 300, TimeUnit.MILLISECONDS ) );
		assertEquals( 0, queue.size() );
	}
}
