/*
 * Keeps entries in a ConcurrentHashMap keyed by KeyHolder wrappers, with values stored either
 * directly or as WeakValue/SoftValue references. Every reference created here registers with one
 * shared ReferenceQueue; purge drains that queue and deletes the entries whose key or value the
 * collector cleared, and it runs at the start of each mutating call and of entrySet, while get
 * only unwraps. Lookups wrap the caller's key in a StrongKey, whose equals matches any holder with
 * an equal referent, so strong and reference keys meet in the same table.
 */
package ru.seltevo.common.ref;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Потокобезопасный Map, ключи и значения которого могут удерживаться слабыми (WEAK) или мягкими (SOFT)
 * ссылками. Запись, ключ или значение которой собран сборщиком мусора, исчезает из Map.
 * Ключи сравниваются по equals. entrySet() - снимок живых записей на момент вызова.
 */
public class ConcurrentReferenceHashMap<K, V>
	extends AbstractMap<K, V>
	implements ConcurrentMap<K, V>
{
	public enum ReferenceType
	{
		/** Обычная ссылка. */
		STRONG,
		/** Слабая ссылка: объект собирается, как только на него не остаётся обычных ссылок. */
		WEAK,
		/** Мягкая ссылка: объект собирается только при нехватке памяти. */
		SOFT
	}

	/** Ключ записи: сам объект или ссылка на него. Равенство - по equals объектов. */
	private interface KeyHolder
	{
		Object key();
	}

	private static final class StrongKey
		implements KeyHolder
	{
		private final Object key;

		StrongKey( Object key )
		{
			this.key = key;
		}

		@Override
		public Object key()
		{
			return key;
		}

		@Override
		public int hashCode()
		{
			return key.hashCode();
		}

		@Override
		public boolean equals( Object o )
		{
			return o instanceof KeyHolder && key.equals( ((KeyHolder)o).key() );
		}
	}

	private static final class WeakKey
		extends WeakReference<Object>
		implements KeyHolder
	{
		/**
		 * The hash is captured at construction because get() returns null once the key is
		 * collected, and the entry must keep its bucket so purge can still find it.
		 */
		private final int hash;

		WeakKey( Object key, ReferenceQueue<Object> queue )
		{
			super( key, queue );
			this.hash = key.hashCode();
		}

		@Override
		public Object key()
		{
			return get();
		}

		@Override
		public int hashCode()
		{
			return hash;
		}

		@Override
		public boolean equals( Object o )
		{
			// A cleared key equals nothing but itself; the identity check is what lets purge
			// remove the enqueued WeakKey with map.remove(ref).
			return this == o || o instanceof KeyHolder && keyEquals( get(), ((KeyHolder)o).key() );
		}
	}

	private static final class SoftKey
		extends SoftReference<Object>
		implements KeyHolder
	{
		private final int hash;

		SoftKey( Object key, ReferenceQueue<Object> queue )
		{
			super( key, queue );
			this.hash = key.hashCode();
		}

		@Override
		public Object key()
		{
			return get();
		}

		@Override
		public int hashCode()
		{
			return hash;
		}

		@Override
		public boolean equals( Object o )
		{
			return this == o || o instanceof KeyHolder && keyEquals( get(), ((KeyHolder)o).key() );
		}
	}

	/** Ссылка на значение, знающая ключ своей записи. */
	private interface ValueRef
	{
		KeyHolder holder();
	}

	private static final class WeakValue
		extends WeakReference<Object>
		implements ValueRef
	{
		/**
		 * Kept so that purge, which receives only the dead value reference from the queue, can
		 * locate the entry it belongs to.
		 */
		private final KeyHolder holder;

		WeakValue( Object value, KeyHolder holder, ReferenceQueue<Object> queue )
		{
			super( value, queue );
			this.holder = holder;
		}

		@Override
		public KeyHolder holder()
		{
			return holder;
		}
	}

	private static final class SoftValue
		extends SoftReference<Object>
		implements ValueRef
	{
		private final KeyHolder holder;

		SoftValue( Object value, KeyHolder holder, ReferenceQueue<Object> queue )
		{
			super( value, queue );
			this.holder = holder;
		}

		@Override
		public KeyHolder holder()
		{
			return holder;
		}
	}

	private final ConcurrentHashMap<KeyHolder, Object> map = new ConcurrentHashMap<>();
	private final ReferenceQueue<Object> queue = new ReferenceQueue<>();
	private final ReferenceType keyType;
	private final ReferenceType valueType;

	public ConcurrentReferenceHashMap( ReferenceType keyType, ReferenceType valueType )
	{
		this.keyType = Objects.requireNonNull( keyType );
		this.valueType = Objects.requireNonNull( valueType );
	}

	private static boolean keyEquals( Object key, Object other )
	{
		return key != null && key.equals( other );
	}

	private KeyHolder newKey( Object key )
	{
		switch( keyType )
		{
			case WEAK:
				return new WeakKey( key, queue );
			case SOFT:
				return new SoftKey( key, queue );
			default:
				return new StrongKey( key );
		}
	}

	private Object newValue( Object value, KeyHolder holder )
	{
		switch( valueType )
		{
			case WEAK:
				return new WeakValue( value, holder, queue );
			case SOFT:
				return new SoftValue( value, holder, queue );
			default:
				return value;
		}
	}

	@SuppressWarnings( "unchecked" )
	private V value( Object stored )
	{
		// A ValueRef yields its referent, which is null once collected, so callers treat null as
		// absent; a strongly held value is returned as is.
		return (V)(stored instanceof ValueRef ? ((Reference<?>)stored).get() : stored);
	}

	/** Удаляет записи, ключ или значение которых собраны. */
	private void purge()
	{
		Reference<?> ref;
		while( (ref = queue.poll()) != null )
		{
			if( ref instanceof ValueRef )
				map.remove( ((ValueRef)ref).holder(), ref );
			else
				map.remove( ref );
		}
	}

	@Override
	public V get( Object key )
	{
		return value( map.get( new StrongKey( key ) ) );
	}

	@Override
	public boolean containsKey( Object key )
	{
		// Goes through get, so a key whose value has been collected but not yet purged reports
		// false.
		return get( key ) != null;
	}

	@Override
	public V put( K key, V value )
	{
		Objects.requireNonNull( value );
		purge();
		final KeyHolder holder = newKey( key );
		// The same holder is given to the value reference, linking the value back to its entry for
		// purge.
		return value( map.put( holder, newValue( value, holder ) ) );
	}

	@Override
	public V putIfAbsent( K key, V value )
	{
		Objects.requireNonNull( value );
		purge();
		final KeyHolder holder = newKey( key );
		final Object[] previous = new Object[1];
		// compute runs atomically per key; an entry whose value reference was cleared counts as
		// absent and is overwritten, e.g. a WEAK value collected before the queue was drained.
		map.compute( holder, ( k, stored ) -> {
			V current = value( stored );
			if( current != null )
			{
				previous[0] = current;
				return stored;
			}
			return newValue( value, k );
		} );
		return value( previous[0] );
	}

	@Override
	public V remove( Object key )
	{
		purge();
		return value( map.remove( new StrongKey( key ) ) );
	}

	@Override
	public boolean remove( Object key, Object value )
	{
		purge();
		final boolean[] removed = new boolean[1];
		map.computeIfPresent( new StrongKey( key ), ( k, stored ) -> {
			// A null value never matches, so remove(key, null) returns false and leaves the entry
			// in place.
			if( value != null && value.equals( value( stored ) ) )
			{
				removed[0] = true;
				return null;
			}
			return stored;
		} );
		return removed[0];
	}

	@Override
	public boolean replace( K key, V oldValue, V newValue )
	{
		Objects.requireNonNull( newValue );
		purge();
		final boolean[] replaced = new boolean[1];
		map.computeIfPresent( new StrongKey( key ), ( k, stored ) -> {
			if( oldValue != null && oldValue.equals( value( stored ) ) )
			{
				replaced[0] = true;
				return newValue( newValue, k );
			}
			return stored;
		} );
		return replaced[0];
	}

	@Override
	public V replace( K key, V value )
	{
		Objects.requireNonNull( value );
		purge();
		final Object[] previous = new Object[1];
		map.computeIfPresent( new StrongKey( key ), ( k, stored ) -> {
			previous[0] = value( stored );
			// If the stored value was already collected, returning null deletes the entry and the
			// method returns null, as for a missing key.
			return previous[0] != null ? newValue( value, k ) : null;
		} );
		return value( previous[0] );
	}

	@Override
	public void clear()
	{
		map.clear();
		purge();
	}

	@Override
	public int size()
	{
		// Counts a fresh snapshot, so the cost grows with the map and only entries with a live key
		// and value are counted.
		return entrySet().size();
	}

	@Override
	@SuppressWarnings( "unchecked" )
	public Set<Map.Entry<K, V>> entrySet()
	{
		purge();
		Map<K, V> snapshot = new HashMap<>();
		for( Map.Entry<KeyHolder, Object> e : map.entrySet() )
		{
			Object key = e.getKey().key();
			V value = value( e.getValue() );
			// Entries whose key or value was cleared but not yet purged are skipped, so the
			// snapshot holds only live pairs.
			if( key != null && value != null )
				snapshot.put( (K)key, value );
		}
		return snapshot.entrySet();
	}
}
