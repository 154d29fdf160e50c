/*
 * DAO for the installed_modules table, which lists installed components with their version, build,
 * packages and enabled flag. list can filter by component type: enum names are lower-cased for the
 * query and upper-cased back when rows are read. Rows can be read and deleted by name here, but
 * not written.
 */
package ru.seltevo.bgbilling.kernel.module.server.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.enums.ComponentType;

/**
 * Установленные компоненты (таблица installed_modules): тип хранится строчными буквами - module, plugin.
 */
public class InstalledModulesDao
	extends AbstractIdDao<BGInstalledModule>
{
	public InstalledModulesDao( Connection con )
	{
		super( con, "installed_modules" );
	}

	/**
	 * @param types типы компонентов, пусто - все
	 */
	public List<BGInstalledModule> list( ComponentType... types )
		throws SQLException
	{
		// A null or empty types argument means no filter, and all rows come back ordered by id.
		if( types == null || types.length == 0 )
		{
			return list( null, "id" );
		}
		String filter = "type IN (" + Arrays.stream( types ).map( t -> "?" ).collect( Collectors.joining( "," ) ) + ")";
		return list( filter, "id", Arrays.stream( types ).map( t -> t.name().toLowerCase() ).toArray() );
	}

	public int deleteByName( String name )
		throws SQLException
	{
		// Returns the number of rows deleted, which is 0 when no component has that name.
		return delete( "name=?", name );
	}

	@Override
	protected BGInstalledModule getFromRS( ResultSet rs )
		throws SQLException
	{
		return new BGInstalledModule().setId( rs.getInt( "id" ) ).setName( rs.getString( "name" ) )
			.setTitle( rs.getString( "title" ) ).setType( ComponentType.valueOf( rs.getString( "type" ).toUpperCase() ) )
			.setVersion( rs.getString( "version" ) ).setBuild( rs.getString( "build" ) )
			.setPackageClient( rs.getString( "package_client" ) ).setPackageServer( rs.getString( "package_server" ) )
			.setEnabled( rs.getBoolean( "enabled" ) );
	}

	@Override
	protected void updateImpl( BGInstalledModule module )
		throws SQLException
	{
		// Writing a component through this DAO always throws.
		throw new UnsupportedOperationException( "components are written by the installer" );
	}
}
