package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.AbstractTreeNode;

/**
 * Устройство. Устройства образуют дерево (parentId и children из {@link AbstractTreeNode}),
 * каждое относится к типу устройства T.
 *
 * @param <D> конкретный класс устройства
 * @param <T> класс типа устройства
 */
public abstract class Device<D extends Device<D, T>, T extends DeviceType>
	extends AbstractTreeNode<D>
{
	private int deviceTypeId;

	@XmlAttribute
	public int getDeviceTypeId()
	{
		return deviceTypeId;
	}

	/**
	 * Returns Device<D, T>, not D, so chaining a setter of the concrete class after this one needs
	 * a cast.
	 */
	public Device<D, T> setDeviceTypeId( int deviceTypeId )
	{
		this.deviceTypeId = deviceTypeId;
		return this;
	}
}
