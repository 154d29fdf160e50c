/*
 * DAO for the module table of module instances, each with an id, a name and a title. Lists can be
 * filtered by name and are ordered by id. When a row is saved, the name is written only for a new
 * row, and after that only the title changes.
 */
package ru.seltevo.bgbilling.kernel.module.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;

/**
 * Экземпляры модулей (таблица module).
 */
public class ModuleDao
	extends AbstractIdDao<BGModule>
{
	public ModuleDao( Connection con )
	{
		super( con, "module" );
	}

	@Override
	public List<BGModule> list()
		throws SQLException
	{
		return list( null );
	}

	/**
	 * @param name имя модуля, null - все экземпляры
	 */
	public List<BGModule> list( String name )
		throws SQLException
	{
		// A null name lists all instances; otherwise only rows with exactly that name are
		// returned.
		return name == null ? list( null, "id" ) : list( "name=?", "id", name );
	}

	@Override
	protected BGModule getFromRS( ResultSet rs )
		throws SQLException
	{
		return new BGModule().setId( rs.getInt( "id" ) ).setName( rs.getString( "name" ) ).setTitle( rs.getString( "title" ) );
	}

	@Override
	protected void updateImpl( BGModule module )
		throws SQLException
	{
		// имя экземпляра задаётся при добавлении и не меняется
		boolean update = module.getId() > 0;
		// An id above 0 means an existing row, so only the title is written. A new row writes the
		// title and then the name, in the same order as the setters below.
		try( PreparedStatement ps = prepareStatement( module, update ? Arrays.asList( "title" ) : Arrays.asList( "title", "name" ) ) )
		{
			int index = 1;
			ps.setString( index++, module.getTitle() );
			if( !update )
			{
				ps.setString( index++, module.getName() );
			}
			// Receives the next free parameter index: 2 for an update, 3 for an insert.
			executeUpdate( module, index, ps );
		}
	}
}
