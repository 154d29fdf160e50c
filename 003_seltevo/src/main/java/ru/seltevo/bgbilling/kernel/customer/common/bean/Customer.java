/*
 * Holds one customer whose details are kept as a raw JSON string, together with its type and
 * contract count, and exposes them to JAXB through annotated getters. toCustomerF and toCustomerU
 * parse that same string into a natural-person or a legal-entity view. Missing nested sections are
 * replaced by empty objects, so absent fields come out as empty strings. The static key lists and
 * the Keys and CustomerFizDocument enums describe the path-like keys of the form sections, and
 * define looks up a document constant by its key. Setters return this so calls can be chained.
 */
package ru.seltevo.bgbilling.kernel.customer.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.json.JSONObject;

import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Id;

public class Customer
    extends Id
{
    /**
     * Defaults to the natural-person type, so a new Customer is read as "f" until setCustomerType
     * is called.
     */
    private CustomerType customerType = CustomerType.FIZ_CUSTOMER;
    /**
     * JSON text that both to… methods parse again on every call; text that is not a JSON object
     * makes the JSONObject constructor throw.
     */
    private String       data;
    private int          contractCount;

    /**
     * Key groups per form section. These are fixed-size lists, so add or remove throws. INN is in
     * both U_VALUES and F_VALUES, while OGRNIP and OKPO are in none of the groups.
     */
    public static final List<Keys> U_VALUES = Arrays.asList( Keys.NAME, Keys.INN, Keys.KPP, Keys.OGRN, Keys.U_ADDRESS, Keys.P_ADDRESS );
    public static final List<Keys> U_BANK_VALUES = Arrays.asList( Keys.BANK_ACCOUNT, Keys.BANK_BIK );
    public static final List<Keys> U_DIRECTOR_VALUES = Arrays.asList( Keys.DIRECTOR_POSITION, Keys.DIRECTOR_NAME, Keys.DIRECTOR_REASON );
    public static final List<Keys> F_VALUES = Arrays.asList( Keys.FIRST_NAME, Keys.LAST_NAME, Keys.MIDDLE_NAME, Keys.INN, Keys.GENDER, Keys.BIRTHDAY );
    public static final List<Keys> CONTACT_VALUES = Arrays.asList( Keys.PHONE, Keys.MOBILE, Keys.EMAIL );

    @XmlAttribute
    public CustomerType getCustomerType()
    {
        return customerType;
    }

    @XmlElement
    public String getData()
    {
        return data;
    }

    @XmlAttribute
    public int getContractCount()
    {
        return contractCount;
    }

    /**
     * Overridden only to narrow the return type to Customer, so a chain such as
     * setId(5).setData(...) keeps Customer's own setters.
     */
    @Override
    public Customer setId( int id )
    {
        super.setId( id );
        return this;
    }

    public Customer setCustomerType( CustomerType customerType )
    {
        this.customerType = customerType;
        return this;
    }

    public Customer setData( String data )
    {
        this.data = data;
        return this;
    }

    public Customer setContractCount( int contractCount )
    {
        this.contractCount = contractCount;
        return this;
    }

    public CustomerF toCustomerF()
    {
        // optJSONObject gives null when a key is missing or is not an object, and Optional swaps
        // in an empty object. Each later optString then returns "" instead of failing.
        JSONObject json = new JSONObject( data );
        JSONObject jsonCustomer = Optional.ofNullable( json.optJSONObject( "customer" ) ).orElse( new JSONObject() );
        JSONObject fioCustomer = Optional.ofNullable( jsonCustomer.optJSONObject( "fio" ) ).orElse( new JSONObject() );
        JSONObject contactCustomer =
            Optional.ofNullable( jsonCustomer.optJSONObject( "contact" ) ).orElse( new JSONObject() );

        // Maps customer.fio.first/last/middle and customer.inn/gender/birthday. For example,
        // {"customer":{"fio":{"first":"A"}}} yields nameFirst "A" and "" for every other field.
        return new CustomerF().setNameFirst( fioCustomer.optString( "first" ) )
            .setNameLast( fioCustomer.optString( "last" ) )
            .setNameMiddle( fioCustomer.optString( "middle" ) )
            .setInn( jsonCustomer.optString( "inn" ) )
            .setGender( jsonCustomer.optString( "gender" ) )
            .setBirthday( jsonCustomer.optString( "birthday" ) )
            .setContact( CustomerContact.fromJson( contactCustomer ) );
    }

    public CustomerU toCustomerU()
    {
        JSONObject json = new JSONObject( data );
        JSONObject jsonCustomer = Optional.ofNullable( json.optJSONObject( "customer" ) ).orElse( new JSONObject() );
        JSONObject directorCustomer = Optional.ofNullable( jsonCustomer.optJSONObject( "director" ) ).orElse( new JSONObject() );
        JSONObject contactCustomer = Optional.ofNullable( jsonCustomer.optJSONObject( "contact" ) ).orElse( new JSONObject() );
        // The whole customer section is handed to CustomerBankInfo.forCustomer, which builds the
        // bank list.
        List<CustomerBankInfo> bankInfos = CustomerBankInfo.forCustomer( jsonCustomer );

        // The JSON names read here are "address" and "post_address", matching the last segments of
        // Keys.U_ADDRESS and Keys.P_ADDRESS.
        return new CustomerU().setName( jsonCustomer.optString( "name" ) )
            .setInn( jsonCustomer.optString( "inn" ) )
            .setKpp( jsonCustomer.optString( "kpp" ) )
            .setAddress( jsonCustomer.optString( "address" ) )
            .setPostAddress( jsonCustomer.optString( "post_address" ) )
            .setDirector( CustomerDirector.fromJson( directorCustomer ) )
            .setBanks( bankInfos )
            .setContact( CustomerContact.fromJson( contactCustomer ) );
    }

    /**
     * Returns null for a blank key, for a null class, or for any class that is not
     * CustomerFizDocument or a subtype of it. For CustomerFizDocument it scans the constants in
     * declaration order and returns the first whose key matches exactly, cast unchecked to T. For
     * example, "/customer/document/passport_rf/series" gives PASSPORT_RF_SERIAL.
     */
    public static <T> T define( String key, Class<T> enumWithKey )
    {
        if( Utils.isBlankString( key ) || enumWithKey == null )
        {
            return null;
        }

        if( CustomerFizDocument.class.isAssignableFrom( enumWithKey ) )
        {
            for( CustomerFizDocument document : CustomerFizDocument.values() )
            {
                // The match is a case-sensitive equals on the full path; a key with a trailing
                // slash or different case finds nothing.
                if( document.key.equals( key ) )
                    return (T) document;
            }

            return null;
        }

        return null;
    }

    /**
     * Each constant pairs a one-letter code, used by defineType, with a display title.
     */
    public static enum CustomerType
    {
        JUR_CUSTOMER( "u", "юр. лицо" ),
        FIZ_CUSTOMER( "f", "физ. лицо" );

        private String type;
        private String title;

        CustomerType( String type, String title )
        {
            this.type = type;
            this.title = title;
        }

        public String getType()
        {
            return type;
        }

        public String getTitle()
        {
            return title;
        }

        /**
         * Returns the constant whose code equals the argument exactly, or null for an unknown code
         * or null. For example, "u" gives JUR_CUSTOMER.
         */
        public static CustomerType defineType( String type )
        {
            return Stream.of( values() )
                .filter( item -> item.getType().equals( type ) )
                .findFirst()
                .orElse( null );
        }
    }

    /**
     * Each constant carries an input kind ("list", "text" or "date"), a path key and a label. A
     * "list" constant's key is the prefix of its detail keys; for example, PASSPORT_RF's key
     * prefixes those of PASSPORT_RF_SERIAL through PASSPORT_RF_ADDRESS.
     */
    public static enum CustomerFizDocument
    {
        DOCUMENT_TYPE( "list", "/customer/document/type", "Документ" ),
        PASSPORT_RF( "list", "/customer/document/passport_rf", "Паспорт РФ" ),
        PASSPORT_RF_SERIAL( "text", "/customer/document/passport_rf/series", "Серия" ),
        PASSPORT_RF_NUMBER( "text", "/customer/document/passport_rf/number", "Номер" ),
        PASSPORT_RF_CODE( "text", "/customer/document/passport_rf/code", "Код" ),
        PASSPORT_RF_WHO_GIVE( "text", "/customer/document/passport_rf/issued", "Выдан" ),
        PASSPORT_RF_WHEN_GIVE( "date", "/customer/document/passport_rf/date", "Дата выдачи" ),
        PASSPORT_RF_ADDRESS( "text", "/customer/document/passport_rf/address", "Адрес" ),
        PASSPORT_FOREIGN( "list", "/customer/document/passport_foreign", "Заграничный паспорт" ),
        PASSPORT_FOREIGN_COUNTRY( "text", "/customer/document/passport_foreign/country", "Страна" ),
        PASSPORT_FOREIGN_NUMBER( "text", "/customer/document/passport_foreign/number", "Номер" ),
        PASSPORT_FOREIGN_WHO_GIVE( "text", "/customer/document/passport_foreign/issued", "Выдан" ),
        PASSPORT_FOREIGN_WHEN_GIVE( "date", "/customer/document/passport_foreign/date", "Дата выдачи" ),
        PASSPORT_FOREIGN_WHEN_EXPIRE( "date", "/customer/document/passport_foreign/expire", "Действует до" ),
        RESIDENCE_PERMIT( "list", "/customer/document/residence_permit", "Вид на жительство" ),
        RESIDENCE_PERMIT_NUMBER( "text", "/customer/document/residence_permit/number", "Номер" ),
        RESIDENCE_PERMIT_WHO_GIVE( "text", "/customer/document/residence_permit/issued", "Выдан" ),
        RESIDENCE_PERMIT_WHEN_GIVE( "date", "/customer/document/residence_permit/date", "Дата выдачи" ),
        RESIDENCE_PERMIT_WHEN_EXPIRE( "date", "/customer/document/residence_permit/expire", "Действует до" ),
        IDENT_CARD( "list", "/customer/document/ident_card", "Паспорт иностранца" ),
        IDENT_CARD_SERIAL( "text", "/customer/document/ident_card/serial", "Серия" ),
        IDENT_CARD_NUMBER( "text", "/customer/document/ident_card/number", "Номер" ),
        IDENT_CARD_WHO_GIVE( "text", "/customer/document/ident_card/issued", "Выдан" ),
        IDENT_CARD_WHEN_GIVE( "date", "/customer/document/ident_card/date", "Дата выдачи" );

        private String type;
        private String key;
        private String description;

        CustomerFizDocument( String type, String key, String description )
        {
            this.type = type;
            this.key = key;
            this.description = description;
        }

        public String type()
        {
            return type;
        }

        public String key()
        {
            return key;
        }

        public String description()
        {
            return description;
        }
    }

    /**
     * Path-like keys with display labels. For the name, INN, gender, birthday and address fields,
     * the path segments follow the JSON nesting that toCustomerF and toCustomerU read, such as
     * "/customer/fio/first" for customer → fio → first.
     */
    public static enum Keys
    {
        INN( "/customer/inn", "ИНН" ),
        NAME( "/customer/name", "Наименование" ),
        KPP( "/customer/kpp", "КПП" ),
        OGRN( "/customer/ogrn", "ОГРН" ),
        OGRNIP( "/customer/ogrnip", "ОГРНИП" ),
        OKPO( "/customer/okpo", "ОКПО" ),
        U_ADDRESS( "/customer/address", "Юридический адрес" ),
        P_ADDRESS( "/customer/post_address", "Почтовый адрес" ),
        FIRST_NAME( "/customer/fio/first", "Имя" ),
        LAST_NAME( "/customer/fio/last", "Фамилия" ),
        MIDDLE_NAME( "/customer/fio/middle", "Отчество" ),
        GENDER( "/customer/gender", "Пол" ),
        BIRTHDAY( "/customer/birthday", "Дата рождения" ),
        BANK_ACCOUNT( "/customer/bank/account", "Р/с" ),
        BANK_BIK( "/customer/bank/bik", "БИК" ),
        DIRECTOR_POSITION( "/customer/director/post", "Должность" ),
        DIRECTOR_NAME( "/customer/director/fio", "ФИО" ),
        DIRECTOR_REASON( "/customer/director/acts", "Действует на основании" ),
        MOBILE( "/customer/contact/mobile", "Мобильный номер" ),
        PHONE( "/customer/contact/phone", "Стационарный номер" ),
        EMAIL( "/customer/contact/email", "E-mail" );

        private String key;
        private String description;

        Keys( String key, String description )
        {
            this.key = key;
            this.description = description;
        }

        public String key()
        {
            return key;
        }

        public String description()
        {
            return description;
        }
    }
}
