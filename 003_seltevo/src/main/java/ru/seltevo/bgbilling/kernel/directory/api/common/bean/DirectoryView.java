/*
 * Wraps another Directory. Reads pass straight through, while each update or delete first bumps a
 * version counter for the item class and notifies a listener, then delegates to the wrapped
 * directory.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common.bean;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import ru.seltevo.common.model.IdTitle;

class DirectoryView<K extends IdTitle> implements Directory<K> {
    /**
     * Keyed by item class only, not by module, and static, so every view over one class shares a
     * counter; the first write for a class creates its counter and returns version 1.
     */
    static final ConcurrentMap<Class<? extends IdTitle>, AtomicLong> versionMap = new ConcurrentHashMap<>();
    private final Class<? extends IdTitle> clazz;
    private final int moduleId;
    private final Directory<K> support;
    private final PropertyChangeListener listener;

    public DirectoryView(Class<? extends IdTitle> clazz, int moduleId, Directory<K> support, PropertyChangeListener listener) {
        this.clazz = clazz;
        this.moduleId = moduleId;
        this.support = support;
        this.listener = listener;
    }

    protected long modified(Class<? extends IdTitle> clazz){
        AtomicLong version = versionMap.get(clazz);
        if (version == null){
            AtomicLong newVersion = new AtomicLong();
            // If another thread installed a counter first, putIfAbsent returns that counter and it
            // is used instead, so all threads increment the same one.
            version = versionMap.putIfAbsent(clazz, newVersion);
            if (version == null) {
                version = newVersion;
            }
        }
        long result = version.incrementAndGet();
        // The source is the item class, and both old and new values are the module id; calling the
        // listener directly delivers the event even though the two values are equal.
        listener.propertyChange(new PropertyChangeEvent(clazz, "directory", moduleId, moduleId));
        return result;
    }

    @Override
    public int deleteDirectoryItem(int id) throws Exception {
        modified(clazz);
        return support.deleteDirectoryItem(id);
    }

    @Override
    public K updateDirectoryItem(K item) throws Exception {
        modified(clazz);
        return support.updateDirectoryItem(item);
    }

    @Override
    public K getDirectoryItem(int id) throws Exception {
        return support.getDirectoryItem(id);
    }

    @Override
    public K getDirectoryItem(String title) throws Exception {
        return support.getDirectoryItem(title);
    }

    @Override
    public List<K> directoryItems() throws Exception {
        return support.directoryItems();
    }
}
