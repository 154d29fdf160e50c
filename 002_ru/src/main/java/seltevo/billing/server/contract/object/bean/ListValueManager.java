/*
 * Reads and edits the values of list parameters in object_param_list_value over a Connection
 * supplied by the caller and never closed here. Each read goes through the private list method,
 * which appends a WHERE fragment, binds its arguments in order and sorts by title. updateValue
 * inserts or renames depending on the id. deleteValue refuses to remove a value that
 * object_param_value_list still references.
 */
package seltevo.billing.server.contract.object.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ListValue;
import ru.seltevo.bgbilling.server.util.ServerUtils;

/**
 * Значения параметров-списков объектов договоров (таблица object_param_list_value).
 */
public class ListValueManager
{
	private final Connection con;

	public ListValueManager( Connection con )
	{
		this.con = con;
	}

	/**
	 * filter is concatenated into the SQL, so it must be a fixed fragment that starts with a
	 * space, or be empty; variable values go only through params, which are bound by position
	 * starting at 1.
	 */
	private List<ListValue> list( String filter, Object... params )
		throws SQLException
	{
		List<ListValue> result = new ArrayList<>();
		try( PreparedStatement ps = con.prepareStatement( "SELECT id, param_id, title FROM object_param_list_value" + filter + " ORDER BY title" ) )
		{
			for( int i = 0; i < params.length; i++ )
			{
				ps.setObject( i + 1, params[i] );
			}
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					result.add( new ListValue().setId( rs.getInt( 1 ) ).setParamId( rs.getInt( 2 ) ).setTitle( rs.getString( 3 ) ) );
				}
			}
		}
		return result;
	}

	/**
	 * Значения параметра paramId.
	 */
	public List<ListValue> getValues( int paramId )
		throws SQLException
	{
		return list( " WHERE param_id=?", paramId );
	}

	/**
	 * Значения всех параметров по кодам значений.
	 */
	public Map<Integer, ListValue> getValuesMap()
		throws SQLException
	{
		Map<Integer, ListValue> result = new LinkedHashMap<>();
		// The LinkedHashMap keeps the title order produced by list when the map is iterated, while
		// lookups go by value id.
		list( "" ).forEach( value -> result.put( value.getId(), value ) );
		return result;
	}

	/**
	 * Новое значение (код 0) или изменение названия существующего.
	 */
	public void updateValue( ListValue value )
		throws SQLException
	{
		// An id of 0 or below takes the insert branch; the generated key is then written back into
		// the same ListValue, so the caller can read the new id from it.
		if( value.getId() > 0 )
		{
			try( PreparedStatement ps = con.prepareStatement( "UPDATE object_param_list_value SET title=? WHERE id=?" ) )
			{
				ps.setString( 1, value.getTitle() );
				ps.setInt( 2, value.getId() );
				ps.executeUpdate();
			}
		}
		else
		{
			try( PreparedStatement ps = con.prepareStatement( "INSERT INTO object_param_list_value (param_id, title) VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS ) )
			{
				ps.setInt( 1, value.getParamId() );
				ps.setString( 2, value.getTitle() );
				ps.executeUpdate();
				value.setId( ServerUtils.lastInsertId( ps ) );
			}
		}
	}

	/**
	 * Удаляет значение, если оно не выбрано ни у одного объекта.
	 */
	public void deleteValue( int valueId )
		throws SQLException, BGMessageException
	{
		// The usage check runs first, so a value that is still in use raises a BGMessageException
		// meant for the user and nothing is deleted; one matching row is enough, hence LIMIT 1.
		try( PreparedStatement ps = con.prepareStatement( "SELECT object_id FROM object_param_value_list WHERE value=? LIMIT 1" ) )
		{
			ps.setInt( 1, valueId );
			try( ResultSet rs = ps.executeQuery() )
			{
				if( rs.next() )
				{
					throw new BGMessageException( "Значение используется в объектах, удаление невозможно" );
				}
			}
		}
		try( PreparedStatement ps = con.prepareStatement( "DELETE FROM object_param_list_value WHERE id=?" ) )
		{
			ps.setInt( 1, valueId );
			ps.executeUpdate();
		}
	}
}
