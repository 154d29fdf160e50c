/*
 * Reads and writes links between scripts and event types through AbstractIdDao. It supplies the
 * table name, the mapping from a row to an object and the column list for saving. Both lists are
 * ordered by title.
 */
package ru.seltevo.bgbilling.kernel.script.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventScriptLink;

/**
 * Привязки скриптов к событиям (таблица script_event_link): event_key - ключ типа события
 * (EventType.toKey()), class_name - класс скрипта.
 */
public class EventScriptLinkDao
	extends AbstractIdDao<EventScriptLink>
{
	public EventScriptLinkDao( Connection con )
	{
		super( con, "script_event_link" );
	}

	public List<EventScriptLink> getScriptLinkList()
		throws SQLException
	{
		return list( null, "title" );
	}

	public List<EventScriptLink> getScriptLinkListByScript( int scriptId )
		throws SQLException
	{
		return list( "script_id=?", "title", scriptId );
	}

	@Override
	protected EventScriptLink getFromRS( ResultSet rs )
		throws SQLException
	{
		// Columns are read by name, so the mapping does not depend on their order in the result
		// set.
		return new EventScriptLink().setId( rs.getInt( "id" ) ).setTitle( rs.getString( "title" ) ).setScriptId( rs.getInt( "script_id" ) )
			.setEventKey( rs.getString( "event_key" ) ).setClassName( rs.getString( "class_name" ) ).setEnable( rs.getBoolean( "enable" ) );
	}

	@Override
	protected void updateImpl( EventScriptLink link )
		throws SQLException
	{
		// The five values are bound in the order of the column list passed to prepareStatement, so
		// the list and the bindings must change together. index ends at 6 and is passed to
		// executeUpdate.
		try( PreparedStatement ps = prepareStatement( link, Arrays.asList( "title", "script_id", "event_key", "class_name", "enable" ) ) )
		{
			int index = 1;
			ps.setString( index++, link.getTitle() );
			ps.setInt( index++, link.getScriptId() );
			ps.setString( index++, link.getEventKey() );
			ps.setString( index++, link.getClassName() );
			ps.setBoolean( index++, link.isEnable() );
			executeUpdate( link, index, ps );
		}
	}
}
