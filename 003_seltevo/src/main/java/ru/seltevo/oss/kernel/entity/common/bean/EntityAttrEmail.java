/*
 * E-mail attribute value: an ordered list of contacts, each a recipient name and an address. JAXB
 * writes the list inside a "contacts" wrapper with one "contact" element per entry, name and value
 * as its attributes. The text form joins each contact's own text with ", ": a contact named N with
 * address A and a second one with address B and an empty name give "N <A>, B".
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Атрибут e-mail: список адресов, у каждого имя получателя и сам адрес.
 */
public class EntityAttrEmail
    extends EntityAttr
{
    /**
     * Адрес e-mail с именем получателя.
     */
    public static class EmailContact
        implements Serializable
    {
        private String name;
        private String value;

        /**
         * Used by JAXB; name and value both start null.
         */
        protected EmailContact()
        {
        }

        public EmailContact(String name, String value)
        {
            this.name = name;
            this.value = value;
        }

        @XmlAttribute
        public String getName()
        {
            return name;
        }

        @XmlAttribute
        public String getValue()
        {
            return value;
        }

        public EmailContact setName(String name)
        {
            this.name = name;
            return this;
        }

        public EmailContact setValue(String value)
        {
            this.value = value;
            return this;
        }

        @Override
        public String toString()
        {
            // "name <address>", or the bare address when there is no name.
            return name == null || name.isEmpty() ? value : name + " <" + value + ">";
        }
    }

    /**
     * Starts as an empty list, so a default instance prints an empty string. The constructor and
     * setter store the caller's list itself, which may be null; toString then also returns an
     * empty string.
     */
    private List<EmailContact> contacts = new ArrayList<>();

    protected EntityAttrEmail()
    {
        super(EntitySpecAttrType.EMAIL);
    }

    public EntityAttrEmail(int entityId, int entitySpecAttrId, List<EmailContact> contacts)
    {
        super(EntitySpecAttrType.EMAIL, entityId, entitySpecAttrId);
        this.contacts = contacts;
    }

    @XmlElementWrapper(name = "contacts")
    @XmlElement(name = "contact")
    public List<EmailContact> getContacts()
    {
        return contacts;
    }

    public EntityAttrEmail setContacts(List<EmailContact> contacts)
    {
        this.contacts = contacts;
        return this;
    }

    @Override
    public String toString()
    {
        return contacts == null ? "" : contacts.stream().map(EmailContact::toString).collect(Collectors.joining(", "));
    }
}
