/*
 * Holds one contact person of a customer as plain string and LocalDate fields with chained
 * setters. Getters are exposed to JAXB, string fields as attributes and dates through
 * LocalDateAdapter. fromJSON and toJSON convert to and from a flat JSON object in which dates are
 * ISO text and an empty string means no date. customerId takes no part in the JSON conversion, so
 * callers must set it separately.
 */
package ru.seltevo.bgbilling.kernel.customer.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.LocalDate;

import org.json.JSONObject;

import ru.seltevo.common.Utils;
import ru.seltevo.common.xml.XmlAdapters;

/**
 * Контактное лицо (сотрудник)
 */
public class CustomerEmployee
{

    /**
     * Neither fromJSON nor toJSON touches this field, so after fromJSON it stays 0 until
     * setCustomerId is called.
     */
    private int customerId;
    private String uuid;
    /**
     * Stored under the JSON name "post", not "position".
     */
    private String position;
    private String fio;
    private String phone;
    private String mobile;
    private String email;
    private String comment;
    /**
     * Each of the four LocalDate fields is null when the date is absent; the JSON methods map null
     * to and from an empty string.
     */
    private LocalDate birthday;
    private String address;
    private String documentSerial;
    private String documentNumber;
    private String documentWhoGive;
    private LocalDate documentWhenGive;
    private LocalDate dateFrom;
    private LocalDate dateTo;

    @XmlAttribute
    public int getCustomerId()
    {
        return customerId;
    }

    @XmlAttribute
    public String getUuid()
    {
        return uuid;
    }

    @XmlAttribute
    public String getPosition()
    {
        return position;
    }

    @XmlAttribute
    public String getFio()
    {
        return fio;
    }

    @XmlAttribute
    public String getPhone()
    {
        return phone;
    }

    @XmlAttribute
    public String getMobile()
    {
        return mobile;
    }

    @XmlAttribute
    public String getEmail()
    {
        return email;
    }

    @XmlAttribute
    public String getComment()
    {
        return comment;
    }

    public CustomerEmployee setCustomerId( int customerId )
    {
        this.customerId = customerId;
        return this;
    }

    public CustomerEmployee setUuid( String uuid )
    {
        this.uuid = uuid;
        return this;
    }

    public CustomerEmployee setPosition( String position )
    {
        this.position = position;
        return this;
    }

    public CustomerEmployee setFio( String fio )
    {
        this.fio = fio;
        return this;
    }

    public CustomerEmployee setPhone( String phone )
    {
        this.phone = phone;
        return this;
    }

    public CustomerEmployee setMobile( String mobile )
    {
        this.mobile = mobile;
        return this;
    }

    public CustomerEmployee setEmail( String email )
    {
        this.email = email;
        return this;
    }

    public CustomerEmployee setComment( String comment )
    {
        this.comment = comment;
        return this;
    }

    public CustomerEmployee setBirthday( LocalDate birthday )
    {
        this.birthday = birthday;
        return this;
    }

    /**
     * Carries no XmlAttribute, only the adapter that converts LocalDate for XML; the other three
     * date getters are the same.
     */
    @XmlJavaTypeAdapter( XmlAdapters.LocalDateAdapter.class )
    public LocalDate getBirthday()
    {
        return this.birthday;
    }

    @XmlAttribute
    public String getAddress()
    {
        return address;
    }

    public CustomerEmployee setAddress( String address )
    {
        this.address = address;
        return this;
    }

    @XmlAttribute
    public String getDocumentSerial()
    {
        return documentSerial;
    }

    public CustomerEmployee setDocumentSerial( String documentSerial )
    {
        this.documentSerial = documentSerial;
        return this;
    }

    @XmlAttribute
    public String getDocumentNumber()
    {
        return documentNumber;
    }

    public CustomerEmployee setDocumentNumber( String documentNumber )
    {
        this.documentNumber = documentNumber;
        return this;
    }

    @XmlAttribute
    public String getDocumentWhoGive()
    {
        return documentWhoGive;
    }

    public CustomerEmployee setDocumentWhoGive( String documentWhoGive )
    {
        this.documentWhoGive = documentWhoGive;
        return this;
    }

    @XmlJavaTypeAdapter( XmlAdapters.LocalDateAdapter.class )
    public LocalDate getDocumentWhenGive()
    {
        return documentWhenGive;
    }

    public CustomerEmployee setDocumentWhenGive( LocalDate documentWhenGive )
    {
        this.documentWhenGive = documentWhenGive;
        return this;
    }

    @XmlJavaTypeAdapter( XmlAdapters.LocalDateAdapter.class )
    public LocalDate getDateFrom()
    {
        return dateFrom;
    }

    public CustomerEmployee setDateFrom( LocalDate dateFrom )
    {
        this.dateFrom = dateFrom;
        return this;
    }

    @XmlJavaTypeAdapter( XmlAdapters.LocalDateAdapter.class )
    public LocalDate getDateTo()
    {
        return dateTo;
    }

    public CustomerEmployee setDateTo( LocalDate dateTo )
    {
        this.dateTo = dateTo;
        return this;
    }

    /**
     * String fields come from optString, so a missing key gives "" rather than null. Each date is
     * parsed with LocalDate.parse only when its text is not blank; otherwise it is null. For
     * example, "birthday":"1990-05-01" becomes 1990-05-01, while "" or a missing key gives null.
     * Non-blank text that is not in yyyy-MM-dd form throws DateTimeParseException. The key "post"
     * fills position, and customerId is left unset.
     */
    public static CustomerEmployee fromJSON( JSONObject jsonObject )
    {
        return new CustomerEmployee().setUuid( jsonObject.optString( "uuid" ) )
            .setPosition( jsonObject.optString( "post" ) )
            .setFio( jsonObject.optString( "fio" ) )
            .setPhone( jsonObject.optString( "phone" ) )
            .setMobile( jsonObject.optString( "mobile" ) )
            .setEmail( jsonObject.optString( "email" ) )
            .setComment( jsonObject.optString( "comment" ) )
            .setBirthday( Utils.notBlankString( jsonObject.optString( "birthday" ) ) ? LocalDate.parse( jsonObject.optString( "birthday" ) ) : null )
            .setAddress( jsonObject.optString( "address" ) )
            .setDocumentSerial( jsonObject.optString( "documentSerial" ) )
            .setDocumentNumber( jsonObject.optString( "documentNumber" ) )
            .setDocumentWhoGive( jsonObject.optString( "documentWhoGive" ) )
            .setDocumentWhenGive( Utils.notBlankString( jsonObject.optString( "documentWhenGive" ) ) ? LocalDate.parse( jsonObject.optString( "documentWhenGive" ) ) : null )
            .setDateFrom( Utils.notBlankString( jsonObject.optString( "dateFrom" ) ) ? LocalDate.parse( jsonObject.optString( "dateFrom" ) ) : null )
            .setDateTo( Utils.notBlankString( jsonObject.optString( "dateTo" ) ) ? LocalDate.parse( jsonObject.optString( "dateTo" ) ) : null );
    }

    /**
     * Null dates are written as "", which fromJSON turns back into null. Null string fields are
     * passed to put as null, which in org.json removes the key, so fromJSON reads them back as ""
     * and not null. The key names mirror fromJSON exactly, "post" included, so the two methods
     * must change together.
     */
    public JSONObject toJSON()
    {
        return new JSONObject()
            .put( "uuid", uuid )
            .put( "post", position )
            .put( "fio", fio )
            .put( "phone", phone )
            .put( "mobile", mobile )
            .put( "email", email )
            .put( "comment", comment )
            .put( "birthday", birthday == null ? "" : birthday.toString() )
            .put( "address", address )
            .put( "documentSerial", documentSerial )
            .put( "documentNumber", documentNumber )
            .put( "documentWhoGive", documentWhoGive )
            .put( "documentWhenGive", documentWhenGive == null ? "" : documentWhenGive.toString() )
            .put( "dateFrom", dateFrom == null ? "" : dateFrom.toString() )
            .put( "dateTo", dateTo == null ? "" : dateTo.toString() );
    }

}
