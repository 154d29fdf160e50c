/*
 * Describes one product instance bound to a contract and an account, with its spec, validity and
 * subscription periods, activation data, device-side id and state, and the services under it. JAXB
 * maps most getters to XML attributes and serializes serviceList as a wrapped list of service
 * elements. The setters return this so calls can be chained. clone() gives a copy whose service
 * list can be changed without touching the original.
 */
package ru.seltevo.oss.systems.inventory.product.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.xml.JAXBUtils;
import ru.seltevo.oss.systems.inventory.service.common.bean.Service;

/**
 * Экземпляр Спецификации продукта, созданный с указанием параметров использования для определенного набора услуг.
 */
public class Product
	extends Id
	implements Cloneable
{
	private static final long serialVersionUID = 1L;

	/**
	 * State codes are declared as short, the same type as the deviceState field.
	 */
	public static final short STATE_NULL = -1000;
	public static final short STATE_REMOVED = -1;
	public static final short STATE_DISABLED = 0;
	public static final short STATE_ENABLED = 1;


	private int contractId;
	private int accountId;
	private int productSpecId;
	private String productSpecTitle;
	private Date timeFrom;
	private Date timeTo;
	private int userId;
	private int activationModeId;
	private BigDecimal activationPrice;
	private Date activationTime;
	private Date deactivationTime;
	/**
	 * The volatile modifier on this field and the next makes a write from one thread visible to
	 * readers in other threads without locking; the other fields have no such guarantee.
	 */
	private volatile String deviceProductId;
	private volatile short deviceState;
	/**
	 * May be null. clone() keeps null as null and otherwise builds a new list of cloned services.
	 */
	private List<Service> serviceList;

	// дополнительная информация
	private String comment;
	private String description;

	private Date subscriptionTimeFrom;
	private Date subscriptionTimeTo;

	@Override
	public Product clone()
	{
		try
		{
			// Object.clone makes a shallow copy, so Date and BigDecimal fields still refer to the
			// same objects as the original.
			final Product result = (Product) super.clone();
			if (result.serviceList != null)
			{
				// копия списка, чтобы не менять список исходного продукта
				result.serviceList = new ArrayList<>(result.serviceList);
				// The size is read once. Each element is replaced in place by its own clone, so a
				// null element would cause a NullPointerException here.
				for (int i = 0, size = result.serviceList.size(); i < size; i++)
				{
					result.serviceList.set(i, result.serviceList.get(i).clone());
				}
			}
			return result;
		}
		catch (CloneNotSupportedException ex)
		{
			// Wraps the checked exception as unchecked, so that clone() declares no throws clause.
			throw new RuntimeException(ex);
		}
	}

	@XmlAttribute
	public int getAccountId()
	{
		return accountId;
	}

	@XmlAttribute
	public int getActivationModeId()
	{
		return activationModeId;
	}

	/**
	 * Цена активации.
	 *
	 * @return цена активации или <code>null</code>
	 */
	@XmlAttribute
	public BigDecimal getActivationPrice()
	{
		return activationPrice;
	}

	@XmlAttribute
	@XmlJavaTypeAdapter(JAXBUtils.DateTimeAdapter.class)
	public Date getActivationTime()
	{
		return activationTime;
	}

	public String getComment()
	{
		return comment;
	}

	@XmlAttribute
	public int getContractId()
	{
		return contractId;
	}

	/**
	 * Время деактивации.
	 *
	 * @return время деактивации или <code>null</code>
	 */
	@XmlAttribute
	@XmlJavaTypeAdapter(JAXBUtils.DateTimeAdapter.class)
	public Date getDeactivationTime()
	{
		return deactivationTime;
	}

	@XmlAttribute
	public String getDescription()
	{
		return description;
	}

	/**
	 * The XML attribute name is devProductId, not the property name, so XML readers must use that
	 * name.
	 */
	@XmlAttribute(name = "devProductId")
	public String getDeviceProductId()
	{
		return deviceProductId;
	}

	/**
	 * The XML attribute name is devState.
	 */
	@XmlAttribute(name = "devState")
	public short getDeviceState()
	{
		return deviceState;
	}

	/**
	 * ID Спецификации, которой соответствует этот Продукт.
	 *
	 * @return ID спецификации.
	 */
	@XmlAttribute
	public int getProductSpecId()
	{
		return productSpecId;
	}

	@XmlAttribute
	public String getProductSpecTitle()
	{
		return productSpecTitle;
	}

	/**
	 * Produces <serviceList><service>…</service></serviceList>. When the list is null, no wrapper
	 * is written.
	 */
	@XmlElementWrapper(name = "serviceList")
	@XmlElements(
	{
		@XmlElement(name = "service")
	})
	public List<Service> getServiceList()
	{
		return serviceList;
	}

	@XmlAttribute
	@XmlJavaTypeAdapter(JAXBUtils.DateTimeAdapter.class)
	public Date getSubscriptionTimeFrom()
	{
		return subscriptionTimeFrom;
	}

	@XmlAttribute
	@XmlJavaTypeAdapter(JAXBUtils.DateTimeAdapter.class)
	public Date getSubscriptionTimeTo()
	{
		return subscriptionTimeTo;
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
	 * ID пользователя с которым связывается продукт
	 * @return userId
	 */
	@XmlAttribute
	public int getUserId()
	{
		return userId;
	}

	public Product setAccountId(int accountId)
	{
		this.accountId = accountId;

		return this;
	}

	public Product setActivationModeId(int activationMode)
	{
		this.activationModeId = activationMode;

		return this;
	}

	public Product setActivationPrice(BigDecimal activationCost)
	{
		this.activationPrice = activationCost;

		return this;
	}

	public Product setActivationTime(Date activationTime)
	{
		this.activationTime = activationTime;

		return this;
	}

	public Product setComment(String comment)
	{
		this.comment = comment;

		return this;
	}

	public Product setContractId(int contractId)
	{
		this.contractId = contractId;

		return this;
	}

	public Product setDeactivationTime(Date deactivationTime)
	{
		this.deactivationTime = deactivationTime;

		return this;
	}

	public Product setDescription(String description)
	{
		this.description = description;

		return this;
	}

	public Product setDeviceProductId(String deviceProductId)
	{
		this.deviceProductId = deviceProductId;

		return this;
	}

	public Product setDeviceState(short deviceState)
	{
		this.deviceState = deviceState;

		return this;
	}

	@Override
	public Product setId(int productId)
	{
		super.setId(productId);
		return this;
	}

	public Product setProductSpecId(int specId)
	{
		this.productSpecId = specId;

		return this;
	}

	public Product setProductSpecTitle(String specTitle)
	{
		this.productSpecTitle = specTitle;

		return this;
	}

	public Product setServiceList(List<Service> serviceList)
	{
		this.serviceList = serviceList;

		return this;
	}

	public Product setSubscriptionTimeFrom(Date subscriptionTimeFrom)
	{
		this.subscriptionTimeFrom = subscriptionTimeFrom;

		return this;
	}

	public Product setSubscriptionTimeTo(Date subscriptionTimeTo)
	{
		this.subscriptionTimeTo = subscriptionTimeTo;

		return this;
	}

	public Product setTimeFrom(Date timeFrom)
	{
		this.timeFrom = timeFrom;

		return this;
	}

	public Product setTimeTo(Date timeTo)
	{
		this.timeTo = timeTo;

		return this;
	}

	public Product setUserId(int userId)
	{
		this.userId = userId;

		return this;
	}

	@Override
	public String toString()
	{
		// Prints contract and account as "cid-aid=10-20" and the period as
		// "timeFrom-timeTo/subscriptionTimeTo" using dd.MM.yyyy HH:mm:ss. Id, userId, prices,
		// comment, description and subscriptionTimeFrom are left out.
		return "Product [cid-aid=" + contractId + "-" + accountId + ", productSpecId=" + productSpecId
				+ ", period=" + TimeUtils.format(timeFrom, "dd.MM.yyyy HH:mm:ss")
				+ "-" + TimeUtils.format(timeTo, "dd.MM.yyyy HH:mm:ss")
				+ "/" + TimeUtils.format(subscriptionTimeTo, "dd.MM.yyyy HH:mm:ss")
				+ ", activationModeId=" + activationModeId + ", activationTime=" + this.activationTime
				+ ", deactivationTime=" + this.deactivationTime + ", deviceState=" + this.deviceState
				+ ", serviceList=" + this.serviceList + "]";
	}
}
