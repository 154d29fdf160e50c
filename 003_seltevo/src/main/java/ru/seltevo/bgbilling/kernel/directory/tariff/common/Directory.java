package ru.seltevo.bgbilling.kernel.directory.tariff.common;

import java.util.List;

import ru.seltevo.common.model.IdTitle;

/**
 * Editable code/title directory shown in the service module's directory editor. A directory is
 * initialised for a module before use; its items are addressed by code.
 */
public interface Directory
{
    /**
     * Must run before the other methods, because moduleId decides which module's items are read.
     */
    public void init( int moduleId )
        throws Exception;

    public String getValue( int code )
        throws Exception;

    /**
     * This is the reverse of getValue: it maps a title to its code.
     */
    public int getCode( String title )
        throws Exception;

    public List<IdTitle> getItems()
        throws Exception;

    /**
     * @return код нового элемента
     */
    public int addValue( String value )
        throws Exception;

    public void removeValue( int code )
        throws Exception;

    public void renameValue( int code, String newName )
        throws Exception;

    public void setName( String value );

    public String getName();
}
