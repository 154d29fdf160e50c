/*
 * Lists the address levels, each with a numeric code, a table name and a short type string.
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

import java.util.Arrays;
import java.util.Optional;

public enum AddressEntityType {
    COUNTRY( 20, "address_country", "country" ),
    CITY   (  5, "address_city"   , "city" ),
    STREET (  7, "address_street" , "street" ),
    AREA   (  6, "address_area"   , "area" ),
    QUARTER(  8, "address_quarter", "quarter" ),
    HOUSE  (  9, "address_house"  , "house" );
    
    private final int code;
    private final String tableName;
    private final String type;
    
    
    AddressEntityType( int code, String tableName, String type )
    {
        this.code = code;
        this.tableName = tableName;
        this.type = type;
    }

    public int getCode()
    {
        return code;
    }

    public String getTableName()
    {
        return tableName;
    }

    public String getType()
    {
        return type;
    }
    
    /**
     * Scans all six constants; their codes are distinct, so at most one matches, and an unknown
     * code such as 1 gives an empty Optional rather than an exception.
     */
    public static Optional<AddressEntityType> getAddressEntityTypeByCode( int code ) {
        return Arrays.stream( AddressEntityType.values() )
            .filter( a -> a.getCode() == code )
            .findFirst();
    }
}
