package ru.seltevo.bgbilling.modules.inet.common.bean;

import ru.seltevo.oss.systems.inventory.resource.common.bean.Device;

/**
 * Устройство инвентаря модуля Inet: узел дерева устройств с типом устройства.
 */
public class InvDevice<D extends InvDevice<D>>
    extends Device<D, InetDeviceType>
{
}
