package ru.seltevo.bgbilling.modules.inet.common.bean;

/**
 * Устройство модуля Inet.
 */
public class InetDevice
    extends InvDevice<InetDevice>
{
}
