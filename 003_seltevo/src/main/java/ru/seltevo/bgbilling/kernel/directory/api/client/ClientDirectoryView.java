/*
 * Puts a CachedDirectory in front of another Directory and routes every read, list, update and
 * delete through that cache, handing it the wrapped service for any call it needs to make.
 */
package ru.seltevo.bgbilling.kernel.directory.api.client;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import ru.seltevo.bgbilling.kernel.container.ws.common.WSLinkedClient;
import ru.seltevo.bgbilling.kernel.directory.api.common.CachedDirectory;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.model.Id;

class ClientDirectoryView<K extends Id> implements Directory<K> {

    private final Directory<K> service;
    private final CachedDirectory<K> cache;

    public ClientDirectoryView(WSLinkedClient context, ClientDirectoryInfo<K> descriptor, int moduleId, Directory<K> service, boolean cache)
            throws Exception
    {
        this.service = service;
        // With caching on, the cache comes from the descriptor for this context and module, so
        // views built with the same ones can share entries; otherwise a new cache with its own
        // counter is made and nothing is shared.
        if (cache)
            this.cache = descriptor.getCache( context, moduleId);
        else
            this.cache = new CachedDirectory<>( new AtomicLong());
    }

    @Override
    public K getDirectoryItem( int id)
            throws Exception
    {
        return cache.get( service, Integer.valueOf( id));
    }

    @Override
    public K getDirectoryItem( String title)
            throws Exception
    {
        return cache.get( service, title);
    }

    @Override
    public List<K> directoryItems()
            throws Exception
    {
        return cache.list( service);
    }

    @Override
    public K updateDirectoryItem( K item)
            throws Exception
    {
        cache.update( service, item);
        return item;
    }

    @Override
    public int deleteDirectoryItem( int id)
            throws Exception
    {
        return cache.delete( service, id);
    }
}
