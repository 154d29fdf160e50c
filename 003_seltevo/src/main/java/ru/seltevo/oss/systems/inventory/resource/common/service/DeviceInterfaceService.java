/*
 * SOAP contract for device ports, each addressed by device id and port number. It covers listing,
 * reading, updating and deleting ports, subscribing and unsubscribing, paging through
 * subscriptions and finding free ports for a date range. @XmlSeeAlso registers
 * DevicePortSubscription with JAXB, because that type appears only as the type argument of Result,
 * which erasure hides from the method signatures.
 */
package ru.seltevo.oss.systems.inventory.resource.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceInterface;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DevicePortSubscription;

/**
 * Интерфейсы (порты) устройств модуля, подписки на них и свободные интерфейсы.
 */
@WebService
@XmlSeeAlso( DevicePortSubscription.class )
public interface DeviceInterfaceService
{
	/**
	 * Java allows two devicePortList overloads, but SOAP operation names must be unique. This
	 * one-argument form is therefore published as devicePortListOld with its own request and
	 * response wrapper classes.
	 */
	@Deprecated
	@WebMethod( operationName = "devicePortListOld" )
	@RequestWrapper( className = "ru.seltevo.oss.systems.inventory.resource.common.service.jaxws.DevicePortListOld" )
	@ResponseWrapper( className = "ru.seltevo.oss.systems.inventory.resource.common.service.jaxws.DevicePortListOldResponse" )
	public List<DeviceInterface> devicePortList( @WebParam( name = "deviceId" ) int deviceId )
		throws BGException;

	/**
	 * loadSubscription tells the implementation whether to fill in the subscriber fields of each
	 * returned port.
	 */
	@WebMethod
	public List<DeviceInterface> devicePortList( @WebParam( name = "deviceId" ) int deviceId, @WebParam( name = "loadSubscription" ) boolean loadSubscription )
		throws BGException;

	@WebMethod
	public DeviceInterface devicePort( @WebParam( name = "deviceId" ) int deviceId, @WebParam( name = "port" ) int port )
		throws BGException;

	@WebMethod
	public void devicePortDelete( @WebParam( name = "deviceId" ) int deviceId, @WebParam( name = "port" ) int port )
		throws BGException;

	@WebMethod
	public void devicePortUpdate( @WebParam( name = "port" ) DeviceInterface port, @WebParam( name = "deviceTypeUpdate" ) boolean deviceTypeUpdate )
		throws BGException;

	@WebMethod
	public void devicePortCommentUpdate( @WebParam( name = "deviceInterface" ) DeviceInterface deviceInterface )
		throws BGException;

	@WebMethod
	public boolean devicePortSubscribe( @WebParam( name = "subscriberId" ) int subscriberId, @WebParam( name = "subscriberTitle" ) String subscriberTitle,
										@WebParam( name = "deviceId" ) int deviceId, @WebParam( name = "port" ) int port,
										@WebParam( name = "dateFrom" ) Date dateFrom, @WebParam( name = "dateTo" ) Date dateTo,
										@WebParam( name = "isInterfacePersonal" ) boolean isInterfacePersonal )
		throws BGException;

	/**
	 * Takes only a subscriber id, so the subscription to end is found by its subscriber and not by
	 * device and port.
	 */
	@WebMethod
	public void devicePortUnsubscribe( @WebParam( name = "subscriberId" ) int subscriberId )
		throws BGException;

	/**
	 * Rows come back one page at a time: page selects the slice, and Result carries it. Both dates
	 * narrow the period for the given device and port.
	 */
	@WebMethod
	public Result<DevicePortSubscription> devicePortSubscriptionList( @WebParam( name = "deviceId" ) int deviceId, @WebParam( name = "port" ) int port,
																	  @WebParam( name = "dateFrom" ) Date dateFrom, @WebParam( name = "dateTo" ) Date dateTo,
																	  @WebParam( name = "page" ) Page page )
		throws BGException;

	/**
	 * The return type is the boxed Integer, so the reply can be null, which a plain int could not
	 * carry.
	 */
	@WebMethod
	public Integer nextFreeInterface( @WebParam( name = "deviceId" ) int deviceId, @WebParam( name = "dateFrom" ) Date dateFrom, @WebParam( name = "dateTo" ) Date dateTo )
		throws BGException;

	/**
	 * interfaceTitle is one more filter on the free ports of the device in the given period.
	 */
	@WebMethod
	public List<DeviceInterface> deviceInterfaceListFree( @WebParam( name = "deviceId" ) int deviceId, @WebParam( name = "dateFrom" ) Date dateFrom,
														  @WebParam( name = "dateTo" ) Date dateTo, @WebParam( name = "interfaceTitle" ) String interfaceTitle )
		throws BGException;
}
