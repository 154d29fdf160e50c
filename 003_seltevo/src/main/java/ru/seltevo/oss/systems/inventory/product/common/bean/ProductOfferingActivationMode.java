/*
 * Pairs a spec activation mode with offering-level prices and a billing period, and builds the
 * text shown for it. getGuiTitle builds on getPriceString, which builds on getPricePeriodString;
 * the last two are computed from the fields every time they are read. Both computed values are
 * also XML attributes, and their setters accept a value and throw it away, so unmarshalling has no
 * effect on them. The other setters store their value and mostly return this.
 */
package ru.seltevo.oss.systems.inventory.product.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.math.BigDecimal;
import java.util.Calendar;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.GuiTitlable;

public class ProductOfferingActivationMode
	implements GuiTitlable
{
	private ProductSpecActivationMode productSpecActivationMode;
	private BigDecimal activationPrice;
	private int periodMode;
	private int periodAmount;
	private BigDecimal price;

	public ProductOfferingActivationMode()
	{
	}

	public ProductOfferingActivationMode(ProductSpecActivationMode productSpecActivationMode, BigDecimal price)
	{
		this.productSpecActivationMode = productSpecActivationMode;
		this.price = price;
	}

	@XmlAttribute
	public BigDecimal getActivationPrice()
	{
		return activationPrice;
	}

	/**
	 * Builds the title from the spec mode's title. For example, a title T with activationPrice 100
	 * and price 50 gives "T за 100, 50/period" once each amount has gone through formatCost. With
	 * no price, only the title is shown.
	 */
	@Override
	public String getGuiTitle()
	{
		if (productSpecActivationMode == null)
		{
			return "null";
		}

		String result = productSpecActivationMode.getGuiTitle();
		// An empty or null title becomes "Без названия (id)", using the spec mode's id.
		if (result == null || result.length() == 0)
		{
			result = "Без названия (" + productSpecActivationMode.getId() + ")";
		}

		if (price != null)
		{
			// compareTo is used instead of equals so that 0 and 0.00 both count as zero, and a
			// zero activation price is left out of the title.
			if (activationPrice != null && BigDecimal.ZERO.compareTo(activationPrice) != 0)
			{
				result += " за " + Utils.formatCost(activationPrice) + ", " + getPriceString();
			}
			else
			{
				result += " за " + getPriceString();
			}
		}

		return result;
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

	@XmlAttribute
	public String getPricePeriodString()
	{
		int field;
		// Mode 1 maps to minutes, 2 to hours, 3 to days and 4 to weeks. Mode 0 and any unknown
		// mode map to months.
		switch (periodMode)
		{
			case 1:
				field = Calendar.MINUTE;
				break;
			case 2:
				field = Calendar.HOUR;
				break;
			case 3:
				field = Calendar.DAY_OF_MONTH;
				break;
			case 4:
				field = Calendar.WEEK_OF_YEAR;
				break;
			case 0:
			default:
				field = Calendar.MONTH;
				break;
		}

		return TimeUtils.formatCount(field, periodAmount);
	}

	@XmlAttribute
	public String getPriceString()
	{
		// Returns null when there is no price, so getGuiTitle only calls this method after it has
		// checked price itself.
		if (price == null)
		{
			return null;
		}

		return Utils.formatCost(price) + "/" + getPricePeriodString();
	}

	public ProductSpecActivationMode getProductSpecActivationMode()
	{
		return productSpecActivationMode;
	}

	public ProductOfferingActivationMode setActivationPrice(BigDecimal activationPrice)
	{
		this.activationPrice = activationPrice;
		return this;
	}

	public ProductOfferingActivationMode setPeriodAmount(int periodAmount)
	{
		this.periodAmount = periodAmount;

		return this;
	}

	public ProductOfferingActivationMode setPeriodMode(int periodMode)
	{
		this.periodMode = periodMode;

		return this;
	}

	public ProductOfferingActivationMode setPrice(BigDecimal price)
	{
		this.price = price;

		return this;
	}

	// значение вычисляется, переданное игнорируется
	public ProductOfferingActivationMode setPricePeriodString(String pricePeriodString)
	{
		return this;
	}

	// значение вычисляется, переданное игнорируется
	public void setPriceString(String priceString)
	{
	}

	public ProductOfferingActivationMode setProductSpecActivationMode(ProductSpecActivationMode productSpecActivationMode)
	{
		this.productSpecActivationMode = productSpecActivationMode;
		return this;
	}

	@Override
	public String toString()
	{
		// Throws NullPointerException when no spec activation mode is set, while getGuiTitle
		// returns "null" in that case.
		return productSpecActivationMode.toString();
	}
}
