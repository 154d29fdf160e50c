package ru.seltevo.bgbilling.kernel.module.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.Service;
import ru.seltevo.bgbilling.kernel.module.server.dao.InstalledModulesDao;
import ru.seltevo.bgbilling.kernel.module.server.dao.ServiceDao;
import ru.seltevo.bgbilling.kernel.module.server.event.ModulesChangedEvent;
import seltevo.billing.server.ApplicationModule;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Экземпляры модулей (таблица module): загружаются при первом обращении и заново -
 * {@link #reloadModules}, после изменения модулей.
 */
public class ModuleCache
{
	/**
	 * Created with the class; if the listener cannot be registered, the class cannot be
	 * initialized.
	 */
	private static final ModuleCache INSTANCE = new ModuleCache();

	public static ModuleCache getInstance()
	{
		return INSTANCE;
	}

	private volatile Map<Integer, BGModule> modules;
	private volatile List<BGInstalledModule> installedModules;

	private ModuleCache()
	{
		// после изменения модулей кэш загружается заново при следующем обращении
		try
		{
			// Only modules is reset; installedModules is reloaded with it, because
			// getInstalledModulesList loads modules first.
			EventProcessor.getInstance().addListener( ( e, ctx ) -> modules = null, ModulesChangedEvent.class );
		}
		catch( Exception ex )
		{
			throw new IllegalStateException( ex );
		}
	}

	public void reloadModules( Connection con )
		throws SQLException
	{
		// Both lists are built fully before being stored, so readers never see half-loaded data.
		List<BGInstalledModule> installed = new InstalledModulesDao( con ).list();
		Map<Integer, BGModule> result = new LinkedHashMap<>();
		try( PreparedStatement ps = con.prepareStatement( "SELECT id, name, title FROM module ORDER BY id" ); ResultSet rs = ps.executeQuery() )
		{
			while( rs.next() )
			{
				BGModule module = new BGModule().setId( rs.getInt( 1 ) ).setName( rs.getString( 2 ) ).setTitle( rs.getString( 3 ) );
				// Matched by name; a module with no installed component gets null.
				module.setInstalledModule( installed.stream().filter( i -> i.getName().equals( module.getName() ) ).findFirst().orElse( null ) );
				result.put( module.getId(), module );
			}
		}
		// installedModules is stored first, so a thread that sees the new modules also sees the
		// new component list.
		installedModules = installed;
		modules = result;
	}

	private Map<Integer, BGModule> getModules()
	{
		if( modules == null )
		{
			try( Connection con = Setup.getSetup().getDBConnectionFromPool() )
			{
				reloadModules( con );
			}
			catch( SQLException ex )
			{
				throw new IllegalStateException( ex );
			}
		}
		return modules;
	}

	/**
	 * @return экземпляр модуля с кодом moduleId или null
	 */
	public BGModule getModule( int moduleId )
	{
		return getModules().get( moduleId );
	}

	/**
	 * @return все экземпляры модулей по коду
	 */
	public List<BGModule> getModulesList()
	{
		// A copy ordered by module id; changing it does not change the cache.
		return new ArrayList<>( getModules().values() );
	}

	/**
	 * @return экземпляры модуля с именем name
	 */
	public List<BGModule> getModulesList( String name )
	{
		return getModules().values().stream().filter( m -> m.getName().equals( name ) ).collect( Collectors.toList() );
	}

	/**
	 * @return установленные компоненты (модули и плагины)
	 */
	public List<BGInstalledModule> getInstalledModulesList()
	{
		getModules();
		return installedModules;
	}

	/**
	 * @return установленный компонент с именем name или null
	 */
	public BGInstalledModule getInstalledModule( String name )
	{
		return getInstalledModulesList().stream().filter( m -> m.getName().equals( name ) ).findFirst().orElse( null );
	}

	/**
	 * Серверная часть модуля name: класс из атрибута class расширения с точкой
	 * ApplicationModule в module.xml пакета сервера модуля; null - нет такого расширения.
	 */
	public ApplicationModule getApplicationModule( String name )
	{
		BGInstalledModule installed = getInstalledModule( name );
		org.w3c.dom.Element extension = installed == null ? null : installed.getServerExtensionMap().get( ApplicationModule.class.getName() );
		try
		{
			// Creates a new instance on every call; reflection errors become
			// IllegalStateException.
			return extension == null ? null : (ApplicationModule)Class.forName( extension.getAttribute( "class" ) ).getDeclaredConstructor().newInstance();
		}
		catch( ReflectiveOperationException ex )
		{
			throw new IllegalStateException( ex );
		}
	}

	/**
	 * @return услуги экземпляра модуля moduleId
	 */
	public List<Service> getModuleServicesList( int moduleId )
	{
		return listServices( moduleId, false );
	}

	/**
	 * @return используемые услуги экземпляра модуля moduleId
	 */
	public List<Service> getModuleUsedServicesList( int moduleId )
	{
		return listServices( moduleId, true );
	}

	/**
	 * Not cached: every call reads the services from the database on a new pooled connection.
	 */
	private List<Service> listServices( int moduleId, boolean using )
	{
		try( Connection con = Setup.getSetup().getDBConnectionFromPool() )
		{
			return using ? new ServiceDao( con ).listUsing( moduleId ) : new ServiceDao( con ).list( moduleId );
		}
		catch( SQLException ex )
		{
			throw new IllegalStateException( ex );
		}
	}
}
