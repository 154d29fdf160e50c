package seltevo.billing.server.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Данные проверки FileUtilsLV: владелец, номер, признак ключей и разрешения по модулям и
 * плагинам (по имени). Новый объект ничего не разрешает: ключи не загружены, разрешений нет.
 */
public class FileUtilsLD
{
	private String name = "";
	private String number = "";
	private boolean keysOK = false;
	/**
	 * Keyed by module or plugin name. getModules returns this live map, not a copy.
	 */
	private final Map<String, FileUtilsCFL> modules = new HashMap<>();

	public String getName()
	{
		return name;
	}

	public String getNumber()
	{
		return number;
	}

	public boolean isKeysOK()
	{
		return keysOK;
	}

	public Map<String, FileUtilsCFL> getModules()
	{
		return modules;
	}
}
