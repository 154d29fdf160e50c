/*
 * Wraps a DelayQueue so that elements equal under equals and hashCode come out at most once per
 * pending group. A ConcurrentHashMap keyed by the element records which instance of each group is
 * current. put enqueues a new element only when it becomes the current one, and the instance it
 * replaces stays in the DelayQueue. poll, take and drainTo skip any expired instance that is not
 * the current mapping and remove the mapping when they hand one out. A nested Task type and main
 * demonstrate the behaviour.
 */
package ru.seltevo.common.util;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * DeDuplicateDelayQueue
 * </br>
 * Очередь с задержкой и отсевом дубликатов.
 * </br>
 * "Дубликат" - элемент очереди с тем же хэшем и результатом метода equals(). 
 * </br>
 * Если в очереди уже есть дубликат, то из двух одинаковых элементов, который останется:
 * </br>
 * 1.) если ни один из дубликатов был уже извлечён из очереди, то выбирается дубликат с максимальным временем;
 * </br>
 * 2.) если один из дубликатов или оба был уже извлечены из очереди, то следующий добавляемый дубликат добавляется в очередь;
 * </br>
 * При извлечении из очереди элемент извлекается с учётом удаления ранее добавленного дубликата.
 * Тоесть результат метода getDelay() ранее извлечённого элемента не учитывается 
 */
public class DeduplicateDelayQueue<E extends Delayed>
    extends AbstractQueue<E>
    implements Queue<E>
{
    /**
     * Holds every accepted instance, including ones later superseded, and decides the order of
     * expiry.
     */
    private final DelayQueue<E> queue;
    /**
     * Maps each element to the instance currently allowed out; a key is absent when no instance of
     * that group is pending.
     */
    private final ConcurrentHashMap<E, E> map;

    public DeduplicateDelayQueue()
    {
        queue = new DelayQueue<>();
        map = new ConcurrentHashMap<>();
    }

    public void put( E e )
    {
        // merge stores e when its group is absent; otherwise it keeps whichever of the stored and
        // new instance compares greater (for Task, the later time), and the stored one on a tie.
        // Example: with 7000 stored, a new 3000 keeps 7000 and nothing is enqueued, while a new
        // 8000 replaces it.
        if( map.merge( e, e, ( a, b ) -> {
            return a.compareTo( b ) >= 0 ? 
                a : 
                b;
        } ) == e )
        {
            // Reached only when the identity check shows e won, so a rejected duplicate never
            // enters the DelayQueue; the instance it replaced stays queued and is dropped when it
            // expires.
            queue.put( e );
        }
    }
    
    @Override
    public boolean offer( E e )
    {
        // Never rejects, so a discarded duplicate also returns true.
        put( e );
        return true;
    }

    public boolean offer( E e, long timeout, TimeUnit unit )
    {
        // The timeout is unused because DelayQueue is unbounded and put does not wait.
        put( e );
        return true;
    }

    @Override
    public E poll()
    {
        E result;
        // Keeps polling past superseded instances until a current one appears or nothing more has
        // expired.
        while( (result = queue.poll()) != null )
        {
            // The lambda compares the polled instance with the mapped one by identity: on a match
            // the mapping is removed and the result returned, while a different mapped instance
            // means this one was superseded and is skipped. A missing mapping also yields null, so
            // the element is returned.
            if( map.computeIfPresent( result, ( k, v ) -> {
                return k == v ? null : v;
            } ) == null )
            {
                return result;
            }
        }
        
        return null;
    }

    public E poll( long timeout,
                   TimeUnit unit )
        throws InterruptedException
    {
        long nanosTimeout = unit.toNanos( timeout );
        // A fixed deadline keeps the total wait within the caller's timeout even when several
        // superseded instances are skipped.
        long deadline = System.nanoTime() + nanosTimeout;

        E result;
        while( (result = queue.poll( nanosTimeout, TimeUnit.NANOSECONDS )) != null )
        {
            if( map.computeIfPresent( result, ( k, v ) -> {
                return k == v ? null : v;
            } ) == null )
            {
                return result;
            }
            // Remaining wait; once it is zero or below, DelayQueue.poll returns only an already
            // expired element, otherwise null.
            nanosTimeout = deadline - System.nanoTime();
        }

        return null;
    }

    public E take()
        throws InterruptedException
    {
        E result;
        // DelayQueue.take blocks until an element expires and does not return null, so this loop
        // runs until a current instance arrives or the thread is interrupted.
        while( (result = queue.take()) != null )
        {
            if( map.computeIfPresent( result, ( k, v ) -> {
                return k == v ? null : v;
            } ) == null )
            {
                return result;
            }
        }
        
        return null;
    }

    @Override
    public E peek()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Внимание!
     * Может быть некорректным ( так как в основной очереди хранятся все элементы, включая дубликаты )
     */
    @Override
    public int size()
    {
        // Counts groups with a pending current instance, not the instances held in the DelayQueue.
        return map.size();
    }

    public int drainTo( Collection<? super E> c )
    {
        List<E> list = new ArrayList<>();
        // Takes every expired instance at once; superseded ones are filtered out below.
        queue.drainTo( list );
        list = list.stream()
            .filter( a -> {
                // The filter removes the mapping of each instance it lets through, so the next put
                // of that group is enqueued afresh.
                return map.computeIfPresent( a, ( k, v ) -> {
                    return k == v ? null : v;
                } ) == null;
            } )
            .toList();
        c.addAll( list );
        
        return list.size();
    }

    public int drainTo( Collection<? super E> c, int maxElements )
    {
        // A negative maxElements makes the ArrayList constructor throw IllegalArgumentException;
        // zero drains nothing and returns 0.
        List<E> list = new ArrayList<>( maxElements );
        // Number of current instances still wanted.
        int count = maxElements;
        while( true )
        {
            // Superseded instances use up drain slots without counting, so draining repeats for
            // the shortfall. Example: maxElements 3, three drained with one stale, count becomes 1
            // and one more is drained.
            int n = queue.drainTo( list, count );
            if( n != 0 )
            {
                List<E> filtered = list.stream()
                    .filter( a -> {
                        return map.computeIfPresent( a, ( k, v ) -> {
                            return k == v ? null : v;
                        } ) == null;
                    } )
                    .toList();
                count -= filtered.size();
                
                c.addAll( filtered );
                // Cleared so the next round filters only newly drained instances.
                list.clear();
                
                if( count > 0 )
                {
                    continue;
                }
            }
            // Reached when nothing more has expired or count has fallen to zero.
            break;
        }
        
        // Number of current instances added to c.
        return maxElements - count;
    }

    @Override
    public Iterator<E> iterator()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Demo element: two Tasks are duplicates when contractId matches, whatever their time; order
     * and delay follow time, a wall-clock moment in milliseconds.
     */
    private static final class Task
        implements Delayed
    {
        final int contractId;
        final long time;

        public Task( int contractId, long time )
        {
            this.contractId = contractId;
            this.time = time;
        }

        @Override
        public int compareTo( Delayed o )
        {
            // Expects another Task; the cast throws ClassCastException for any other Delayed.
            Task t = (Task)o;
            return Long.compare( time, t.time );
        }

        @Override
        public long getDelay( TimeUnit unit )
        {
            // Zero or negative once time has passed, which is when DelayQueue releases the
            // element.
            return unit.convert( time - System.currentTimeMillis(), TimeUnit.MILLISECONDS );
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            // The hash depends only on contractId, matching equals.
            result = prime * result + contractId;
            return result;
        }

        @Override
        public boolean equals( Object obj )
        {
            if( this == obj )
                return true;
            if( obj == null )
                return false;
            if( getClass() != obj.getClass() )
                return false;
            Task other = (Task)obj;
            if( contractId != other.contractId )
                return false;
            return true;
        }

        @Override
        public String toString()
        {
            return "Task [contractId=" + contractId + "]";
        }
    }

    public static void main( String[] args )
        throws InterruptedException
    {
        
        // After these offers the current instances are contract 1 at 15000, 2 at 8000 (the later
        // equal 8000 and all earlier offers keep the first), 3 at 7000 and 4 at 7000; contract 4
        // at 3000 is rejected, while its instances at 1000 and 2000 stay queued as superseded.
        DeduplicateDelayQueue<Task> queue = new DeduplicateDelayQueue<>();
        long millis = System.currentTimeMillis();
        queue.offer( new Task( 4, millis + 1000 ) );
        queue.offer( new Task( 1, millis + 5000 ) );
        queue.offer( new Task( 1, millis + 10000 ) );
        queue.offer( new Task( 3, millis + 6000 ) );
        queue.offer( new Task( 1, millis + 15000 ) );
        queue.offer( new Task( 3, millis + 7000 ) );
        queue.offer( new Task( 2, millis + 8000 ) );
        queue.offer( new Task( 2, millis + 1000 ) );
        queue.offer( new Task( 2, millis + 2000 ) );
        queue.offer( new Task( 2, millis + 8000 ) );
        queue.offer( new Task( 2, millis + 7000 ) );
        queue.offer( new Task( 4, millis + 2000 ) );
        queue.offer( new Task( 4, millis + 7000 ) );
        queue.offer( new Task( 5, millis + 7010 ) );
        queue.offer( new Task( 6, millis + 7020 ) );
        queue.offer( new Task( 7, millis + 7030 ) );
        queue.offer( new Task( 8, millis + 7040 ) );
        queue.offer( new Task( 9, millis + 8000 ) );

        queue.offer( new Task( 4, millis + 3000 ) );

        System.out.println( "poll" );
        // The contract-4 instances expiring at 1000 and 2000 are skipped and no current one
        // expires before 2000 ms, so this poll is expected to return null.
        Task t = queue.poll( 2, TimeUnit.SECONDS );
        if( t != null )
        {
            System.out.println( t.contractId + " " + (System.currentTimeMillis() - millis) );
        }

        Thread.sleep( 4000 );

        System.out.println( "poll" );
        // At about 6000 ms the stale contract-1 (5000) and contract-3 (6000) instances are
        // skipped, and the wait ends near 7000 with contract 3 or 4.
        t = queue.poll( 2, TimeUnit.SECONDS );
        if( t != null )
        {
            System.out.println( t.contractId + " " + (System.currentTimeMillis() - millis) );
        }

        Thread.sleep( 4000 );

        // Supersedes the contract-2 instance at 8000 before it is taken, so that one is later
        // dropped rather than returned.
        queue.offer( new Task( 2, millis + 20000 ) );
        List<Task> list = new ArrayList<>();
        queue.drainTo( list, 3 );
        System.out.println( list + " " + (System.currentTimeMillis() - millis) );

        // Runs until the process is stopped; after contract 2 at 20000 comes out, each poll
        // returns null after two seconds.
        while( true )
        {
            System.out.println( "poll" );
            t = queue.poll( 2, TimeUnit.SECONDS );
            if( t != null )
            {
                System.out.println( t.contractId + " " + (System.currentTimeMillis() - millis) );
            }
        }
    }
}
