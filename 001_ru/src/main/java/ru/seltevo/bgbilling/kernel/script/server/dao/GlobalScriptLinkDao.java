/*
 * Stores global script entries, each a title and a class_name, through AbstractIdDao; getList
 * returns them ordered by title.
 */
package ru.seltevo.bgbilling.kernel.script.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLink;

/**
 * Глобальные скрипты (таблица global_script_link): название и класс (или библиотека) скрипта.
 */
public class GlobalScriptLinkDao
	extends AbstractIdDao<GlobalScriptLink>
{
	public GlobalScriptLinkDao( Connection con )
	{
		super( con, "global_script_link" );
	}

	public List<GlobalScriptLink> getList()
		throws SQLException
	{
		return list( null, "title" );
	}

	@Override
	protected GlobalScriptLink getFromRS( ResultSet rs )
		throws SQLException
	{
		// Only id, title and class_name are mapped.
		return new GlobalScriptLink().setId( rs.getInt( "id" ) ).setTitle( rs.getString( "title" ) ).setClassName( rs.getString( "class_name" ) );
	}

	@Override
	protected void updateImpl( GlobalScriptLink link )
		throws SQLException
	{
		// The column list and the binding order must match; index ends at 3 and is passed to
		// executeUpdate.
		try( PreparedStatement ps = prepareStatement( link, Arrays.asList( "title", "class_name" ) ) )
		{
			int index = 1;
			ps.setString( index++, link.getTitle() );
			ps.setString( index++, link.getClassName() );
			executeUpdate( link, index, ps );
		}
	}
}
