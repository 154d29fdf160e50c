/*
 * Holds one bank record of a customer and builds a list of them from the customer's JSON.
 * forCustomer finds the bank section, hands each object to fromJson and collects the results;
 * account and bik are written as XML attributes.
 */
package ru.seltevo.bgbilling.kernel.customer.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Банковские реквизиты клиента: расчётный счёт и БИК (раздел "bank" данных клиента).
 */
public class CustomerBankInfo
{
    private String account;
    private String bik;

    @XmlAttribute
    public String getAccount()
    {
        return account;
    }

    @XmlAttribute
    public String getBik()
    {
        return bik;
    }

    public CustomerBankInfo setAccount( String account )
    {
        this.account = account;
        return this;
    }

    public CustomerBankInfo setBik( String bik )
    {
        this.bik = bik;
        return this;
    }

    /**
     * The "bank" section may hold one object or an array of them; a missing section gives an
     * empty list.
     */
    public static List<CustomerBankInfo> forCustomer( JSONObject jsonCustomer )
    {
        List<CustomerBankInfo> result = new ArrayList<>();
        // optJSONArray returns null when the key is missing or holds something other than an
        // array, which sends a single object on to the else branch.
        JSONArray array = jsonCustomer.optJSONArray( "bank" );
        if( array != null )
        {
            for( int i = 0; i < array.length(); i++ )
            {
                // Elements that are not objects, such as strings or nulls, are skipped, so an
                // array of one object and the number 5 gives one record.
                JSONObject bank = array.optJSONObject( i );
                if( bank != null )
                {
                    result.add( fromJson( bank ) );
                }
            }
        }
        else if( jsonCustomer.optJSONObject( "bank" ) != null )
        {
            result.add( fromJson( jsonCustomer.optJSONObject( "bank" ) ) );
        }
        return result;
    }

    private static CustomerBankInfo fromJson( JSONObject bank )
    {
        // optString yields an empty string for a missing key, so a record without an account gets
        // "" rather than null.
        return new CustomerBankInfo().setAccount( bank.optString( "account" ) ).setBik( bank.optString( "bik" ) );
    }
}
