package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.IdTitle;

/**
 * Tariff label data class
 */
public class TariffLabelItem
	extends IdTitle
{
	/**
	 * -1 is the default when no parent has been set, so a real parent id can be told apart from an
	 * unset one.
	 */
	private int parentId = -1;
	private int tariffLinkCount = 0;
	private boolean selected = false;

	/**
	 * Parent ID
	 * @return
	 */
	@XmlAttribute
	public int getParentId()
	{
		return parentId;
	}

	/**
	 * Count of linked tariffs
	 *
	 * @return
	 */
	@XmlAttribute
	public int getTariffLinkCount()
	{
		return tariffLinkCount;
	}

	/**
	 * Label selected for tariff plan
	 *
	 * @return
	 */
	@XmlAttribute
	public boolean isSelected()
	{
		return selected;
	}

	/**
	 * Overridden only to narrow the return type, so setter calls can be chained; setSelected and
	 * setTariffLinkCount return void and end a chain.
	 */
	@Override
	public TariffLabelItem setId( int id )
	{
		super.setId( id );
		return this;
	}

	/**
	 * Set parent label ID
	 * @param parentId
	 * @return
	 */
	public TariffLabelItem setParentId( int parentId )
	{
		this.parentId = parentId;
		return this;
	}

	/**
	 * Set label selected
	 * @param selected
	 */
	public void setSelected( boolean selected )
	{
		this.selected = selected;
	}

	/**
	 * Set count of linked tariffs
	 *
	 * @param tariffLinkCount
	 */
	public void setTariffLinkCount( int tariffLinkCount )
	{
		this.tariffLinkCount = tariffLinkCount;
	}

	@Override
	public TariffLabelItem setTitle( String title )
	{
		super.setTitle( title );
		return this;
	}
}
