/*
 * Holds a personal tariff for one contract: title, position, two Calendar dates, tree id, web
 * title options and a free-text config. The config string is parsed on demand into a Preferences
 * object and cached. Setters return this for chaining.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.Calendar;

import ru.seltevo.common.Preferences;
import ru.seltevo.common.model.IdTitle;

@XmlRootElement
public class PersonalTariff extends IdTitle
{
	private int contractId;
	private int pos;
	private Calendar date1;
	private Calendar date2;
	private int treeId;
	/**
	 * Null until set, and useTitleInWeb below defaults to false.
	 */
	private String titleWeb = null;
	/**
	 * Never null, because it starts empty and setConfig turns null into "".
	 */
	private String config = "";
	/**
	 * Lazily built from config by getConfigPreferences and kept afterwards.
	 */
	private Preferences configMap;
	private boolean useTitleInWeb;

	@XmlElement
	public String getConfig()
	{
		return config;
	}

	/**
	 * The first call parses config with "\n" as the separator and stores the result. Later calls
	 * return that same object. setConfig does not clear the cache, so config set after the first
	 * call is not reflected here.
	 */
	public Preferences getConfigPreferences()
	{
		if (configMap == null)
		{
			configMap = new Preferences(config, "\n");
		}
		return configMap;
	}

	@XmlAttribute
	public int getContractId()
	{
		return contractId;
	}

	@XmlAttribute
	public Calendar getDate1()
	{
		return date1;
	}

	@XmlAttribute
	public Calendar getDate2()
	{
		return date2;
	}

	@XmlAttribute
	public int getPos()
	{
		return pos;
	}

	@XmlAttribute
	public String getTitleWeb()
	{
		return titleWeb;
	}

	@XmlAttribute
	public int getTreeId()
	{
		return treeId;
	}

	@XmlAttribute
	public boolean isUseTitleInWeb()
	{
		return useTitleInWeb;
	}

	public PersonalTariff setConfig(String config)
	{
		// A null config is stored as "", which keeps the Preferences parse from ever receiving
		// null.
		this.config = (config != null ? config : "");
		return this;
	}

	public PersonalTariff setContractId(int contractId)
	{
		this.contractId = contractId;
		return this;
	}

	public PersonalTariff setDate1(Calendar date1)
	{
		this.date1 = date1;
		return this;
	}

	public PersonalTariff setDate2(Calendar date2)
	{
		this.date2 = date2;
		return this;
	}

	@Override
	public PersonalTariff setId(int id)
	{
		super.setId(id);
		return this;
	}

	public PersonalTariff setPos(int pos)
	{
		this.pos = pos;
		return this;
	}

	@Override
	public PersonalTariff setTitle(String title)
	{
		super.setTitle(title);
		return this;
	}

	public PersonalTariff setTitleWeb(String titleWeb)
	{
		this.titleWeb = titleWeb;
		return this;
	}

	public PersonalTariff setTreeId(int treeId)
	{
		this.treeId = treeId;
		return this;
	}

	public PersonalTariff setUseTitleInWeb(boolean useTitleInWeb)
	{
		this.useTitleInWeb = useTitleInWeb;
		return this;
	}
}
