/*
 * Holds one tariff plan entry of a group: an id inherited from Id, plus a title, two dates and a
 * comment, each exposed as an XML attribute, with toString built by DebugUtils.dumpObject.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.Date;

import ru.seltevo.common.model.Id;
import ru.seltevo.common.util.DebugUtils;

/**
 * Tariff plan entry of a tariff group
 */
@XmlSeeAlso({ Id.class })
public class TariffGroupTariff
	extends Id
{
	public TariffGroupTariff()
	{}

	public TariffGroupTariff( int id, String title, Date date1, Date date2 )
	{
		// Passes an empty string, so entries made this way have comment "" while the no-argument
		// constructor leaves it null.
		this( id, title, date1, date2, "" );
	}

	public TariffGroupTariff( int id, String title, Date date1, Date date2, String comment )
	{
		super.setId( id );
		this.title = title;
		this.date1 = date1;
		this.date2 = date2;
		this.comment = comment;
	}

	// Field initializers run before any constructor body, so these nulls never overwrite the
	// values the constructors assign.
	private String title = null;
	private Date date1 = null;
	private Date date2 = null;
	private String comment;

	@XmlAttribute
	public String getTitle()
	{
		return title;
	}

	public void setTitle( String title )
	{
		this.title = title;
	}

	@XmlAttribute
	public Date getDate1()
	{
		return date1;
	}

	public void setDate1( Date date1 )
	{
		this.date1 = date1;
	}

	@XmlAttribute
	public Date getDate2()
	{
		return date2;
	}

	public void setDate2( Date date2 )
	{
		this.date2 = date2;
	}

	@XmlAttribute
	public String getComment()
	{
		return comment;
	}


	public void setComment( String comment )
	{
		this.comment = comment;
	}

	@Override
	public String toString()
	{
		return DebugUtils.dumpObject( this );
	}
}
