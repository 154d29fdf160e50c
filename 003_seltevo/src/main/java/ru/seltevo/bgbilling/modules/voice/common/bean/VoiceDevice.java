package ru.seltevo.bgbilling.modules.voice.common.bean;

import ru.seltevo.oss.systems.inventory.resource.common.bean.Device;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;

/**
 * Устройство модуля Voice.
 */
public class VoiceDevice
    extends Device<VoiceDevice, DeviceType>
{
}
