/*
 * Generic contract for directory items keyed by int id, which can also be looked up by title,
 * listed, updated and deleted. optDirectoryItem treats a null from getDirectoryItem(int) as
 * absent.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common.bean;

import java.util.List;
import java.util.Optional;

import ru.seltevo.common.model.Id;

public interface Directory<K extends Id> {
    K getDirectoryItem(int id) throws Exception;

    default Optional<K> optDirectoryItem(int id) throws Exception {
        return Optional.ofNullable(getDirectoryItem(id));
    }

    K getDirectoryItem(String title) throws Exception;

    List<K> directoryItems() throws Exception;

    K updateDirectoryItem(K directoryItem) throws Exception;

    int deleteDirectoryItem(int id) throws Exception;
}
