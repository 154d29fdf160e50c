/*
 * Mutable holder for the parts of an address as separate strings, plus a numeric house id and a
 * free-form map of extra string parameters. Every field has a non-null default, so getters return
 * empty values rather than null until a setter stores null. Setters return this for chaining. The
 * static toTitle joins an optional prefix and suffix around a title.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import java.util.HashMap;
import java.util.Map;

public class AddressStruct
{

    /**
     * All string parts start as empty strings, so callers can concatenate or call isEmpty on them
     * without a null check unless null was set explicitly.
     */
    private String area = "";
    private String city = "";
    private String comment = "";
    private String country = "";
    private String flat = "";
    private String floor = "";
    private String frac = "";
    private String fullAddress = "";
    private String house = "";
    /**
     * A houseId of 0 is the default.
     */
    private int houseId = 0;
    private String index = "";
    private String pod = "";
    private String quarter = "";
    private String room = "";
    private String street = "";

    /**
     * Starts as an empty HashMap. getParamMap returns this live map, so callers can add entries to
     * it directly.
     */
    private Map<String, String> paramMap = new HashMap<>();

    public String getArea()
    {
        return area;
    }

    public String getCity()
    {
        return city;
    }

    public String getComment()
    {
        return comment;
    }

    public String getCountry()
    {
        return country;
    }

    public String getFlat()
    {
        return flat;
    }

    public String getFloor()
    {
        return floor;
    }

    public String getFrac()
    {
        return frac;
    }

    public String getFullAddress()
    {
        return fullAddress;
    }

    public String getHouse()
    {
        return house;
    }

    public int getHouseId()
    {
        return houseId;
    }

    public String getIndex()
    {
        return index;
    }

    public String getPod()
    {
        return pod;
    }

    public String getQuarter()
    {
        return quarter;
    }

    public String getRoom()
    {
        return room;
    }

    public String getStreet()
    {
        return street;
    }

    public Map<String, String> getParamMap()
    {
        return paramMap;
    }

    public AddressStruct setArea(String area)
    {
        this.area = area;
        return this;
    }

    public AddressStruct setCity(String city)
    {
        this.city = city;
        return this;
    }

    public AddressStruct setComment(String comment)
    {
        this.comment = comment;
        return this;
    }

    public AddressStruct setCountry(String country)
    {
        this.country = country;
        return this;
    }

    public AddressStruct setFlat(String flat)
    {
        this.flat = flat;
        return this;
    }

    public AddressStruct setFloor(String floor)
    {
        this.floor = floor;
        return this;
    }

    public AddressStruct setFrac(String frac)
    {
        this.frac = frac;
        return this;
    }

    public AddressStruct setFullAddress(String fullAddress)
    {
        this.fullAddress = fullAddress;
        return this;
    }

    public AddressStruct setHouse(String house)
    {
        this.house = house;
        return this;
    }

    public AddressStruct setHouseId(int houseId)
    {
        this.houseId = houseId;
        return this;
    }

    public AddressStruct setIndex(String index)
    {
        this.index = index;
        return this;
    }

    public AddressStruct setPod(String pod)
    {
        this.pod = pod;
        return this;
    }

    public AddressStruct setQuarter(String quarter)
    {
        this.quarter = quarter;
        return this;
    }

    public AddressStruct setRoom(String room)
    {
        this.room = room;
        return this;
    }

    public AddressStruct setStreet(String street)
    {
        this.street = street;
        return this;
    }

    /**
     * Replaces the whole map; the new reference is stored as given, and that includes null.
     */
    public AddressStruct setParamMap(Map<String, String> paramMap)
    {
        this.paramMap = paramMap;
        return this;
    }

    /**
     * Empty or null prefix and suffix are dropped together with their separating space. For
     * example, ("st.", "Main", "") gives "st. Main" and ("", "12", "bld") gives "12 bld". The
     * title itself is not checked, so a null title is concatenated as the text "null".
     */
    public static String toTitle(String prefix, String title, String suffix)
    {
        return (prefix != null && !prefix.isEmpty() ? prefix+" " : "")+title+(suffix != null && !suffix.isEmpty() ? " "+suffix : "");
    }
}
