/*
 * Records one period of a product instance for a contract and account: its activation, start, end
 * and prolongation times, a bit set of flags and a version number. JAXB writes each field as an
 * XML attribute, with dates going through the DateTimeAdapter. The setters return this so calls
 * can be chained. toString prints only the id and the formatted period.
 */
package ru.seltevo.oss.systems.inventory.product.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.Date;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.xml.JAXBUtils;

/**
 * Период действия продукта, конкретизированный по абоненту и контракту.
 */
public class ProductPeriod
	extends Id
{
	private static final long serialVersionUID = 1L;

	/**
	 * Refers to the product instance, while getId() holds this period's own id from Id.
	 */
	private int productId;
	private int contractId;
	private int accountId;
	private int productSpecId;
	private Date activationTime;
	private Date timeFrom;
	private Date timeTo;
	private Date prolongationTime;
	private int flags; // комбинация FLAG_*
	private int version;

	/**
	 * Each flag is a distinct power of two, so flags can be combined with OR. For example,
	 * FLAG_SUSPENDED | FLAG_PROPORTIONAL = 9, and a single flag is tested with (flags & FLAG_X) !=
	 * 0.
	 */
	public static final int FLAG_SUSPENDED = 1;
	public static final int FLAG_SPLITTED = 2;
	public static final int FLAG_FINISHED = 4;
	public static final int FLAG_PROPORTIONAL = 8;

	@XmlAttribute
	public int getAccountId()
	{
		return accountId;
	}

	/**
	 * Дата активации или <code>null</code>.
	 *
	 * @return дата активации или <code>null</code>.
	 */
	@XmlAttribute
	@XmlJavaTypeAdapter(JAXBUtils.DateTimeAdapter.class)
	public Date getActivationTime()
	{
		return activationTime;
	}

	@XmlAttribute
	public int getContractId()
	{
		return contractId;
	}

	@XmlAttribute
	public int getFlags()
	{
		return flags;
	}

	/**
	 * Получить ID экземпляра продукта.
	 *
	 * @return ID экземпляра продукта.
	 */
	@XmlAttribute
	public int getProductId()
	{
		return productId;
	}

	@XmlAttribute
	public int getProductSpecId()
	{
		return productSpecId;
	}

	@XmlAttribute
	@XmlJavaTypeAdapter(JAXBUtils.DateTimeAdapter.class)
	public Date getProlongationTime()
	{
		return prolongationTime;
	}

	@XmlAttribute
	@XmlJavaTypeAdapter(JAXBUtils.DateTimeAdapter.class)
	public Date getTimeFrom()
	{
		return timeFrom;
	}

	@XmlAttribute
	@XmlJavaTypeAdapter(JAXBUtils.DateTimeAdapter.class)
	public Date getTimeTo()
	{
		return timeTo;
	}

	/**
	 * Версия периода.
	 *
	 * @return версию периода.
	 */
	@XmlAttribute
	public int getVersion()
	{
		return version;
	}

	public ProductPeriod setAccountId(int accountId)
	{
		this.accountId = accountId;
		return this;
	}

	public ProductPeriod setActivationTime(Date activationTime)
	{
		this.activationTime = activationTime;
		return this;
	}

	public ProductPeriod setContractId(int contractId)
	{
		this.contractId = contractId;
		return this;
	}

	public ProductPeriod setFlags(int flags)
	{
		this.flags = flags;
		return this;
	}

	public ProductPeriod setProductId(int productId)
	{
		this.productId = productId;
		return this;
	}

	public ProductPeriod setProductSpecId(int specId)
	{
		this.productSpecId = specId;
		return this;
	}

	public ProductPeriod setProlongationTime(Date prolongationTime)
	{
		this.prolongationTime = prolongationTime;
		return this;
	}

	public ProductPeriod setTimeFrom(Date timeFrom)
	{
		this.timeFrom = timeFrom;

		return this;
	}

	public ProductPeriod setTimeTo(Date timeTo)
	{
		this.timeTo = timeTo;

		return this;
	}

	public ProductPeriod setVersion(int version)
	{
		this.version = version;

		return this;
	}

	@Override
	public ProductPeriod setId(int id)
	{
		super.setId(id);
		return this;
	}

	@Override
	public String toString()
	{
		try
		{
			// Produces text such as { "id" : 5, "period" : … }, where the period comes from
			// TimeUtils.formatPeriodWithTime.
			final StringBuilder sb = new StringBuilder()
					.append("{ \"id\" : ").append(getId())
					.append(", \"period\" : ").append(TimeUtils.formatPeriodWithTime(timeFrom, timeTo))
					.append(" }");
			return sb.toString();
		}
		catch (Exception ex)
		{
			// Any exception raised while formatting is rethrown wrapped in a RuntimeException.
			throw new RuntimeException(ex);
		}
	}
}
