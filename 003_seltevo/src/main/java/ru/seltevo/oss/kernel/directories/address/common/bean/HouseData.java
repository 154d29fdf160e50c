/*
 * Pairs a house with its coordinates for XML transfer, both as nested elements rather than
 * attributes, with chaining setters. No check here ties coordinates.getHouseId() to the house it
 * is stored with.
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

import jakarta.xml.bind.annotation.XmlElement;

/**
 * Дом вместе с его координатами; координат может не быть (null).
 */
public class HouseData
{
    private House house;
    private HouseCoordinates coordinates;

    @XmlElement
    public House getHouse()
    {
        return house;
    }

    @XmlElement
    public HouseCoordinates getCoordinates()
    {
        return coordinates;
    }

    public HouseData setHouse( House house )
    {
        this.house = house;
        return this;
    }

    public HouseData setCoordinates( HouseCoordinates coordinates )
    {
        this.coordinates = coordinates;
        return this;
    }
}
