/*
 * Bundles the criteria of one contract search: an id, title and comment text, a face type, a set
 * of label ids with an all-labels flag, entity attribute filters, three visibility flags and a
 * page. Every setter returns this, so a query can be built in a single chain. The scalar fields
 * and flags carry XmlAttribute, while the label set, the filter list and the page are not
 * annotated.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.List;
import java.util.Set;

import ru.seltevo.common.model.Page;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;

/**
 * Поисковый запрос для абонентов
 *
 */
public class ContractSearchParam
{
	private int contractId;

	private String contractTitle;

	private String contractComment;

	/**
	 * Defaults to -1, unlike contractId which starts at 0, so an unset face type reads as -1 and
	 * stays distinct from an explicit 0.
	 */
	private int faceType = -1;

	/**
	 * Null until set, and stored as passed rather than copied; the same holds for entityFilter.
	 */
	private Set<Integer> contractLabelsIds;

	private List<FilterEntityAttr> entityFilter;

	/**
	 * This flag and the two after it default to false when never set.
	 */
	private boolean showSubContracts;

	private boolean showClosed;

	private boolean showHidden;

	/**
	 * Stored independently of contractLabelsIds; this class does not check that any labels are
	 * present when the flag is true.
	 */
	private boolean inAllLabels;

	/**
	 * Held by reference; null means no page was set.
	 */
	private Page page;

	@XmlAttribute
	public int getContractId()
	{
		return contractId;
	}

	@XmlAttribute
	public String getContractTitle()
	{
		return contractTitle;
	}

	@XmlAttribute
	public String getContractComment()
	{
		return contractComment;
	}

	@XmlAttribute
	public int getFaceType()
	{
		return faceType;
	}

	public Set<Integer> getContractLabelsIds()
	{
		return contractLabelsIds;
	}

	public List<FilterEntityAttr> getEntityFilter()
	{
		return entityFilter;
	}

	@XmlAttribute
	public boolean isShowSubContracts()
	{
		return showSubContracts;
	}

	@XmlAttribute
	public boolean isShowClosed()
	{
		return showClosed;
	}

	@XmlAttribute
	public boolean isShowHidden()
	{
		return showHidden;
	}

	@XmlAttribute
	public boolean isInAllLabels()
	{
		return inAllLabels;
	}

	public Page getPage()
	{
		return page;
	}

	public ContractSearchParam setContractId( int contractId )
	{
		this.contractId = contractId;
		return this;
	}

	public ContractSearchParam setContractTitle( String contractTitle )
	{
		this.contractTitle = contractTitle;
		return this;
	}

	public ContractSearchParam setContractComment( String contractComment )
	{
		this.contractComment = contractComment;
		return this;
	}

	public ContractSearchParam setFaceType( int faceType )
	{
		this.faceType = faceType;
		return this;
	}

	public ContractSearchParam setContractLabelsIds( Set<Integer> contractLabelsIds )
	{
		this.contractLabelsIds = contractLabelsIds;
		return this;
	}

	public ContractSearchParam setEntityFilter( List<FilterEntityAttr> entityFilter )
	{
		this.entityFilter = entityFilter;
		return this;
	}

	public ContractSearchParam setShowSubContracts( boolean showSubContracts )
	{
		this.showSubContracts = showSubContracts;
		return this;
	}

	public ContractSearchParam setShowClosed( boolean showClosed )
	{
		this.showClosed = showClosed;
		return this;
	}

	public ContractSearchParam setShowHidden( boolean showHidden )
	{
		this.showHidden = showHidden;
		return this;
	}

	public ContractSearchParam setInAllLabels( boolean inAllLabels )
	{
		this.inAllLabels = inAllLabels;
		return this;
	}

	public ContractSearchParam setPage( Page page )
	{
		this.page = page;
		return this;
	}
}
