/*
 * Stores the selectable values of list-type contract parameters in
 * contract_parameter_type_7_values. Each row is tied to a parameter by pid and carries an inUse
 * flag. A parameterTypeId above zero limits title lookups and listings to that parameter. A value
 * cannot be deleted while contract_parameter_type_7 still refers to it.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;

public class ContractParameterListItemDao extends AbstractDirectoryIdDao<ContractParameterListItem>
{

	/**
	 * A value of zero or below turns off the pid filter in getDirectoryItem and directoryItems.
	 */
	private int parameterTypeId;

	public ContractParameterListItemDao( Connection con, int parameterTypeId )
	{
		super( con, TABLE, 0 );
		this.parameterTypeId = parameterTypeId;
	}

	@Override
	protected ContractParameterListItem getFromRS( ResultSet rs )
		throws SQLException
	{
		return new ContractParameterListItem().setId( rs.getInt( "id" ) ).setTitle( rs.getString( "title" ) ).setParameterId( rs.getInt( "pid" ) ).setInUse( rs.getBoolean( "inUse" ) );
	}

	@Override
	protected void updateImpl( ContractParameterListItem contractParameterListItem )
		throws SQLException
	{
		Objects.requireNonNull( contractParameterListItem, "contractParameterListItem must be not null" );

		// Placeholders follow this order (title, pid, inUse), so index is 4 when it reaches
		// executeUpdate.
		List<String> fields = Arrays.asList( "title", "pid", "inUse" );
		try (PreparedStatement ps = prepareStatement( contractParameterListItem, fields ))
		{
			int index = 1;
			ps.setString( index++, contractParameterListItem.getTitle() );
			ps.setInt( index++, contractParameterListItem.getParameterId() );
			ps.setBoolean( index++, contractParameterListItem.isInUse() );

			executeUpdate( contractParameterListItem, index, ps );
		}
	}

	@Override
	protected int deleteImpl( int id )
		throws SQLException
	{
		// Any row in contract_parameter_type_7 whose val equals this id blocks deletion; LIMIT 1
		// stops at the first match.
		String query = "SELECT cid FROM " + PARAMETER_TYPE_7_TABLE + " WHERE val=? LIMIT 1";
		try (PreparedStatement ps = con.prepareStatement( query ))
		{
			boolean isUsed = false;
			ps.setInt( 1, id );
			try (ResultSet rs = ps.executeQuery())
			{
				isUsed = rs.next();
			}
			if( isUsed )
				throw new BGRuntimeException( "Нельзя удалить данное значение, т.к. оно используется.", "list.value.deleteError.isUsed" );
		}
		// Reached only when no contract uses the value.
		return super.deleteImpl( id );
	}

	@Override
	public ContractParameterListItem getDirectoryItem( String title )
		throws SQLException
	{
		// With parameterTypeId 12, only a value with this title under parameter 12 matches. With
		// 0, a value with this title under any parameter can match.
		return parameterTypeId > 0 ? super.get( "title=? AND pid=?", title, parameterTypeId ) : super.get( "title=?", title );
	}

	public List<ContractParameterListItem> directoryItems()
		throws SQLException
	{
		// Returns only this parameter's values when parameterTypeId is above zero, otherwise every
		// value in the table, with no explicit order in either case.
		return parameterTypeId > 0 ? super.list( "pid=?", null, parameterTypeId ) : super.list( null, null );
	}

	public static final String TABLE = "contract_parameter_type_7_values";
	public static final String PARAMETER_TYPE_7_TABLE = "contract_parameter_type_7";
}
