/*
 * Holds a house together with the area, quarter and street items loaded for it. The three fields
 * are plain references with getters and setters, and each stays null until its setter is called.
 */
package seltevo.billing.server.admin.bean;

import ru.seltevo.oss.kernel.directories.address.common.bean.House;

/**
 * Дом адресного справочника вместе с загруженными районом, кварталом и улицей (см.
 * AddressManager.searchHouseList).
 */
public class AddressHouse
	extends House
{
	private AddressItem addressArea;
	private AddressItem addressQuarter;
	private AddressItem addressStreet;

	public AddressItem getAddressArea()
	{
		return addressArea;
	}

	public void setAddressArea( AddressItem addressArea )
	{
		this.addressArea = addressArea;
	}

	public AddressItem getAddressQuarter()
	{
		return addressQuarter;
	}

	public void setAddressQuarter( AddressItem addressQuarter )
	{
		this.addressQuarter = addressQuarter;
	}

	public AddressItem getAddressStreet()
	{
		return addressStreet;
	}

	public void setAddressStreet( AddressItem addressStreet )
	{
		this.addressStreet = addressStreet;
	}
}
