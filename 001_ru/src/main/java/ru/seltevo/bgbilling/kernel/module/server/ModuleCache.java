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

import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Экземпляры модулей (таблица module): загружаются при первом обращении и заново -
 * {@link #reloadModules}, после изменения модулей.
 */
public class ModuleCache
{
	private static final ModuleCache INSTANCE = new ModuleCache();

	public static ModuleCache getInstance()
	{
		return INSTANCE;
	}

	private volatile Map<Integer, BGModule> modules;

	public void reloadModules( Connection con )
		throws SQLException
	{
		Map<Integer, BGModule> result = new LinkedHashMap<>();
		try( PreparedStatement ps = con.prepareStatement( "SELECT id, name, title FROM module ORDER BY id" ); ResultSet rs = ps.executeQuery() )
		{
			while( rs.next() )
			{
				BGModule module = new BGModule().setId( rs.getInt( 1 ) ).setName( rs.getString( 2 ) ).setTitle( rs.getString( 3 ) );
				result.put( module.getId(), module );
			}
		}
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
		return new ArrayList<>( getModules().values() );
	}

	/**
	 * @return экземпляры модуля с именем name
	 */
	public List<BGModule> getModulesList( String name )
	{
		return getModules().values().stream().filter( m -> m.getName().equals( name ) ).collect( Collectors.toList() );
	}
}
