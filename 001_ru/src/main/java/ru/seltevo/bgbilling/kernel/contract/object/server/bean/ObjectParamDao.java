/*
 * Reads and writes contract object parameter definitions in object_param through the generic id
 * DAO. The parameter type is converted at each edge: getFromRS turns the table code into the
 * EntitySpecAttrType code on read, updateImpl turns it back on write, and getParamList(int)
 * converts the filter value the same way. deleteParam removes the parameter's bindings in
 * object_param_type first and then the parameter row.
 */
package ru.seltevo.bgbilling.kernel.contract.object.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParam;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Параметры объектов договоров (таблица object_param). В таблице тип хранится своим кодом
 * (1 - текст, 2 - список, 3 - дата, 4 - адрес, 5 - флаг), в {@link ObjectParam} - кодом
 * {@link EntitySpecAttrType}.
 */
public class ObjectParamDao
	extends AbstractIdDao<ObjectParam>
{
	/**
	 * The array index is the table type code, so slot 0 is null and is never read. A new type has
	 * to sit at the position equal to its table code.
	 */
	private static final EntitySpecAttrType[] TYPES = { null, EntitySpecAttrType.TEXT, EntitySpecAttrType.LIST, EntitySpecAttrType.DATE,
		EntitySpecAttrType.ADDRESS, EntitySpecAttrType.BOOLEAN };

	public ObjectParamDao( Connection con )
	{
		super( con, "object_param" );
	}

	private static int toEntityType( int type )
	{
		// Codes outside 1..TYPES.length-1, including 0, become 0. For example, table code 3 yields
		// the DATE entity code.
		return type > 0 && type < TYPES.length ? TYPES[type].getCode() : 0;
	}

	private static int toParamType( int entityType )
	{
		// The loop starts at 1 to skip the null slot. An entity code with no table counterpart
		// returns 0, which getParamList(int) then uses as its filter value.
		for( int type = 1; type < TYPES.length; type++ )
		{
			if( TYPES[type].getCode() == entityType )
			{
				return type;
			}
		}
		return 0;
	}

	@Override
	protected ObjectParam getFromRS( ResultSet rs )
		throws SQLException
	{
		return new ObjectParam().setId( rs.getInt( "id" ) ).setTitle( rs.getString( "title" ) ).setTypeId( toEntityType( rs.getInt( "type" ) ) )
			.setComment( rs.getString( "comment" ) ).setHistory( rs.getBoolean( "history" ) );
	}

	@Override
	protected void updateImpl( ObjectParam param )
		throws SQLException
	{
		// Values are bound in the same order as this column list, and executeUpdate receives the
		// next free index after the last column.
		try( PreparedStatement ps = prepareStatement( param, Arrays.asList( "title", "type", "comment", "history" ) ) )
		{
			int index = 1;
			ps.setString( index++, param.getTitle() );
			ps.setInt( index++, toParamType( param.getTypeId() ) );
			ps.setString( index++, param.getComment() );
			ps.setBoolean( index++, param.isHistory() );
			executeUpdate( param, index, ps );
		}
	}

	public List<ObjectParam> getParamList()
		throws SQLException
	{
		return list( null, "title" );
	}

	/**
	 * Параметры с типом entityType (код EntitySpecAttrType).
	 */
	public List<ObjectParam> getParamList( int entityType )
		throws SQLException
	{
		return list( "type=?", "title", toParamType( entityType ) );
	}

	public Map<Integer, ObjectParam> getParamMap()
		throws SQLException
	{
		Map<Integer, ObjectParam> result = new LinkedHashMap<>();
		// LinkedHashMap keeps the title order that getParamList returns.
		getParamList().forEach( param -> result.put( param.getId(), param ) );
		return result;
	}

	public ObjectParam getParameter( int id )
		throws SQLException
	{
		return get( id );
	}

	public void updateParam( ObjectParam param )
		throws SQLException
	{
		update( param );
	}

	/**
	 * Удаляет параметр вместе с его привязками к типам объектов.
	 */
	public void deleteParam( int id )
		throws SQLException
	{
		// Bindings go before the parameter row, so no object_param_type row is left pointing at a
		// deleted id.
		try( PreparedStatement ps = con.prepareStatement( "DELETE FROM object_param_type WHERE param_id=?" ) )
		{
			ps.setInt( 1, id );
			ps.executeUpdate();
		}
		delete( id );
	}
}
