package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceManagerMethod;
import ru.seltevo.oss.systems.inventory.resource.common.dm.DeviceManager;

/**
 * Методы обработчиков управления устройствами, которые можно вызвать из клиента: открытые методы
 * без параметров, возвращающие результат (Object), - connect, disconnect, uptime и собственные
 * команды обработчика.
 */
public class DeviceManagerMethodMap
{
	private static final DeviceManagerMethodMap INSTANCE = new DeviceManagerMethodMap();

	public static DeviceManagerMethodMap getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Методы класса обработчика className (класс загружается заново, так что изменённый
	 * динамический класс даёт свой список).
	 */
	public List<DeviceManagerMethod> getMethodList( String className )
		throws Exception
	{
		Class<?> clazz = DynamicClassManager.getInstance().loadClass( className );
		List<DeviceManagerMethod> result = new ArrayList<>();
		// A class that is not a DeviceManager yields an empty list rather than an error.
		if( !DeviceManager.class.isAssignableFrom( clazz ) )
		{
			return result;
		}
		for( Method method : clazz.getMethods() )
		{
			// Only an exact Object return type qualifies, so a method declared to return String is
			// not offered. destroy is excluded so the client cannot call it.
			if( method.getParameterCount() == 0 && method.getReturnType() == Object.class
				&& !Modifier.isStatic( method.getModifiers() ) && !"destroy".equals( method.getName() ) )
			{
				result.add( new DeviceManagerMethod( method.getName(), method.getName() ) );
			}
		}
		// getMethods returns methods in no particular order, so sorting by name keeps the list
		// stable.
		result.sort( Comparator.comparing( DeviceManagerMethod::getName ) );
		return result;
	}
}
