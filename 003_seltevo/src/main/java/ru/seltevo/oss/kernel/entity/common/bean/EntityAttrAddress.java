/*
 * Address-type attribute value: a house id, an entrance (pod), a floor, flat, room and comment,
 * and a display title and format key. Every constructor passes EntitySpecAttrType.ADDRESS up to
 * EntityAttr. toJSON serializes all eight fields. toString returns the title, which is the text
 * EntitySpec's title macros insert for an attribute.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import org.json.JSONObject;

import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

public class EntityAttrAddress
    extends EntityAttr
{
    /**
     * The defaults are houseId and pod -1, floor 1, and empty flat, room and comment. title and
     * formatKey stay null until they are set.
     */
    private int houseId = -1;
    private int pod = -1;
    private int floor = 1;
    private String flat = "";
    private String room = "";
    private String comment = "";
    private String title;
    private String formatKey;

    /**
     * Only subclasses and the same package can call this. All fields keep their defaults.
     */
    protected EntityAttrAddress()
    {
        super(EntitySpecAttrType.ADDRESS);
    }

    public EntityAttrAddress(int entityId, int entitySpecAttrId)
    {
        super(EntitySpecAttrType.ADDRESS, entityId, entitySpecAttrId);
    }

    /**
     * Chains to the two-argument constructor first, then overwrites every default with the given
     * values, nulls included.
     */
    public EntityAttrAddress(int entityId, int entitySpecAttrId, int houseId, int pod, int floor, String flat, String room, String comment, String formatKey,
            String title)
    {
        this(entityId, entitySpecAttrId);
        this.houseId = houseId;
        this.flat = flat;
        this.pod = pod;
        this.floor = floor;
        this.room = room;
        this.comment = comment;
        this.formatKey = formatKey;
        this.title = title;
    }
    
    /**
     * This title-only form sets houseId to 0 in place of the default -1. pod, floor, flat, room
     * and comment keep their defaults.
     */
    public EntityAttrAddress(int entityId, int entitySpecAttrId, String title)
    {
        super(EntitySpecAttrType.ADDRESS, entityId, entitySpecAttrId);
        this.houseId = 0;
        this.title = title;
    }

    @XmlAttribute
    public String getComment()
    {
        return comment;
    }


    @XmlAttribute
    public String getFlat()
    {
        return flat;
    }


    @XmlAttribute
    public int getFloor()
    {
        return floor;
    }


    @XmlAttribute
    public String getFormatKey()
    {
        return formatKey;
    }


    @XmlAttribute
    public int getHouseId()
    {
        return houseId;
    }


    @XmlAttribute
    public int getPod()
    {
        return pod;
    }


    @XmlAttribute
    public String getRoom()
    {
        return room;
    }


    @XmlAttribute
    public String getTitle()
    {
        return title;
    }

    public EntityAttrAddress setComment(String comment)
    {
        this.comment = comment;
        return this;
    }


    public EntityAttrAddress setFlat(String flat)
    {
        this.flat = flat;
        return this;
    }


    public EntityAttrAddress setFloor(int floor)
    {
        this.floor = floor;
        return this;
    }


    public EntityAttrAddress setFormatKey(String formatKey)
    {
        this.formatKey = formatKey;
        return this;
    }


    public EntityAttrAddress setHouseId(int houseId)
    {
        this.houseId = houseId;
        return this;
    }


    public EntityAttrAddress setPod(int pod)
    {
        this.pod = pod;
        return this;
    }


    public EntityAttrAddress setRoom(String room)
    {
        this.room = room;
        return this;
    }


    public EntityAttrAddress setTitle(String title)
    {
        this.title = title;
        return this;
    }
    
    /**
     * org.json drops a key whose put value is null, so an unset title or formatKey is missing from
     * the output rather than written as null.
     */
    public JSONObject toJSON()
    {
        return new JSONObject()
            .put("houseId", houseId)
            .put("pod", pod)
            .put("floor", floor)
            .put("flat", flat)
            .put("room", room)
            .put("comment", comment)
            .put("title", title)
            .put("formatKey", formatKey);
    }
    
    /**
     * Returns null while the title is unset.
     */
    @Override
    public String toString()
    {
        return title;
    }

}
