package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.bgbilling.kernel.tariff.common.event.TariffGroupModifiedEvent;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.ListItem;

/**
 * Bean for TariffGroup data
 */
@DirectoryItem(serviceClass = TariffService.class, eventClass = TariffGroupModifiedEvent.class)
@XmlSeeAlso({
	// Lets JAXB know the plan entry type held in planList when binding this class.
	TariffGroupTariff.class,
})
public class TariffGroup
	extends IdTitle
	implements ListItem, Serializable
{
	/**
	 * Tariff transfer mode: by day
	 */
	public static final int TRANSFER_DAY = 1;

	/**
	 * Tariff transfer mode: by week
	 */
	public static final int TRANSFER_WEEK = 2;

	/**
	 * Tariff transfer mode: by month
	 */
	public static final int TRANSFER_MONTH = 3;

	/**
	 * Tariff transfer mode: by day, starting from tomorrow
	 */
	public static final int TRANSFER_DAY_FROM_TOMORROW = 4;


	// Defaults to TRANSFER_DAY; the setter accepts any int, so values outside the four TRANSFER_
	// constants are not rejected here.
	private int transferMode = TRANSFER_DAY;
	private int daysForward = 0;


	private int domainId = 0;

	// Null until set or until addPlanList creates it; getPlanList returns this same list object, so changes made through it change
	// this group.
	private List<TariffGroupTariff> planList;

	private int pos;

	/**
	 * Add plan data
	 *
	 * @param id
	 * @param title
	 * @param date1
	 * @param date2
	 * @param comment
	 * @return
	 */
	public TariffGroup addPlanList ( int id, String title, Date date1, Date date2, String comment )
	{
		// planList is created here if still null; a list supplied through setPlanList must be
		// mutable, as an immutable list will fail on add.
		if( planList == null )
		{
			planList = new ArrayList<>();
		}
		planList.add( new TariffGroupTariff( id, title, date1, date2, comment ) );
		return this;
	}

	/**
	 * Number of days to plan
	 *
	 * @return
	 */
	@XmlAttribute
	public int getDaysForward()
	{
		return daysForward;
	}

	/**
	 * Current domain
	 *
	 * @return
	 */
	@XmlAttribute
	public int getDomainId()
	{
		return domainId;
	}

	/**
	 * List of the plans
	 *
	 * @return
	 */
	public List<TariffGroupTariff> getPlanList()
	{
		return planList;
	}

	/**
	 * Group order
	 *
	 */
	@XmlAttribute
	public int getPos()
	{
		return pos;
	}

	/**
	 * Tariff transfer mode
	 *
	 */
	@XmlAttribute
	public int getTransferMode()
	{
		return transferMode;
	}

	/**
	 * Set number of days to plan
	 *
	 * @param daysForward
	 */
	public TariffGroup setDaysForward( int daysForward )
	{
		this.daysForward = daysForward;
		return this;
	}

	/**
	 * Set current domain
	 *
	 * @param domainId
	 */
	public TariffGroup setDomainId( int domainId )
	{
		this.domainId = domainId;
		return this;
	}

	/**
	 * Set group ID
	 *
	 * @param id
	 */
	@Override
	public TariffGroup setId( int id )
	{
		super.setId( id );
		return this;
	}

	/**
	 * Set tariff plans for group
	 *
	 * @param planList
	 * @return
	 */
	public TariffGroup setPlanList( List<TariffGroupTariff> planList )
	{
		this.planList = planList;
		return this;
	}

	/**
	 * Set group order
	 *
	 * @param pos
	 */
	public TariffGroup setPos( int pos )
	{
		this.pos = pos;
		return this;
	}

	// Overridden only to narrow the return type, so setter calls can be chained on TariffGroup.
	@Override
	public TariffGroup setTitle( String title )
	{
		super.setTitle( title );
		return this;
	}

	/**
	 * Set tariff transfer mode
	 *
	 * @param transferMode
	 */
	public TariffGroup setTransferMode( int transferMode )
	{
		this.transferMode = transferMode;
		return this;
	}
}
