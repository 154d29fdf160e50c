/*
 * Manages parameter groups stored in contract_parameter_group_name. Each group is loaded together
 * with its attributes through a ContractParameterGroupAttrDao on the same connection. Deletion
 * first refuses a group used by contracts or contract patterns, then removes the group row and its
 * links in contract_parameter_group.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.pattern.server.dao.ContractPatternDao;

public class ContractParameterGroupDao extends AbstractDirectoryIdDao<ContractParameterGroup>
{

	/**
	 * Uses this DAO's connection; getFromRS calls it to fill each group's attribute list.
	 */
	private ContractParameterGroupAttrDao attrDao;

	public ContractParameterGroupDao( Connection con )
	{
		super( con, TABLE, 0 );
		attrDao = new ContractParameterGroupAttrDao( con );
	}

	@Override
	protected ContractParameterGroup getFromRS( ResultSet rs )
		throws SQLException
	{
		int id = rs.getInt( "id" );
		// Runs one extra attribute query per group row, so listing n groups issues n more queries.
		// A group receives only attributes whose type maps to a nonzero code.
		return new ContractParameterGroup().setId( id ).setTitle( rs.getString( "title" ) ).setAttributeList( attrDao.list( id ) );
	}

	@Override
	protected void updateImpl( ContractParameterGroup contractParameterGroup )
		throws SQLException
	{
		Objects.requireNonNull( contractParameterGroup, "contractParameterGroup must be not null" );

		List<String> fields = Arrays.asList( "title" );
		try (PreparedStatement ps = prepareStatement( contractParameterGroup, fields ))
		{
			ps.setString( 1, contractParameterGroup.getTitle() );
			// 2 is the first placeholder after the single title field.
			executeUpdate( contractParameterGroup, 2, ps );
		}
	}

	@Override
	protected int deleteImpl( int id )
		throws SQLException
	{
		// Both checks run, and can throw, before any row is deleted.
		checkContractUsed( id );
		checkContractPatternUsed( id );

		int result = super.deleteImpl( id );

		// The links are removed only after the group row, so when a check fails both tables stay
		// unchanged.
		String query = "DELETE FROM contract_parameter_group WHERE gid=?";
		try (PreparedStatement ps = con.prepareStatement( query ))
		{
			ps.setInt( 1, id );
			ps.executeUpdate();
		}
		return result;
	}

	/**
	 * Проверяет используется ли группа в договорах <br>
	 * Группа параметров не должен использоваться в договорах.
	 *
	 * @param id группа договора
	 */
	private void checkContractUsed( int id )
		throws SQLException
	{
		// try-with-resources closes the ContractDao. A BGException caught here is logged and not
		// rethrown, so the deletion goes on.
		try (ContractDao contractDao = new ContractDao( con, 0 ))
		{
			boolean found = contractDao.getCountByParameterGroupId( id ) > 0;

			if( found )
				throw new BGRuntimeException( "Удаление невозможно, группа используется в договорах." );
		}
		catch( BGException ex )
		{
			logError( ex );
		}
	}

	/**
	 * Проверяет используется ли группа в шаблонах договоров <br>
	 * Группа параметров не должен использоваться в шаблонах договоров.
	 *
	 * @param id группа договора
	 */
	private void checkContractPatternUsed( int id )
		throws SQLException
	{
		// Any count above zero of contract patterns using this group stops the deletion.
		if( new ContractPatternDao( con ).getCountByParameterGroupId( id ) > 0 )
			throw new BGRuntimeException( "Удаление невозможно, группа используется в шаблонах договора." );
	}

	@Override
	public ContractParameterGroup getDirectoryItem( String title )
		throws SQLException
	{
		return super.get( "title=?", title );
	}

	public List<ContractParameterGroup> directoryItems()
		throws SQLException
	{
		// All groups, with no filter and no explicit order, each carrying its attributes.
		return super.list( null, null );
	}

	public static final String TABLE = "contract_parameter_group_name";
}
