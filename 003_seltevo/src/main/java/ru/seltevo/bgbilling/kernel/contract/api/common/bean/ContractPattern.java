/*
 * Describes a contract pattern: most scalar settings are exposed as XML attributes, alongside an
 * optional XML Document and lists of script ids, tariff plans, tariff groups and parameter ids
 * used by the connection wizard. Module ids, service ids and contract label ids are not stored as
 * settings but parsed from that Document on first request, then cached in fields that stay null
 * until then. setData clears the module and service caches so they are rebuilt from the new
 * Document, while the web menu id is read from the Document root on every call. copy() builds a
 * new instance through the chained setters.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.xml.XmlAdapters;

public class ContractPattern
	extends Id
{
	private int patternId;

	private String title;

	private int fc;

	private int status;

	private String limitMode;

	private int daysToLive;

	private int domainId;

	private int paramsGroupId;

	private long groups;

	private BigDecimal closesumma;

	private int mode;

	private int namePatternId;

	private boolean hidden = false;

	private String objectString;

	private String patternMode;

	// -----  Мастер подключений ------

	private Document data;

	/**
	 * Cache of label ids parsed from the Document: null means not yet parsed, and an empty set
	 * means parsing ran and found nothing or there was no Document.
	 */
	private Set<Integer> contractLabels = null;

	/**
	 * Module id cache following the same scheme; setData resets it and serviceList to null.
	 */
	private List<String> moduleList = null;

	private List<String> serviceList = null;

	/**
	 * Список Id скриптов
	 */
	private List<Integer> scriptList = new ArrayList<>();

	private String masterHandlerClass;

	private String masterTariffMode;

	/**
	 * Тарифные планы
	 */
	private List<String> tariffPlanList = new ArrayList<>();

	/**
	 * Группы тарифных планов, в которые входят тарифнные планы
	 */
	private List<Integer> tariffGroupList = new ArrayList<>();

	/**
	 * Параметры необходимые в Мастере подключений
	 */
	private Set<Integer> masterRequiredParameterIds = new HashSet<>();

	/**
	 * Параметры необязательные в Мастере подключений
	 */
	private Set<Integer> masterOptionalParameterIds = new HashSet<>();

	@XmlAttribute
	public BigDecimal getClosesumma()
	{
		return closesumma;
	}

	public Set<Integer> getContractLabels()
		throws Exception
	{
		// The set is assigned before parsing starts, so once this method has run, later calls
		// return that same mutable set without parsing again. An XPath failure here reaches the
		// caller through the declared Exception, unlike the module and service getters.
		if( contractLabels == null )
		{
			contractLabels = new HashSet<>();

			if( getData() != null )
			{
				// The // prefix matches data/contractLabels/item at any depth. Each id attribute
				// is parsed to an Integer, and duplicate ids collapse into one entry in the set.
				for( Element item : XMLUtils.selectElements( getData(), "//data/contractLabels/item" ) )
				{
					int contractLabelId = Utils.parseInt( item.getAttribute( "id" ) );
					contractLabels.add( contractLabelId );
				}
			}
		}
		return contractLabels;
	}

	@XmlJavaTypeAdapter(type = Document.class, value = XmlAdapters.DocumentAdapter.class)
	public Document getData()
	{
		return data;
	}

	@XmlAttribute
	public int getDaysToLive()
	{
		return daysToLive;
	}

	@XmlAttribute
	public int getDomainId()
	{
		return domainId;
	}

	@XmlAttribute
	public int getFc()
	{
		return fc;
	}

	@XmlAttribute
	public long getGroups()
	{
		return groups;
	}

	@XmlAttribute
	public String getLimitMode()
	{
		return limitMode;
	}

	public String getMasterHandlerClass()
	{
		return masterHandlerClass;
	}

	public Set<Integer> getMasterOptionalParameterIds()
	{
		return masterOptionalParameterIds;
	}

	public Set<Integer> getMasterRequiredParameterIds()
	{
		return masterRequiredParameterIds;
	}

	public String getMasterTariffMode()
	{
		return masterTariffMode;
	}

	@XmlAttribute
	public int getMode()
	{
		return mode;
	}

	public List<String> getModuleList()
	{
		// Module ids pass through a HashSet first, so duplicates are dropped and the list order
		// follows the set's iteration order, not document order.
		if( moduleList == null )
		{
			Set<String> moduleSet = new HashSet<>();
			moduleList = new ArrayList<>();
			if( data != null )
			{
				// An exception from the query is swallowed. Any ids gathered before it are still
				// copied into the list, and that list then stays cached.
				try
				{
					// The path is absolute, so it counts only element children of modules directly
					// under a root data element, whatever their name. A child without a mid
					// attribute contributes an empty string, as DOM getAttribute returns that for
					// an absent attribute.
					for( Element moduleElement : XMLUtils.selectElements( data, "/data/modules/*" ) )
					{
						moduleSet.add( moduleElement.getAttribute( "mid" ) );
					}
				}
				catch( Exception e )
				{}
				for( String val : moduleSet )
				{
					moduleList.add( val );
				}
			}
		}
		return moduleList;
	}

	public int getNamePatternId()
	{
		return namePatternId;
	}

	@XmlAttribute
	public String getObjectString()
	{
		return objectString;
	}

	@XmlAttribute
	public int getParamsGroupId()
	{
		return paramsGroupId;
	}

	@XmlAttribute
	public int getPatternId()
	{
		return patternId;
	}

	public String getPatternMode()
	{
		return patternMode;
	}

	public List<Integer> getScriptList()
	{
		return scriptList;
	}

	public List<String> getServiceList()
	{
		// Service ids keep document order and any duplicates, because they go straight into the
		// list with no set in between.
		if( serviceList == null )
		{
			serviceList = new ArrayList<>();
			if( data != null )
			{
				try
				{
					for( Element moduleElement : XMLUtils.selectElements( data, "//addServices/item" ) )
					{
						serviceList.add( moduleElement.getAttribute( "sid" ) );
					}
				}
				catch( Exception e )
				{}
			}
		}
		return serviceList;
	}

	@XmlAttribute
	public int getStatus()
	{
		return status;
	}

	public List<Integer> getTariffGroupList()
	{
		return tariffGroupList;
	}

	public List<String> getTariffPlanList()
	{
		return tariffPlanList;
	}

	@XmlAttribute
	public String getTitle()
	{
		return title;
	}

	@XmlAttribute
	public int getWebMenuId()
	{
		// Not cached: the root element's webMenuId attribute is read on every call, with -1 passed
		// to Utils.parseInt as the fallback. The result stays -1 when there is no Document or the
		// read throws.
		int webMenuId = -1;
		if( data != null )
		{
			try
			{
				webMenuId = Utils.parseInt( data.getDocumentElement().getAttribute( "webMenuId" ), -1 );
			}
			catch( Exception e )
			{}
		}
		return webMenuId;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public ContractPattern setClosesumma( BigDecimal closesumma )
	{
		this.closesumma = closesumma;
		return this;
	}

	/**
	 * Clearing both caches makes the next getModuleList or getServiceList parse the new Document.
	 * A Document changed in place after the caches were built is not read again.
	 */
	public ContractPattern setData( Document data )
	{
		this.data = data;
		this.moduleList = null;
		this.serviceList = null;
		return this;
	}

	public ContractPattern setDaysToLive( int daysToLive )
	{
		this.daysToLive = daysToLive;
		return this;
	}

	public ContractPattern setDomainId( int domainId )
	{
		this.domainId = domainId;
		return this;
	}

	public ContractPattern setFc( int fc )
	{
		this.fc = fc;
		return this;
	}

	public ContractPattern setGroups( long groups )
	{
		this.groups = groups;
		return this;
	}

	public ContractPattern setHidden( boolean isHidden )
	{
		this.hidden = isHidden;
		return this;
	}

	@Override
	public ContractPattern setId( int id )
	{
		super.setId( id );
		return this;
	}

	public ContractPattern setLimitMode( String limitMode )
	{
		this.limitMode = limitMode;
		return this;
	}

	public ContractPattern setMasterHandlerClass( String masterHandlerClass )
	{
		this.masterHandlerClass = masterHandlerClass;
		return this;
	}

	public ContractPattern setMasterOptionalParameterIds( Set<Integer> masterOptionalParameterIds )
	{
		this.masterOptionalParameterIds = masterOptionalParameterIds;
		return this;
	}

	public ContractPattern setMasterRequiredParameterIds( Set<Integer> masterRequiredParameterIds )
	{
		this.masterRequiredParameterIds = masterRequiredParameterIds;
		return this;
	}

	public ContractPattern setMasterTariffMode( String masterTariffMode )
	{
		this.masterTariffMode = masterTariffMode;
		return this;
	}

	public ContractPattern setMode( int mode )
	{
		this.mode = mode;
		return this;
	}

	public ContractPattern setNamePatternId( int namePatternId )
	{
		this.namePatternId = namePatternId;
		return this;
	}

	public ContractPattern setObjectString( String objectString )
	{
		this.objectString = objectString;
		return this;
	}

	public ContractPattern setParamsGroupId( int paramsGroupId )
	{
		this.paramsGroupId = paramsGroupId;
		return this;
	}

	public ContractPattern setPatternId( int patternId )
	{
		this.patternId = patternId;
		return this;
	}

	public ContractPattern setPatternMode( String patternMode )
	{
		this.patternMode = patternMode;
		return this;
	}

	/**
	 * Stores the given list itself, not a copy, so later changes through either reference are
	 * shared; the other collection setters behave the same way.
	 */
	public ContractPattern setScriptList( List<Integer> scriptList )
	{
		this.scriptList = scriptList;
		return this;
	}

	public ContractPattern setStatus( int status )
	{
		this.status = status;
		return this;
	}

	public ContractPattern setTariffGroupList( List<Integer> tariffGroupList )
	{
		this.tariffGroupList = tariffGroupList;
		return this;
	}

	public ContractPattern setTariffPlanList( List<String> tariffPlanList )
	{
		this.tariffPlanList = tariffPlanList;
		return this;
	}

	public ContractPattern setTitle( String title )
	{
		this.title = title;
		return this;
	}

	/**
	 * The new pattern shares the Document, the tariff lists, the parameter id sets and the script
	 * list by reference, so a change made through one pattern shows in the other. Because the copy
	 * goes through setData, its module and service caches start empty and are rebuilt from the
	 * shared Document; the label cache is not carried over either.
	 */
	public ContractPattern copy()
	{
		// @formatter:off
		return new ContractPattern()
			.setId( this.getId() )
			.setFc( this.fc )
			.setMode( this.mode )
			.setStatus( this.status )
			.setDaysToLive( this.daysToLive )
			.setPatternId( this.patternId )
			.setDomainId( this.domainId )
			.setParamsGroupId( this.paramsGroupId )
			.setGroups( this.groups )
			.setClosesumma( this.closesumma )
			.setTitle( this.title )
			.setLimitMode( this.limitMode )
			.setNamePatternId( this.namePatternId )
			.setHidden( this.hidden )
			.setObjectString( this.objectString )
			.setPatternMode( this.patternMode )
			.setMasterHandlerClass( this.masterHandlerClass )
			.setMasterTariffMode( this.masterTariffMode )
			.setData( this.data )
			.setTariffGroupList( this.tariffGroupList )
			.setTariffPlanList( this.tariffPlanList )
			.setMasterRequiredParameterIds( this.masterRequiredParameterIds )
			.setMasterOptionalParameterIds( this.masterOptionalParameterIds )
			.setScriptList( this.scriptList );
		// @formatter:on
	}
}
