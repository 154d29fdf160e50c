/*
 * Stores contract parameter definitions in contract_parameters_pref and links them to parameter
 * groups through gid/pid rows in contract_parameter_group. Each row keeps a numeric parameter type
 * in pt and four boolean options packed into the flags byte. toEntityType and toParameterType
 * translate pt to and from EntitySpecAttrType codes when rows are read and inserted. Inserts take
 * the next sort value, every save resets ContractParameterManager's parameter history map, and
 * deletion is refused while any group still links the parameter.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter;

import seltevo.billing.server.contract.bean.ContractParameterManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

public class ContractParameterGroupAttrDao
	extends AbstractDirectoryIdDao<ContractParameterGroupAttr>
{
	public ContractParameterGroupAttrDao( Connection con )
	{
		super( con, TABLE, 0 );
	}

	/**
	 * Codes 1 to 11 map to EntitySpecAttrType codes, so pt 7 gives LIST's code. Any other pt gives
	 * 0, and list(int) drops rows with that type.
	 */
	private static int toEntityType( int pt )
	{
		switch( pt )
		{
			case 1: return EntitySpecAttrType.TEXT.getCode();
			case 2: return EntitySpecAttrType.ADDRESS.getCode();
			case 3: return EntitySpecAttrType.EMAIL.getCode();
			case 4: return EntitySpecAttrType.SERVICING_PERSON.getCode();
			case 5: return EntitySpecAttrType.BOOLEAN.getCode();
			case 6: return EntitySpecAttrType.DATE.getCode();
			case 7: return EntitySpecAttrType.LIST.getCode();
			case 8: return EntitySpecAttrType.CONTRACT.getCode();
			case 9: return EntitySpecAttrType.PHONE.getCode();
			case 10: return EntitySpecAttrType.SEPARATOR.getCode();
			case 11: return EntitySpecAttrType.MULTILIST.getCode();
		}
		return 0;
	}

	/**
	 * Types with no branch here map to 0. optEntitySpecAttrType is expected to hold a value for
	 * the given code.
	 */
	private static int toParameterType(int entitySpecAttrTypeId)
	{
		// Inverse of toEntityType: each of the eleven types returns the pt that toEntityType maps
		// back to it, so a type survives an insert and a read unchanged.
		switch( EntitySpecAttrType.optEntitySpecAttrType(entitySpecAttrTypeId).get() )
		{
			case TEXT: return 1;
			case ADDRESS: return 2;
			case DATE: return 6;
			case LIST: return 7;
			case EMAIL: return 3;
			case SERVICING_PERSON: return 4;
			case CONTRACT: return 8;
			case BOOLEAN: return 5;
			case PHONE: return 9;
			case SEPARATOR: return 10;
			case MULTILIST: return 11;
			default: return  0;
		}
	}

	@Override
	protected ContractParameterGroupAttr getFromRS( ResultSet rs )
		throws SQLException
	{
		// Bit 0x01 is history, 0x02 customer write, 0x04 customer read and 0x08 always visible.
		// Flags 5 reads as history plus customer read.
		int flags = rs.getInt( "flags" );
		return new ContractParameterGroupAttr()
			.setId( rs.getInt( "id" ) )
			.setTitle( rs.getString( "title" ) )
			.setType( toEntityType( rs.getInt( "pt" ) ) )
			.setOrder( rs.getInt( "sort" ) )
			.setComment( "" ) // комментарий в таблице не хранится
			.setHistory( (flags & 0x01) > 0 )
			.setCustomerWrite( (flags & 0x02) > 0 )
			.setCustomerRead( (flags & 0x04) > 0 )
			.setAlwaysVisible( (flags & 0x08) > 0 );
	}

	@Override
	protected void updateImpl(
		ContractParameterGroupAttr contractParameterGroupAttr )
		throws SQLException
	{
		// Builds the same bits that getFromRS reads. History plus always visible gives 0x01|0x08 =
		// 9, which is written as a byte.
		int flags = contractParameterGroupAttr.isHistory() ? 0x01 : 0;
		flags |= contractParameterGroupAttr.isCustomerWrite() ? 0x02 : 0;
		flags |= contractParameterGroupAttr.isCustomerRead() ? 0x04 : 0;
		flags |= contractParameterGroupAttr.isAlwaysVisible() ? 0x08 : 0;

		// An id of zero or below means a new row; any other id updates the existing one.
		if( contractParameterGroupAttr.getId() <= 0 )
		{
			// Puts the new parameter after all others: an empty table gives 1, and a maximum sort
			// of 7 gives 8. Any order set by the caller is replaced.
			String query = "SELECT if ( isnull( max(sort) ), 1, max(sort) + 1 ) FROM " + TABLE;
			try( PreparedStatement ps = con.prepareStatement( query ); ResultSet rs = ps.executeQuery() )
			{
				if( rs.next() )
					contractParameterGroupAttr.setOrder( rs.getInt( 1 ) );
			}

			query = "INSERT INTO " + TABLE + " (title, sort, script, pt, flags) VALUES (?, ?, ?, ?, ?)";
			try( PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
			{
				ps.setString( 1, contractParameterGroupAttr.getTitle() );
				ps.setInt( 2, contractParameterGroupAttr.getOrder() );
				ps.setString( 3, "" ); // скрипт всегда пустой
				// The type is written only here. The UPDATE branch never sets pt, so an existing
				// parameter keeps its stored type.
				ps.setInt( 4, toParameterType( contractParameterGroupAttr.getType() ) );
				ps.setByte( 5, (byte) flags );
				ps.executeUpdate();

				// Copies the generated key into the bean so the caller sees the new id.
				contractParameterGroupAttr.setId( ServerUtils.lastInsertId( ps ) );
			}
		}
		else
		{
			String query = "UPDATE " + TABLE + " SET title=?, sort=?, script=?, flags=? WHERE id=?";
			try( PreparedStatement ps = con.prepareStatement( query ) )
			{
				ps.setString( 1, contractParameterGroupAttr.getTitle() );
				ps.setInt( 2, contractParameterGroupAttr.getOrder() );
				ps.setString( 3, "" ); // скрипт всегда пустой
				ps.setByte( 4, (byte) flags );
				ps.setInt( 5, contractParameterGroupAttr.getId() );
				ps.executeUpdate();
			}
		}

		// Runs after both the insert and the update branch, since either can change the history
		// flag.
		ContractParameterManager.resetParametersHistoryMap();
	}

	@Override
	public ContractParameterGroupAttr getDirectoryItem( String title )
		throws SQLException
	{
		return super.get( "title=?", title );
	}

	public List<ContractParameterGroupAttr> directoryItems()
		throws SQLException
	{
		// All parameters ordered by sort, including those whose pt maps to type 0, which list(int)
		// leaves out.
		return super.list( null, "sort" );
	}

	public List<ContractParameterGroupAttr> list( Set<Integer> parameterIds )
		throws SQLException
	{
		// Null or empty input returns an empty list without running a query, so the IN clause is
		// never empty.
		if( parameterIds == null || parameterIds.isEmpty() )
			return Collections.emptyList();
		// The ids are joined into the SQL text with Utils.toString rather than bound as
		// parameters.
		return list( "id IN ( " + Utils.toString( parameterIds ) + " )", "sort" );
	}

	public List<ContractParameterGroupAttr> list( int paramGroupId )
		throws SQLException
	{
		// Group id 0 selects every parameter; any other id selects only the parameters linked to
		// that group.
		boolean allAttr = paramGroupId == 0;
		List<ContractParameterGroupAttr> result = new ArrayList<>();
		String query = " SELECT * FROM " + TABLE + " AS pref "
			+ ( allAttr ? "" : "WHERE id IN (SELECT pid FROM contract_parameter_group WHERE gid=?) " )
			+ "ORDER BY sort";
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			if( !allAttr )
				ps.setInt( 1, paramGroupId );

			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					ContractParameterGroupAttr attr = getFromRS( rs );
					// Parameters whose pt has no mapping, so that their type is 0, are skipped.
					if( attr.getType() > 0 )
						result.add( attr );
				}
			}
		}
		return result;
	}

	@Override
	protected int deleteImpl( int id )
		throws SQLException
	{
		// Throws before the row is deleted if any group still links the parameter.
		checkUsed( id );

		return super.deleteImpl( id );
	}

	/**
	 * Проверяет не используется ли параметр. <br>
	 * Параметр не должен использоваться в каких-нибудь группах параметров.
	 *
	 * @param id параметр договора
	 * @throws SQLException
	 */
	private void checkUsed( int id )
		throws SQLException
	{
		boolean found = false;
		// The WHERE on pref.id keeps only link rows whose pid equals id, so any group that links
		// this parameter blocks deletion.
		String query = "SELECT pref.* FROM contract_parameter_group as gr LEFT JOIN " + TABLE + " as pref ON pref.id=gr.pid WHERE pref.id=? LIMIT 1";
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			ps.setInt( 1, id );
			try( ResultSet rs = ps.executeQuery() )
			{
				if( rs.next() )
					found = true;
			}
		}

		if( found )
			throw new BGRuntimeException( "Удаление невозможно, параметр используется в группе параметров." );
	}

	public void updateLink( int contractParameterGroupId, Set<Integer> parameterIds )
		throws SQLException
	{
		// Replaces all links of a group. Existing rows for gid are removed first, then one row per
		// id is inserted in a single batch, so an empty set leaves the group with no parameters.
		String query = "DELETE FROM contract_parameter_group WHERE gid=?";
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			ps.setInt( 1, contractParameterGroupId );
			ps.executeUpdate();
		}

		query = "INSERT INTO contract_parameter_group (gid, pid) VALUES (?, ?)";
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			ps.setInt( 1, contractParameterGroupId );
			for( Integer id : parameterIds )
			{
				ps.setInt( 2, id );
				ps.addBatch();
			}
			ps.executeBatch();
		}
	}

	/**
	 * Обновить порядок параметров.
	 *
	 * @param list список параметров с заданным порядком
	 */
	public void updateOrderPosition( List<ContractParameterGroupAttr> list )
		throws SQLException
	{
		// Runs one UPDATE per item, writing getOrder() to the row with getId(); an id with no row
		// changes nothing.
		String query = "UPDATE " + TABLE + " SET sort=? WHERE id=?";

		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			for( ContractParameterGroupAttr groupAttr : list )
			{
				ps.setInt( 1, groupAttr.getOrder() );
				ps.setInt( 2, groupAttr.getId() );
				ps.executeUpdate();
			}
		}
	}

	public static final String TABLE = "contract_parameters_pref";
}
