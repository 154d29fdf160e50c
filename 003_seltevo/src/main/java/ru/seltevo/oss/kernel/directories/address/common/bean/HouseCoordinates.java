/*
 * Holds a house's map position as a plain JAXB value: the house id plus latitude and longitude in
 * degrees, each written as an XML attribute through its getter. Setters return this, so an
 * instance can be filled by chaining after the no-argument constructor, or given whole through the
 * three-argument one.
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Географические координаты дома (широта и долгота в градусах).
 */
public class HouseCoordinates
{
    /**
     * Ties the coordinates to a house; it stays 0 when the no-argument constructor is used and no
     * setter is called.
     */
    private int houseId;
    private double latitude;
    private double longitude;

    public HouseCoordinates()
    {
    }

    public HouseCoordinates( int houseId, double latitude, double longitude )
    {
        this.houseId = houseId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @XmlAttribute
    public int getHouseId()
    {
        return houseId;
    }

    @XmlAttribute
    public double getLatitude()
    {
        return latitude;
    }

    @XmlAttribute
    public double getLongitude()
    {
        return longitude;
    }

    public HouseCoordinates setHouseId( int houseId )
    {
        this.houseId = houseId;
        return this;
    }

    public HouseCoordinates setLatitude( double latitude )
    {
        this.latitude = latitude;
        return this;
    }

    public HouseCoordinates setLongitude( double longitude )
    {
        this.longitude = longitude;
        return this;
    }
}
