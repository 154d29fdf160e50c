/*
 * Read-only access to contract parameter definitions in contract_parameters_pref. Rows are listed
 * for one type or for all types, sorted by sort and then title, and the flags bit mask is split
 * into four booleans. Writing through updateImpl always throws.
 */
package ru.seltevo.bgbilling.kernel.contract.param.server.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPref;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPrefType;

/**
 * Параметры договоров (таблица contract_parameters_pref): флаги 0x1 - история, 0x2 - изменение
 * абонентом, 0x4 - чтение абонентом, 0x8 - всегда видим.
 */
public class ContractParameterPrefDao
	extends AbstractIdDao<ContractParameterPref>
{
	public ContractParameterPrefDao( Connection con )
	{
		super( con, "contract_parameters_pref" );
	}

	/**
	 * @param type тип параметров, null - все
	 */
	public List<ContractParameterPref> getContractParameterPrefList( ContractParameterPrefType type )
		throws SQLException
	{
		return type == null ? list( null, "sort, title" ) : list( "pt=?", "sort, title", type.getId() );
	}

	@Override
	protected ContractParameterPref getFromRS( ResultSet rs )
		throws SQLException
	{
		int flags = rs.getInt( "flags" );
		// Each flag is tested by its own bit. For example, flags 5 (0x1 | 0x4) gives history and
		// read true, and write and alwaysVisible false. pt is resolved through
		// ContractParameterPrefType.getType.
		return new ContractParameterPref().setId( rs.getInt( "id" ) ).setTitle( rs.getString( "title" ) )
			.setType( ContractParameterPrefType.getType( rs.getInt( "pt" ) ) ).setHistory( (flags & 0x1) > 0 )
			.setWrite( (flags & 0x2) > 0 ).setRead( (flags & 0x4) > 0 ).setAlwaysVisible( (flags & 0x8) > 0 );
	}

	@Override
	protected void updateImpl( ContractParameterPref pref )
		throws SQLException
	{
		throw new UnsupportedOperationException( "parameters are edited in the contract directories" );
	}
}
