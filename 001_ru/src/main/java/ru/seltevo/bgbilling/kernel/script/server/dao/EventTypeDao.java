/*
 * Reads the event types that scripts can be linked to; this DAO cannot save them, since updateImpl
 * throws. filterNewEvents compares these types with the script links from EventScriptLinkDao over
 * the same connection, using each type's key. SQL failures are rethrown as BGException.
 */
package ru.seltevo.bgbilling.kernel.script.server.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventScriptLink;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventType;

/**
 * Типы событий для скриптов (таблица script_event_type): mid - код модуля ("0" - ядро) или
 * "p&lt;код плагина&gt;".
 */
public class EventTypeDao
	extends AbstractIdDao<EventType>
{
	public EventTypeDao( Connection con )
	{
		super( con, "script_event_type" );
	}

	/**
	 * @param mode 0 - все типы событий, иначе - типы событий модуля с этим кодом
	 */
	public List<EventType> getEventTypeList( int mode )
		throws BGException
	{
		try
		{
			// mid is text, so mode is converted to a string. Mode 0 lists all types sorted by
			// module and then title. Mode 5 matches mid '5' but never a plugin entry such as 'p5'.
			return mode == 0 ? list( null, "mid, title" ) : list( "mid=?", "title", String.valueOf( mode ) );
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
	}

	/**
	 * @return типы из types, к которым ещё не привязан ни один скрипт
	 */
	public List<EventType> filterNewEvents( List<EventType> types )
		throws BGException
	{
		try
		{
			// Keys from every link are collected, enabled or not, so a type that has only a
			// disabled link still counts as linked.
			Set<String> linked = new EventScriptLinkDao( con ).getScriptLinkList().stream().map( EventScriptLink::getEventKey ).collect( Collectors.toSet() );
			return types.stream().filter( t -> !linked.contains( t.toKey() ) ).collect( Collectors.toList() );
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
	}

	public List<EventType> getEventTypesByEventId( String eventId )
		throws BGException
	{
		try
		{
			return list( "event_id=?", "mid", eventId );
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
	}

	@Override
	protected EventType getFromRS( ResultSet rs )
		throws SQLException
	{
		return new EventType().setId( rs.getInt( "id" ) ).setModuleId( rs.getString( "mid" ) ).setEventId( rs.getString( "event_id" ) )
			.setTitle( rs.getString( "title" ) );
	}

	@Override
	protected void updateImpl( EventType type )
		throws SQLException
	{
		throw new UnsupportedOperationException( "event types are registered by the modules" );
	}
}
