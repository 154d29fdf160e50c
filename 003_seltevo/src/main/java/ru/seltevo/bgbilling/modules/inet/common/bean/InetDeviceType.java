package ru.seltevo.bgbilling.modules.inet.common.bean;

import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;

/**
 * Тип устройства модуля Inet.
 */
public class InetDeviceType
    extends DeviceType
{
}
