/*
 * Read-only adapter that exposes an item directory from the API layer through the same-package
 * Directory contract. init must run first: it resolves the module and fetches the backing
 * directory from a ClientContext, and every lookup then goes through that field. Mutating
 * operations throw UnsupportedOperationException.
 */
package ru.seltevo.bgbilling.kernel.directory.tariff.common;

import java.util.List;
import java.util.Optional;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

public class TariffDirectory<K extends IdTitle> implements Directory
{
    private final Class<K> directoryClass;

    private final String type;
    /**
     * Display label only; it starts empty and is not used in lookups.
     */
    private String name = "";
    private ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory<K> directory;

    public TariffDirectory(Class<K> directoryClass, String type)
    {
        this.directoryClass = directoryClass;
        this.type = type;
    }

    @Override
    public void init(int moduleId) throws Exception
    {
        // A blank type or "kernel" forces module 0, so such directories are fetched at module 0
        // whatever id the caller passed.
        if (Utils.isBlankString(type) || type.equals("kernel")) {
            moduleId = 0;
        }
        ClientContext context = new ClientContext(null, moduleId, 0, 0, "");
        directory = context.getDirectory(directoryClass, moduleId);
    }

    @Override
    public String getValue(int code) throws Exception
    {
        // Returns the item's title, or null when no item has that code.
        return Optional.ofNullable(directory.getDirectoryItem(code)).map(item -> item.getTitle()).orElse(null);
    }

    public K get(int id) throws Exception
    {
        return directory.getDirectoryItem(id);
    }

    public List<K> list() throws Exception
    {
        return directory.directoryItems();
    }

    @Override
    public int addValue(String value)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeValue(int code)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void renameValue(int code, String newName)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<IdTitle> getItems() throws Exception
    {
        // The raw cast is needed because List<K> is not a List<IdTitle>, even though K extends
        // IdTitle.
        return (List)directory.directoryItems();
    }

    @Override
    public int getCode(String title) throws Exception
    {
        return directory.getDirectoryItem(title).getId();
    }

    @Override
    public void setName(String value)
    {
        this.name = value;
    }

    @Override
    public String getName()
    {
        return name;
    }
}
