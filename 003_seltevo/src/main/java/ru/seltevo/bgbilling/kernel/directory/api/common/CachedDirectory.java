/*
 * Lazy cache in front of a Directory that answers lookups by id or title and lists all items.
 * Deletes and updates pass through it to the directory, and it keeps its local copies in step. An
 * id lookup first tries a full id map, then a map of items fetched one by one. After ten
 * single-item misses, or once the full list is cached, the whole directory is fetched and indexed.
 * The list and both maps are built on first need and published through volatile fields, while
 * loading, delete and update run synchronized. Each delete or update increments the shared version
 * counter passed to the constructor.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common;

import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;

public class CachedDirectory<K extends Id>
{
    // number of single-item fetches allowed before the whole directory is loaded
    private final AtomicInteger loaded = new AtomicInteger( 10 );
    /**
     * Shared counter supplied by the caller; getVersion reads it, and each delete or update raises
     * it by one.
     */
    private final AtomicLong version;

    /**
     * Full item list, null until first loaded; copy-on-write, so unlocked readers can iterate
     * while update and delete change it.
     */
    protected volatile CopyOnWriteArrayList<K> cache;
    /**
     * Holds items fetched one at a time before the full id map exists; once idMap is set, get no
     * longer consults it and delete and update no longer change it.
     */
    protected final ConcurrentMap<Integer, K> preloadIdMap = new ConcurrentHashMap<>();
    protected volatile ConcurrentMap<Integer, K> idMap;
    /**
     * Built from the cached list on the first title lookup; when titles repeat, the later item in
     * the list wins.
     */
    protected volatile ConcurrentMap<String, K> titleMap;

    public CachedDirectory( AtomicLong version )
    {
        this.version = version;
    }

    public long getVersion()
    {
        return version.get();
    }

    /**
     * util method Get directoryItem by id and update lazy cache
     *
     * @return directoryItem or null
     * @throws Exception
     * @see Directory#directoryItems()
     * @see Directory#getDirectoryItem(int)
     * @see #update(Directory, Id)
     */
    public K get( Directory<K> self, Integer id )
        throws Exception
    {
        // Each volatile field is read once into a local, so the null check and the lookup use the
        // same map.
        ConcurrentMap<Integer, K> idMap = this.idMap;
        if( idMap != null )
        {
            // With the full map in place, a missing id returns null without asking the directory
            // again.
            return idMap.get( id );
        }

        K result = preloadIdMap.get( id );
        if( result != null )
        {
            return result;
        }

        List<K> list = cache;
        // The budget is spent only when no list is cached. Starting at 10, the first ten misses
        // take it down from 9 to 0 and use single fetches; the eleventh reaches -1 and switches to
        // a full load.
        if( list != null || loaded.decrementAndGet() < 0 )
        {
            return loadAndGet( self, list, id );
        }

        try
        {
            // A null result is not stored, so a missing id keeps using up the budget on later
            // calls.
            result = self.getDirectoryItem( id );
            if( result != null )
            {
                preloadIdMap.put( id, result );
            }
        }
        catch( UnsupportedOperationException ex )
        {
            // A directory that cannot fetch a single item falls back at once to the full load.
            return loadAndGet( self, list, id );
        }
        return result;
    }

    /**
     * Synchronized so concurrent builds do not interleave; when the list passed in is null, the
     * whole directory is loaded and cached first.
     */
    private synchronized K loadAndGet( Directory<K> self, List<K> list, int id )
        throws Exception
    {
        if( list == null )
            list = cache = new CopyOnWriteArrayList<>( self.directoryItems() );

        // The map gets ten slots of capacity beyond the list size; RandomAccess lists are read by
        // index and others by iterator.
        ConcurrentMap<Integer, K> idMap = new ConcurrentHashMap<>( list.size() + 10 );
        if( list instanceof RandomAccess )
        {
            int size = list.size();
            for( int i = 0; i < size; i++ )
            {
                K k = list.get( i );
                idMap.put( k.getId(), k );
            }
        }
        else
        {
            for( K k : list )
            {
                idMap.put( k.getId(), k );
            }
        }
        // The map is published only after it is fully built, so readers never see a partial index.
        this.idMap = idMap;
        return idMap.get( id );
    }

    /**
     * util method Get directoryItem by title and update lazy cache
     *
     * @return directoryItem or null
     * @see #update(Directory, Id)
     */
    public K get( Directory<K> self, String title )
        throws Exception
    {
        ConcurrentMap<String, K> titleMap = this.titleMap;
        // Items must implement IdTitle, or the cast below throws ClassCastException.
        if( titleMap == null )
        {
            List<K> list = cache;
            if( list == null )
            {
                list = cache = new CopyOnWriteArrayList<>( self.directoryItems() );
            }
            titleMap = new ConcurrentHashMap<>( list.size() + 10 );
            if( list instanceof RandomAccess )
            {
                int size = list.size();
                for( int i = 0; i < size; i++ )
                {
                    K k = list.get( i );
                    titleMap.put( ((IdTitle) k).getTitle(), k );
                }
            }
            else
            {
                for( K k : list )
                {
                    titleMap.put( ((IdTitle) k).getTitle(), k );
                }
            }

            this.titleMap = titleMap;
        }
        return titleMap.get( title );
    }

    /**
     * util method Get all directoryItem and update lazy cache
     *
     * @return all directoryItem
     * @throws Exception
     * @see Directory#directoryItems()
     * @see #update(Directory, Id)
     */
    public List<K> list( Directory<K> self )
        throws Exception
    {
        List<K> list = cache;

        if( list == null )
        {
            list = cache = new CopyOnWriteArrayList<>( self.directoryItems() );
        }

        // A copy is returned, so callers cannot change the cached list.
        return new ArrayList<>( list );
    }

    /**
     * util method delete directoryItem and update lazy cache
     *
     * @throws Exception
     * @see Directory#deleteDirectoryItem(int)
     * @see #update(Directory, Id)
     */
    public synchronized int delete( Directory<K> self, int id )
        throws Exception
    {
        // The directory is changed first; if that throws, the caches and the version stay as they
        // were.
        int result = self.deleteDirectoryItem( id );
        List<K> list = this.cache;
        if( list != null )
        {
            int size = list.size();
            for( int i = 0; i < size; i++ )
            {
                K k = list.get( i );
                if( k.getId() == id )
                {
                    list.remove( i );

                    ConcurrentMap<String, K> titleMap = this.titleMap;
                    if( titleMap != null )
                    {
                        // If the title key does not map to this exact object, the object is
                        // removed by value instead.
                        if( !titleMap.remove( ((IdTitle) k).getTitle(), k ) )
                        {
                            titleMap.values().remove( k );
                        }
                    }
                    break;
                }
            }
        }

        // The id is dropped from whichever id map is active; preloadIdMap matters only while the
        // full map is absent.
        ConcurrentMap<Integer, K> idMap = this.idMap;
        if( idMap != null )
        {
            idMap.remove( id );
        }
        else
        {
            preloadIdMap.remove( id );
        }
        version.incrementAndGet();
        return result;
    }

    /**
     * util method update directoryItem and update lazy cache
     *
     * @throws Exception
     * @see Directory#updateDirectoryItem(Id)
     * @see #list(Directory)
     */
    public synchronized void update( Directory<K> self, K u )
        throws Exception
    {
        // As in delete, the directory is updated before any cached copy.
        self.updateDirectoryItem( u );
        List<K> list = this.cache;
        if( list != null )
        {
            final int itemId = u.getId();
            boolean add = true;
            // An item with the same id is replaced in place and its old title key removed; with no
            // match the item is appended, so update also acts as an insert into the cache.
            for( int i = 0, size = list.size(); i < size; i++ )
            {
                K k = list.get( i );
                if( k.getId() == itemId )
                {
                    list.set( i, u );
                    ConcurrentMap<String, K> titleMap = this.titleMap;
                    if( titleMap != null )
                    {
                        if( !titleMap.remove( ((IdTitle) k).getTitle(), k ) )
                        {
                            titleMap.values().remove( k );
                        }
                        titleMap.put( ((IdTitle) u).getTitle(), u );
                    }
                    add = false;
                    break;
                }
            }
            if( add )
            {
                list.add( u );
                ConcurrentMap<String, K> titleMap = this.titleMap;
                if( titleMap != null )
                {
                    titleMap.put( ((IdTitle) u).getTitle(), u );
                }
            }
        }

        ConcurrentMap<Integer, K> idMap = this.idMap;
        if( idMap != null )
        {
            // Without a full id map the item goes into preloadIdMap, so a later get by id finds it
            // without a fetch.
            idMap.put( u.getId(), u );
        }
        else
        {
            preloadIdMap.put( u.getId(), u );
        }
        version.incrementAndGet();
    }
}
