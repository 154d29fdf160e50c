package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.bgbilling.kernel.tariff.common.event.TariffPlanModifiedEvent;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.model.IdTitle;

/**
 * Bean for TariffPlan
 */
@DirectoryItem(serviceClass = TariffService.class, eventClass = TariffPlanModifiedEvent.class)
public class TariffPlan
	extends IdTitle
	implements Serializable
{
	private String comment;
	private String config = "";
	private Preferences configMap;
	private String description;
	/**
	 * Starts as an empty mutable list, but setFilterContractLabelIds can replace it with any list,
	 * including null; the getter returns the stored list itself.
	 */
	protected List<Integer> filterContractLabel = new ArrayList<Integer>();
	protected int filterFace;
	protected String filterMask;
	private String titleWeb = null;
	protected boolean used;
	/**
	 * Defaults to true, while titleWeb defaults to null; how the two interact is decided by
	 * callers.
	 */
	protected boolean useTitleInWeb = true;

	/**
	 * Tariff plan comment
	 *
	 * @return
	 */
	public String getComment()
	{
		return comment;
	}

	/**
	 * Tariff plan config
	 *
	 * @return
	 */
	public String getConfig()
	{
		return config;
	}

	/**
	 * Returns the same cached Preferences object on each call once it has been created.
	 */
	public Preferences getConfigPreferences()
	{
		// Parsed lazily on first call, with newline as the separator, and then cached; setConfig
		// does not clear the cache, so a config change made after this call is not seen here.
		if( configMap == null )
			configMap = new Preferences( config, "\n" );
		return configMap;
	}

	/**
	 * Tariff plan description
	 *
	 * @return
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * filter contract label ids
	 *
	 * @return
	 */
	public List<Integer> getFilterContractLabelIds()
	{
		return filterContractLabel;
	}

	/**
	 * filter plan allowed face
	 *
	 * @return
	 */
	public int getFilterFace()
	{
		return filterFace;
	}

	/**
	 * filter contract titles allowed
	 *
	 * @return
	 */
	public String getFilterMask()
	{
		return filterMask;
	}

	/**
	 * Tariff plan title for web
	 *
	 * @return
	 */
	public String getTitleWeb()
	{
		return titleWeb;
	}

	/**
	 * Flag whatever tariff mark as used
	 *
	 * @return
	 */
	public boolean isUsed()
	{
		return used;
	}

	public boolean isUseTitleInWeb()
	{
		return useTitleInWeb;
	}

	/**
	 * Set comment for tariff plan
	 *
	 * @param acomment
	 */
	public TariffPlan setComment( String acomment )
	{
		comment = acomment;
		return this;
	}

	/**
	 * Set config for tariff plan
	 *
	 * @param config
	 */
	public TariffPlan setConfig( String config )
	{
		// Null is stored as an empty string, so getConfig never returns null and the Preferences
		// parse always gets a string.
		this.config = config == null ? "" : config;
		return this;
	}

	/**
	 * Set tariff plan description
	 *
	 * @param description
	 */
	public TariffPlan setDescription( String description )
	{
		this.description = description;
		return this;
	}

	/**
	 * Set filter contract label ids
	 *
	 * @param filterContractLabel
	 */
	public TariffPlan setFilterContractLabelIds( List<Integer> filterContractLabel )
	{
		this.filterContractLabel = filterContractLabel;
		return this;
	}

	/**
	 * Set filter plan allowed face
	 *
	 * @param filterFace
	 */
	public TariffPlan setFilterFace( int filterFace )
	{
		this.filterFace = filterFace;
		return this;
	}

	/**
	 * Set filter contract title allowed
	 *
	 * @param filterMask
	 */
	public TariffPlan setFilterMask( String filterMask )
	{
		this.filterMask = filterMask;
		return this;
	}

	/**
	 * Set tariff plan id
	 *
	 * @param id
	 */
	@Override
	public TariffPlan setId( int id )
	{
		super.setId( id );
		return this;
	}

	/**
	 * Set tariff plan title
	 *
	 * @param title
	 */
	@Override
	public TariffPlan setTitle( String title )
	{
		super.setTitle( title );
		return this;
	}

	/**
	 * Set title for web tariff plan
	 *
	 * @param titleWeb
	 */
	public TariffPlan setTitleWeb( String titleWeb )
	{
		this.titleWeb = titleWeb;
		return this;
	}

	/**
	 * Set tariff plan as used
	 *
	 * @param used
	 */
	public TariffPlan setUsed( boolean used )
	{
		this.used = used;
		return this;
	}

	public TariffPlan setUseTitleInWeb( boolean useTitleInWeb )
	{
		this.useTitleInWeb = useTitleInWeb;
		return this;
	}

}
