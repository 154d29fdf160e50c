/*
 * Phone attribute value with type PHONE: an ordered list of numbers, each with a format string and
 * a comment, all as XML attributes. JAXB writes the list inside a "phones" wrapper with one "item"
 * element per number. The text form keeps only the numbers joined by ", ", so format and comment
 * never appear in it.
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
 * Атрибут-телефон: список номеров, у каждого формат и комментарий (как строки таблицы
 * contract_parameter_type_phone_item).
 */
public class EntityAttrPhone
    extends EntityAttr
{
    /**
     * Телефонный номер.
     */
    public static class PhoneItem
        implements Serializable
    {
        /**
         * The number as a string; it is the only field of an item that the outer toString reads.
         */
        private String phone;
        /**
         * Kept exactly as given; nothing in this class checks the number against it.
         */
        private String format;
        private String comment;

        /**
         * Used by JAXB; phone, format and comment all start null.
         */
        protected PhoneItem()
        {
        }

        public PhoneItem(String phone, String format, String comment)
        {
            this.phone = phone;
            this.format = format;
            this.comment = comment;
        }

        @XmlAttribute
        public String getPhone()
        {
            return phone;
        }

        @XmlAttribute
        public String getFormat()
        {
            return format;
        }

        @XmlAttribute
        public String getComment()
        {
            return comment;
        }

        public PhoneItem setPhone(String phone)
        {
            this.phone = phone;
            return this;
        }

        public PhoneItem setFormat(String format)
        {
            this.format = format;
            return this;
        }

        public PhoneItem setComment(String comment)
        {
            this.comment = comment;
            return this;
        }
    }

    /**
     * Starts empty, so a default instance prints an empty string. The constructor and setter store
     * the caller's list itself, and a null list also prints as an empty string.
     */
    private List<PhoneItem> phones = new ArrayList<>();

    protected EntityAttrPhone()
    {
        super(EntitySpecAttrType.PHONE);
    }

    public EntityAttrPhone(int entityId, int entitySpecAttrId, List<PhoneItem> phones)
    {
        super(EntitySpecAttrType.PHONE, entityId, entitySpecAttrId);
        this.phones = phones;
    }

    @XmlElementWrapper(name = "phones")
    @XmlElement(name = "item")
    public List<PhoneItem> getPhones()
    {
        return phones;
    }

    public EntityAttrPhone setPhones(List<PhoneItem> phones)
    {
        this.phones = phones;
        return this;
    }

    /**
     * Numbers are printed in list order, so items with numbers P1 and P2 give "P1, P2".
     */
    @Override
    public String toString()
    {
        return phones == null ? "" : phones.stream().map(PhoneItem::getPhone).collect(Collectors.joining(", "));
    }
}
