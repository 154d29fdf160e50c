/*
 * Loads, copies, deletes and logs the values of contract object parameters. The values are split
 * by kind over five tables that share object_id and param_id columns. TABLES drives every
 * per-object operation: reading walks all tables and builds one ParamValue per row through
 * getFromRS, where the table name picks the value class, and delete and copy run the same
 * statement against each table in turn. History comes from object_param_value_log joined with
 * users, and list values are turned into titles through ListValueManager.
 */
package ru.seltevo.bgbilling.kernel.contract.object.server.bean;

import seltevo.billing.server.contract.object.bean.ListValueManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ListValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamAddressValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamDateValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamFlagValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamListValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamTextValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParameterHistoryEntry;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Значения параметров объектов договоров (таблицы object_param_value_text, _list, _date, _flag,
 * _address) и их история (object_param_value_log).
 */
public class ParamValueManager
{
	/**
	 * Order matters for getObjectParamMap: if a param id has rows in more than one table, the
	 * table later in this array wins. The address table has its own column set, which
	 * copyObjectParams detects by the _address suffix.
	 */
	private static final String[] TABLES = { "object_param_value_text", "object_param_value_list", "object_param_value_date", "object_param_value_flag",
		"object_param_value_address" };

	private final Connection con;

	public ParamValueManager( Connection con )
	{
		this.con = con;
	}

	/**
	 * Значения параметров объекта по кодам параметров.
	 */
	public Map<Integer, ParamValue> getObjectParamMap( int objectId )
		throws SQLException
	{
		Map<Integer, ParamValue> result = new HashMap<>();
		for( String table : TABLES )
		{
			try( PreparedStatement ps = con.prepareStatement( "SELECT * FROM " + table + " WHERE object_id=?" ) )
			{
				ps.setInt( 1, objectId );
				try( ResultSet rs = ps.executeQuery() )
				{
					while( rs.next() )
					{
						ParamValue value = getFromRS( table, rs );
						// The map is keyed by param id only, so a later row for the same param
						// replaces an earlier one.
						result.put( value.getParamId(), value );
					}
				}
			}
		}
		return result;
	}

	private static ParamValue getFromRS( String table, ResultSet rs )
		throws SQLException
	{
		int objectId = rs.getInt( "object_id" );
		int paramId = rs.getInt( "param_id" );
		// Any table name not listed, including object_param_value_text, falls to the text branch,
		// which reads value as a string. The date branch converts the SQL date to a Calendar.
		return switch( table )
		{
			case "object_param_value_list" -> new ParamListValue().setValue( rs.getInt( "value" ) ).setObjectId( objectId ).setParamId( paramId );
			case "object_param_value_date" -> new ParamDateValue().setValue( TimeUtils.convertSqlDateToCalendar( rs.getDate( "value" ) ) ).setObjectId( objectId )
				.setParamId( paramId );
			case "object_param_value_flag" -> new ParamFlagValue().setValue( rs.getBoolean( "value" ) ).setObjectId( objectId ).setParamId( paramId );
			case "object_param_value_address" -> new ParamAddressValue().setHouseId( rs.getInt( "hid" ) ).setPod( rs.getInt( "pod" ) ).setFloor( rs.getInt( "floor" ) )
				.setFlat( rs.getString( "flat" ) ).setRoom( rs.getString( "room" ) ).setComment( rs.getString( "comment" ) ).setFormatKey( rs.getString( "format_key" ) )
				.setAddress( rs.getString( "address" ) ).setObjectId( objectId ).setParamId( paramId );
			default -> new ParamTextValue().setValue( rs.getString( "value" ) ).setObjectId( objectId ).setParamId( paramId );
		};
	}

	/**
	 * Адрес - значение параметра объекта или null.
	 */
	public ParamAddressValue getAddressParamValue( int objectId, int paramId )
		throws SQLException
	{
		// Every value of the object is read in order to pick one. The result is null both when the
		// param has no value and when its value is not an address.
		ParamValue value = getObjectParamMap( objectId ).get( paramId );
		return value instanceof ParamAddressValue ? (ParamAddressValue)value : null;
	}

	/**
	 * Удаляет значения всех параметров объекта.
	 */
	public void deleteActivityParamValues( int objectId )
		throws SQLException
	{
		for( String table : TABLES )
		{
			execute( "DELETE FROM " + table + " WHERE object_id=?", objectId );
		}
	}

	/**
	 * Копирует значения параметров объекта fromObjectId объекту toObjectId (его прежние значения
	 * удаляются).
	 */
	public void copyObjectParams( int fromObjectId, int toObjectId )
		throws SQLException
	{
		// Target values are cleared first, so the copy replaces them instead of adding duplicate
		// rows.
		deleteActivityParamValues( toObjectId );
		for( String table : TABLES )
		{
			// Address rows carry param_id, hid, pod, floor, flat, room, comment, format_key and
			// address; every other table has only param_id and value.
			String columns = table.endsWith( "_address" ) ? "param_id, hid, pod, floor, flat, room, comment, format_key, address" : "param_id, value";
			// The first placeholder is the target id, selected as a constant column; the second
			// filters the source rows. For example, copying 7 to 9 inserts the rows of object 7
			// with object_id 9.
			execute( "INSERT INTO " + table + " (object_id, " + columns + ") SELECT ?, " + columns + " FROM " + table + " WHERE object_id=?", toObjectId, fromObjectId );
		}
	}

	/**
	 * История значений параметра объекта, последние первыми; значения списков - названиями.
	 */
	public List<ParameterHistoryEntry> getParameterHistory( int objectId, int paramId, int parameterType )
		throws SQLException
	{
		// The title lookup is loaded only for list parameters. For other types, log values are
		// returned as stored.
		Map<Integer, ListValue> listValues = parameterType == EntitySpecAttrType.LIST.getCode() ? new ListValueManager( con ).getValuesMap() : null;
		List<ParameterHistoryEntry> result = new ArrayList<>();
		// Ties on dt are broken by descending id, so entries logged at the same instant stay
		// newest first. The LEFT JOIN keeps entries whose user is missing, with a null name.
		try( PreparedStatement ps = con.prepareStatement( "SELECT l.value, l.dt, u.name FROM object_param_value_log AS l LEFT JOIN user AS u ON u.id=l.user_id"
			+ " WHERE l.object_id=? AND l.param_id=? ORDER BY l.dt DESC, l.id DESC" ) )
		{
			ps.setInt( 1, objectId );
			ps.setInt( 2, paramId );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					String value = rs.getString( 1 );
					// A list value whose id is not in the lookup keeps its raw stored string.
					if( listValues != null && value != null && listValues.containsKey( Utils.parseInt( value ) ) )
					{
						value = listValues.get( Utils.parseInt( value ) ).getTitle();
					}
					result.add( new ParameterHistoryEntry().setValue( value ).setWhen( rs.getTimestamp( 2 ) ).setWho( rs.getString( 3 ) ) );
				}
			}
		}
		return result;
	}

	public void clearParameterHistory( int objectId, int paramId, int parameterType )
		throws SQLException
	{
		execute( "DELETE FROM object_param_value_log WHERE object_id=? AND param_id=?", objectId, paramId );
	}

	/**
	 * Binds params by position with setObject, starting at placeholder 1, and runs the statement
	 * as an update.
	 */
	private void execute( String query, Object... params )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			for( int i = 0; i < params.length; i++ )
			{
				ps.setObject( i + 1, params[i] );
			}
			ps.executeUpdate();
		}
	}
}
