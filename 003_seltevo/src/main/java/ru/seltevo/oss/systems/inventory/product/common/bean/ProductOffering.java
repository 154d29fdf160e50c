/*
 * Describes one offering of a product spec: whether it is enabled, its period mode and amount, its
 * price, a description and its list of activation modes. The offering has no id or title of its
 * own; getId, getGuiTitle and toString all take their values from the ProductSpec it holds. The
 * setters return this so calls can be chained.
 */
package ru.seltevo.oss.systems.inventory.product.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlElements;

import java.math.BigDecimal;
import java.util.List;

import ru.seltevo.common.model.GuiTitlable;
import ru.seltevo.common.model.Idable;

public class ProductOffering
	implements Idable, GuiTitlable
{
	private boolean enable;
	private int periodMode;
	private int periodAmount;
	private BigDecimal price;
	private String description;
	private ProductSpec productSpec;
	private List<ProductOfferingActivationMode> activationModeList;

	/**
	 * No name is given, so the wrapper element takes the property name activationModeList, and
	 * each item is a productOfferingActivationMode element.
	 */
	@XmlElementWrapper
	@XmlElements(
	{
		@XmlElement(name = "productOfferingActivationMode")
	})
	public List<ProductOfferingActivationMode> getActivationModeList()
	{
		return activationModeList;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * Unlike getId, this method does not check for null and throws NullPointerException when no
	 * productSpec is set.
	 */
	@Override
	public String getGuiTitle()
	{
		return productSpec.getTitle();
	}

	@Override
	public int getId()
	{
		// The id is the spec's id, and it is 0 while no spec is set.
		return productSpec != null ? productSpec.getId() : 0;
	}

	@XmlAttribute
	public int getPeriodAmount()
	{
		return periodAmount;
	}

	@XmlAttribute
	public int getPeriodMode()
	{
		return periodMode;
	}

	@XmlAttribute
	public BigDecimal getPrice()
	{
		return price;
	}

	public ProductSpec getProductSpec()
	{
		return productSpec;
	}

	@XmlAttribute
	public boolean isEnable()
	{
		return enable;
	}

	public ProductOffering setActivationModeList(List<ProductOfferingActivationMode> activationModeList)
	{
		this.activationModeList = activationModeList;
		return this;
	}

	public ProductOffering setDescription(String description)
	{
		this.description = description;
		return this;
	}

	public ProductOffering setEnable(boolean enable)
	{
		this.enable = enable;
		return this;
	}

	public ProductOffering setPeriodAmount(int periodAmount)
	{
		this.periodAmount = periodAmount;
		return this;
	}

	public ProductOffering setPeriodMode(int periodMode)
	{
		this.periodMode = periodMode;
		return this;
	}

	public ProductOffering setPrice(BigDecimal price)
	{
		this.price = price;
		return this;
	}

	public ProductOffering setProductSpec(ProductSpec productSpec)
	{
		this.productSpec = productSpec;
		return this;
	}

	@Override
	public String toString()
	{
		// String.valueOf returns "null" when there is no spec, instead of throwing.
		return String.valueOf(productSpec);
	}
}
