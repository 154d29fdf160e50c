/*
 * Generic device operations that module web services inherit, with their own device class D and
 * device type T. It covers device groups, device types, the device tree, and the manager methods
 * and configuration parameters. Methods that return or accept devices and types use D and T
 * directly, so each module publishes its own concrete classes.
 */
package ru.seltevo.oss.systems.inventory.resource.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;

import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.ConfigParameter;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.systems.inventory.resource.common.bean.Device;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceGroup;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceManagerMethod;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceTreeFilter;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;

/**
 * Устройства модуля: группы устройств, типы устройств и дерево устройств. Веб-сервисы модулей
 * наследуют его со своими классами устройства D и типа устройства T.
 */
public interface DeviceService<D extends Device<D, T>, T extends DeviceType>
{
	@WebMethod
	public DeviceGroup deviceGroupGet( @WebParam( name = "id" ) int id )
		throws BGException;

	@WebMethod
	public DeviceGroup deviceGroupRoot()
		throws BGException;

	@WebMethod
	public void deviceGroupDelete( @WebParam( name = "id" ) int id )
		throws BGException;

	@WebMethod
	public int deviceGroupUpdate( @WebParam( name = "deviceGroup" ) DeviceGroup deviceGroup )
		throws BGException;

	@WebMethod
	public List<T> deviceTypeList()
		throws BGException;

	@WebMethod
	public List<IdTitle> deviceTypeTitleList()
		throws BGException;

	@WebMethod
	public T deviceTypeGet( @WebParam( name = "id" ) int id )
		throws BGException;

	/**
	 * Unlike most methods here, this one declares Exception rather than BGException, so callers
	 * must handle any checked exception.
	 */
	@WebMethod
	public void deviceTypeDelete( @WebParam( name = "id" ) int id )
		throws Exception;

	@WebMethod
	public int deviceTypeUpdate( @WebParam( name = "deviceType" ) T deviceType )
		throws BGException;

	/**
	 * Returns a single root of type D. The rest of the tree comes through the children that Device
	 * inherits from AbstractTreeNode, narrowed by deviceTreeFilter.
	 */
	@WebMethod
	public D deviceRoot( @WebParam( name = "deviceTreeFilter" ) DeviceTreeFilter deviceTreeFilter )
		throws BGException;

	/**
	 * children is a Set of device ids, so a duplicate id in the request collapses to one entry.
	 */
	@WebMethod
	public void deviceMove( @WebParam( name = "id" ) int id, @WebParam( name = "children" ) Set<Integer> children )
		throws BGException;

	/**
	 * Like deviceTypeDelete, this declares the broad Exception type.
	 */
	@WebMethod
	public void deviceDelete( @WebParam( name = "id" ) int id )
		throws Exception;

	@WebMethod
	public List<D> deviceList( @WebParam( name = "deviceTypeId" ) int deviceTypeId )
		throws BGException;

	/**
	 * Lists the DeviceManagerMethod entries, each a method name with its user-facing title, for
	 * the given device type.
	 */
	@WebMethod
	public List<DeviceManagerMethod> deviceManagerMethodList( @WebParam( name = "deviceTypeId" ) int deviceTypeId )
		throws Exception;

	@WebMethod
	public List<ConfigParameter> configParameterList( @WebParam( name = "className" ) String className )
		throws BGException, BGMessageException;
}
