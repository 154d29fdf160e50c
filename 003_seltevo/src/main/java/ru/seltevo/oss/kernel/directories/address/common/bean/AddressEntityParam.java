/*
 * Holds an id, title, type and value as strings, all null until set; each setter returns this so
 * an instance can be filled in one chain.
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

public class AddressEntityParam
{
    private String id;
    private String title;
    private String type;
    private String value;
    
    public String getId()
    {
        return id;
    }
    public String getTitle()
    {
        return title;
    }
    public String getType()
    {
        return type;
    }
    public String getValue()
    {
        return value;
    }
    public AddressEntityParam setId( String id ) {
        this.id = id;
        return this;
    }
    public AddressEntityParam setTitle( String title )
    {
        this.title = title;
        return this;
    }
    public AddressEntityParam setType( String type )
    {
        this.type = type;
        return this;
    }
    public AddressEntityParam setValue( String value )
    {
        this.value = value;
        return this;
    }
}
