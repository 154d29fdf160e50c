/*
 * Maps a contact key onto one of three contact kinds. It accepts full paths and also variants
 * carrying an underscore suffix, with or without the path prefix.
 */
package ru.seltevo.bgbilling.kernel.customer.common.bean;

import java.util.stream.Stream;

public enum CustomerContactType
{
    EMAIL( "/customer/contact/email", "E-mail" ),
    MOBILE( "/customer/contact/mobile", "Мобильный номер" ),
    PHONE( "/customer/contact/phone", "Стационарный номер");

    public String key;
    public String description;

    CustomerContactType( String key, String description )
    {
        this.key = key;
        this.description = description;
    }

    /**
     * First tries an exact match. Otherwise it cuts the key at its last underscore and, when the
     * key has no slash, adds the "/customer/contact/" prefix. For example, "mobile_2" becomes
     * "/customer/contact/mobile" and gives MOBILE, and "/customer/contact/phone_1" gives PHONE. A
     * key with no underscore and no exact match gives null. The key must not be null, because
     * contains is called on it.
     */
    public static CustomerContactType getContactTypeByKey( String key )
    {
        CustomerContactType contactType = getContactTypeByKey0( key );
        if( contactType != null )
        {
            return contactType;
        }

        if( key.contains( "_" ) && !key.contains( "/" ) )
            key = "/customer/contact/" + key.substring( 0, key.lastIndexOf( "_" ) );
        else if( key.contains( "_" ) && key.contains( "/" ) )
            key = key.substring( 0, key.lastIndexOf( "_" ) );

        return getContactTypeByKey0( key );
    }

    /**
     * Linear exact-match search over the constants; returns null when nothing matches.
     */
    private static CustomerContactType getContactTypeByKey0( String key )
    {
        return Stream.of( values() )
                .filter( item -> item.key.equals( key ) )
                .findFirst()
                .orElse( null );
    }
}
