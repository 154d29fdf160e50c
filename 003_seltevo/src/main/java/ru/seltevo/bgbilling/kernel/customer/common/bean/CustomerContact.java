package ru.seltevo.bgbilling.kernel.customer.common.bean;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Контакты клиента: телефоны, мобильные номера и адреса e-mail. В JSON каждый вид - массив
 * объектов со значением в поле "value".
 */
public class CustomerContact
{
    /**
     * The lists start empty, so a contact built without fromJson still has no null lists.
     */
    private List<String> phones = new ArrayList<>();
    private List<String> mobiles = new ArrayList<>();
    private List<String> emails = new ArrayList<>();

    @XmlElement
    public List<String> getPhones()
    {
        return phones;
    }

    @XmlElement
    public List<String> getMobiles()
    {
        return mobiles;
    }

    @XmlElement
    public List<String> getEmails()
    {
        return emails;
    }

    public CustomerContact setPhones( List<String> phones )
    {
        this.phones = phones;
        return this;
    }

    public CustomerContact setMobiles( List<String> mobiles )
    {
        this.mobiles = mobiles;
        return this;
    }

    public CustomerContact setEmails( List<String> emails )
    {
        this.emails = emails;
        return this;
    }

    /**
     * Reads the "phone", "mobile" and "email" arrays of the contact section; a missing array gives
     * an empty list, and entries without a "value" give "".
     */
    public static CustomerContact fromJson( JSONObject json )
    {
        return new CustomerContact().setPhones( values( json.optJSONArray( "phone" ) ) )
            .setMobiles( values( json.optJSONArray( "mobile" ) ) )
            .setEmails( values( json.optJSONArray( "email" ) ) );
    }

    /**
     * An element may be an object holding "value" or a bare value taken through optString. For
     * example, ["123", {"value":"456"}] gives ["123", "456"].
     */
    private static List<String> values( JSONArray array )
    {
        List<String> result = new ArrayList<>();
        if( array != null )
        {
            for( int i = 0; i < array.length(); i++ )
            {
                JSONObject item = array.optJSONObject( i );
                // Neither branch yields null, so the list never holds nulls. An object without
                // "value" adds "".
                result.add( item != null ? item.optString( "value" ) : array.optString( i ) );
            }
        }
        return result;
    }
}
