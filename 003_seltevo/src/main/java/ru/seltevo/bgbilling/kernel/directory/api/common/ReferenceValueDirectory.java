/*
 * Keeps, for one directory class and module, a map from item id to a value that the subclass
 * builds in newValue. With realtime set, a background thread registers a listener for the event
 * class named in the class's DirectoryItem annotation. On an event for the same module the
 * listener calls init, which reloads every item, passes the list to the onUpdate hooks and then
 * refreshes the map. Values sit in AtomicReference holders that stay in the map, so callers of
 * getRef keep seeing current values after reloads.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.directory.api.server.ServerDirectoryFactory;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.common.model.IdTitle;

/**
 * Map of directory item id to a value built from the item, reloaded when the directory is modified.
 */
public abstract class ReferenceValueDirectory<K extends IdTitle, V>
{
    private static final Logger log = LogManager.getLogger();

    /**
     * One holder per id; a holder is created once, and after that only its value is replaced.
     */
    private final ConcurrentMap<Integer, AtomicReference<V>> map = new ConcurrentHashMap<>();

    final class ModifiedListener
        implements EventListener<DirectoryItemModifiedEvent<?>>
    {
        final Class<K> clazz;
        final int moduleId;

        public ModifiedListener( Class<K> clazz, int moduleId )
        {
            this.clazz = clazz;
            this.moduleId = moduleId;
        }

        @Override
        public void notify( DirectoryItemModifiedEvent<?> e, EventListenerContext ctx )
            throws Exception
        {
            // Events for other modules are ignored, even though the listener is registered with
            // the module id.
            if( moduleId == e.getModuleId() )
            {
                log.info( "Reinit directory " + "moduleId: " + moduleId + "; " + "class: " + clazz.getName() );
                init( ctx.getConnection(), moduleId, clazz );
            }
        }

        @Override
        public String toString()
        {
            return "Directory" + clazz.getSimpleName() + "ModifiedListener@" + System.identityHashCode( this );
        }
    }

    public ReferenceValueDirectory( boolean realtime, Connection con, final int moduleId, final Class<K> clazz )
        throws BGException
    {
        // The annotation is required in every case; without it an IllegalArgumentException is
        // thrown before any listener is registered.
        final DirectoryItem directoryItem = clazz.getAnnotation( DirectoryItem.class );
        if( directoryItem == null )
        {
            throw new IllegalArgumentException( "Annotation DirectoryItem not found!" );
        }
        if( realtime )
        {
            // Registration runs on its own thread, so the constructor returns before the listener
            // exists, and a failure is only logged.
            new Thread( "ReferenceValueDirectory-init" )
            {
                @Override
                public void run()
                {
                    try
                    {
                        EventProcessor.getInstance().addListener( new ModifiedListener( clazz, moduleId ), directoryItem.eventClass(), moduleId, null );
                    }
                    catch( BGException e )
                    {
                        log.error( e.getMessage(), e );
                    }
                }
            }.start();
        }
    }

    /**
     * By default the connection and module are ignored and the call forwards to the list-only
     * onUpdate, which does nothing unless overridden.
     */
    protected void onUpdate( final Connection con, final int moduleId, List<K> list )
        throws Exception
    {
        onUpdate( list );
    }

    protected void onUpdate( List<K> list )
        throws BGException
    {}

    protected void init( Connection con, final int moduleId, final Class<K> clazz )
        throws Exception
    {
        // Builds a directory for the class and module and reads every item; the onUpdate hooks see
        // the list before the map changes.
        Directory<K> directory = ServerDirectoryFactory.newDirectory( null, clazz, con, moduleId, false );
        List<K> list = directory.directoryItems();

        onUpdate( con, moduleId, list );

        directoryUpdate( con, moduleId, this.map, list );
    }

    /**
     * Same delegation as onUpdate: a subclass overrides either this version or the abstract
     * single-argument one.
     */
    protected V newValue( final Connection con, final int moduleId, K value )
    {
        return newValue( value );
    }

    protected abstract V newValue( K value );

    private void directoryUpdate( final Connection con, final int moduleId, ConcurrentMap<Integer, AtomicReference<V>> map, List<K> list )
        throws BGException
    {
        // existing references are updated in place so holders of getRef() see the new value
        for( K k : list )
        {
            V newValue = newValue( con, moduleId, k );

            // A missing holder is added with putIfAbsent; if another thread added one first, that
            // holder gets the value through set. Ids absent from the new list keep their old
            // holders and values.
            AtomicReference<V> ref = map.get( k.getId() );
            if( ref == null )
            {
                AtomicReference<V> newRef = new AtomicReference<>( newValue );
                ref = map.putIfAbsent( k.getId(), newRef );
                if( ref == null )
                {
                    ref = newRef;
                    continue;
                }
            }

            ref.set( newValue );
        }
    }

    public V get( int id )
        throws BGException
    {
        AtomicReference<V> ref = map.get( id );
        // An unknown id gives null, and so does a holder whose value is null.
        return ref != null ? ref.get() : null;
    }

    public AtomicReference<V> getRef( int id )
    {
        return map.get( id );
    }

    /**
     * Holders with null values are skipped, and the order follows ConcurrentHashMap iteration, so
     * it is not sorted.
     */
    public List<V> list()
    {
        List<V> result = new ArrayList<>();
        for( AtomicReference<V> ref : map.values() )
        {
            V v = ref.get();
            if( v != null )
            {
                result.add( v );
            }
        }
        return result;
    }
}
