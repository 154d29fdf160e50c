package ru.seltevo.oss.systems.inventory.resource.common.dm;

import java.util.List;

import ru.seltevo.bgbilling.common.model.ConfigParameter;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.oss.systems.inventory.resource.common.bean.Device;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;

/**
 * Base adapter: every lifecycle call returns null and does nothing, so a subclass overrides only
 * the steps its device needs.
 */
public abstract class DeviceManagerAdapter extends BGLogger implements DeviceManager
{
	// параметры адаптера для подключения SNMP
	protected final static String SNMP_VERSION = "snmp.version";
	protected final static String SNMP_HOST = "snmp.host";
	protected final static String SNMP_PORT = "snmp.port";
	protected final static String SNMP_COMMUNITY = "snmp.community";
	// Разрешенено ли использование GET для uptime
	protected final static String SNMP_UPTIME_ENABLE = "snmp.uptime.enable";
	/**
	 * Declared but not added to configParameterList, so this key gets no default and is not listed
	 * with the others.
	 */
	protected final static String SNMP_UPTIME_OID = "snmp.uptimeOid";

	/** Инициализация адаптером устройства
	 *
	 * @param setup
	 * @param moduleId
	 * @param device
	 * @param type
	 * @param config
	 * @throws Exception
	 */
	@Override
	public Object init(Setup setup, int moduleId, Device<?, ?> device, DeviceType type, ParameterMap config) throws Exception
	{
		return null;
	}

	/** Деструктор адаптера
	 *
	 * @throws Exception
	 */
	@Override
	public Object destroy() throws Exception
	{
		return null;
	}

	/** Установка связи адаптером с устройством
	 *
	 * @throws Exception
	 */
	@Override
	public Object connect() throws Exception
	{
		return null;
	}

	/** Разоивание связи адаптером с устройством
	 * @throws Exception
	 */
	@Override
	public Object disconnect() throws Exception
	{
		return null;
	}

	/** Получить время работы устройства
	 *
	 * @throws Exception
	 */
	@Override
	public Object uptime() throws Exception
	{
		return null;
	}

    @Override
    public List<ConfigParameter> configParameterList()
    {
        // Starts from the interface's default list and appends to it, so that list must be
        // mutable; the SNMP keys come after the inherited ones.
        List<ConfigParameter> configParameters = DeviceManager.super.configParameterList();
        configParameters.add(new ConfigParameter(SNMP_VERSION, "1")); // версия SNMP [1,2,3]
        configParameters.add(new ConfigParameter(SNMP_HOST, "")); // IP-адрес устройства
        // Defaults: version "1", port "161", uptime GET off ("false"); host and community default
        // to empty strings.
        configParameters.add(new ConfigParameter(SNMP_PORT, "161")); // порт для обращения
        configParameters.add(new ConfigParameter(SNMP_COMMUNITY, ""));// Комьюнити
        configParameters.add(new ConfigParameter(SNMP_UPTIME_ENABLE, "false"));//разрешено ли использовать snmp get для uptime
        return configParameters;
    }
}
