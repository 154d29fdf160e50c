package ru.seltevo.bgbilling.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.common.ParameterMapKey;

/**
 * Общие действия сервера с БД.
 */
public class ServerUtils
{
	/** Таблица отметок времени последнего изменения данных (по имени, например zone_map_5). */
	private static final String MODIFICATION_TABLE = "last_modification_time";

	/**
	 * @return код записи, добавленной запросом ps
	 */
	public static int lastInsertId( PreparedStatement ps )
		throws SQLException
	{
		// Driver-generated keys are tried first. If there is no row or the call fails,
		// LAST_INSERT_ID is used.
		try( ResultSet rs = ps.getGeneratedKeys() )
		{
			if( rs.next() )
			{
				return rs.getInt( 1 );
			}
		}
		catch( SQLException ex )
		{
			// запрос подготовлен без RETURN_GENERATED_KEYS
		}
		// LAST_INSERT_ID is kept per connection in MySQL/MariaDB, so it must run on the
		// statement's own connection. Returns 0 when there is no row.
		try( Statement st = ps.getConnection().createStatement(); ResultSet rs = st.executeQuery( "SELECT LAST_INSERT_ID()" ) )
		{
			return rs.next() ? rs.getInt( 1 ) : 0;
		}
	}

	/**
	 * @return ключ настроек из перечисления clazz с именем константы name или с именем параметра name
	 *         в любом регистре (FOO_SUM_MIN или FOO.SUM.MIN для foo.sum.min); null, если такого нет
	 */
	public static ParameterMapKey getParameterMapKey( Class<? extends ParameterMapKey> clazz, String name )
	{
		// Anything that is not an enum class, including null, has no keys.
		if( clazz == null || !clazz.isEnum() )
		{
			return null;
		}
		for( ParameterMapKey key : clazz.getEnumConstants() )
		{
			// Either the exact constant name or the key name ignoring case. The first matching
			// constant in declaration order wins.
			if( ((Enum<?>)key).name().equals( name ) || name.equalsIgnoreCase( key.getName() ) )
			{
				return key;
			}
		}
		return null;
	}

	/**
	 * Отмечает изменение данных name текущим временем (в транзакции con).
	 */
	public static void changeLastModificationTime( Connection con, String name )
	{
		// MySQL/MariaDB upsert: when name hits an existing key, only the time is moved, so there
		// is one row per name.
		String query = "INSERT INTO " + MODIFICATION_TABLE + " (name, time) VALUES (?, ?) ON DUPLICATE KEY UPDATE time=VALUES(time)";
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			ps.setString( 1, name );
			// The time comes from the application server clock, not the database clock.
			ps.setTimestamp( 2, new Timestamp( System.currentTimeMillis() ) );
			ps.executeUpdate();
		}
		catch( SQLException ex )
		{
			throw new IllegalStateException( "Error change last modification time of " + name, ex );
		}
	}

	/**
	 * @return время последнего изменения данных name или null, если изменений не отмечено
	 */
	public static Calendar getLastModificationTime( Connection con, String name )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "SELECT time FROM " + MODIFICATION_TABLE + " WHERE name=?" ) )
		{
			ps.setString( 1, name );
			try( ResultSet rs = ps.executeQuery() )
			{
				// A row with a NULL time is treated the same as no row.
				if( rs.next() && rs.getTimestamp( 1 ) != null )
				{
					Calendar result = Calendar.getInstance();
					result.setTimeInMillis( rs.getTimestamp( 1 ).getTime() );
					return result;
				}
			}
		}
		return null;
	}

	public static boolean tableExists( Connection con, String tableName )
		throws SQLException
	{
		// Looks only in the current schema, as given by DATABASE().
		String query = "SELECT 1 FROM information_schema.TABLES WHERE TABLE_SCHEMA=DATABASE() AND TABLE_NAME=?";
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			ps.setString( 1, tableName );
			try( ResultSet rs = ps.executeQuery() )
			{
				return rs.next();
			}
		}
	}

	/**
	 * Создаёт таблицу запросом createQuery, если её нет.
	 */
	public static void checkTable( Connection con, String tableName, String createQuery )
		throws SQLException
	{
		// Check-then-create is not atomic. A failed CREATE is ignored when the table exists by the
		// time of the second check.
		if( !tableExists( con, tableName ) )
		{
			try( Statement st = con.createStatement() )
			{
				st.executeUpdate( createQuery );
			}
			catch( SQLException ex )
			{
				// таблицу могли создать одновременно с нами
				if( !tableExists( con, tableName ) )
				{
					throw ex;
				}
			}
		}
	}

	/**
	 * Создаёт таблицу периода (например, месячную) запросом createQuery, если её нет.
	 */
	public static void checkAndCreatePeriodicTableName( Connection con, String tableName, String createQuery )
		throws SQLException
	{
		checkTable( con, tableName, createQuery );
	}

	public static void dropExistTable( Connection con, String tableName )
		throws SQLException
	{
		try( Statement st = con.createStatement() )
		{
			st.executeUpdate( "DROP TABLE IF EXISTS " + tableName );
		}
	}

	/**
	 * Значение параметра id из таблицы setup или null, если его нет.
	 */
	public static String getSetupValue( Connection con, String id )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "SELECT value FROM setup WHERE id=?" ) )
		{
			ps.setString( 1, id );
			try( ResultSet rs = ps.executeQuery() )
			{
				return rs.next() ? rs.getString( 1 ) : null;
			}
		}
	}

	/**
	 * Закрывает соединение, если оно есть; ошибка закрытия только записывается в журнал.
	 */
	public static void closeConnection( Connection con )
	{
		if( con != null )
		{
			try
			{
				con.close();
			}
			catch( SQLException ex )
			{
				BGLogger.error( ex );
			}
		}
	}

	/**
	 * @return имя месячной таблицы: tableName_YYYYMM месяца даты date
	 */
	public static String getMonthTableName( String tableName, Date date )
	{
		// A new SimpleDateFormat on each call, because the class is not thread-safe. It formats in
		// the default time zone. Example: tableName "session" and module 5 give session_5_YYYYMM.
		return tableName + "_" + new SimpleDateFormat( "yyyyMM" ).format( date );
	}

	/**
	 * @return имя месячной таблицы модуля: tableName_moduleId_YYYYMM месяца даты date
	 */
	public static String getModuleMonthTableName( String tableName, Date date, int moduleId )
	{
		return getMonthTableName( tableName + "_" + moduleId, date );
	}

	/**
	 * Каждая строка результата - элемент rowName в parent, столбцы - его атрибуты (NULL пропускаются).
	 */
	public static void resultSetToXML( ResultSet rs, Element parent, String rowName )
		throws SQLException
	{
		ResultSetMetaData md = rs.getMetaData();
		while( rs.next() )
		{
			// The element is created by the parent's own document so it can be appended to it.
			Element row = parent.getOwnerDocument().createElement( rowName );
			for( int i = 1; i <= md.getColumnCount(); i++ )
			{
				String value = rs.getString( i );
				if( value != null )
				{
					// The column label (its alias if any) becomes the attribute name. NULL values
					// leave the attribute out rather than empty.
					row.setAttribute( md.getColumnLabel( i ), value );
				}
			}
			parent.appendChild( row );
		}
	}

	/**
	 * Каждая строка результата - элемент rowName, столбцы - его атрибуты (NULL пропускаются).
	 */
	public static void resultSetToXML( ResultSet rs, XMLStreamWriter writer, String rowName )
		throws SQLException, XMLStreamException
	{
		ResultSetMetaData md = rs.getMetaData();
		while( rs.next() )
		{
			// Attributes must be written right after writeEmptyElement, before any other element.
			writer.writeEmptyElement( rowName );
			for( int i = 1; i <= md.getColumnCount(); i++ )
			{
				String value = rs.getString( i );
				if( value != null )
				{
					writer.writeAttribute( md.getColumnLabel( i ), value );
				}
			}
		}
	}
}
