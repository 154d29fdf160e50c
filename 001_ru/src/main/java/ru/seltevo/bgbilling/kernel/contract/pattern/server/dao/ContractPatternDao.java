/*
 * Maps contract patterns between the contract_pattern table and ContractPattern through the
 * generic id DAO, and adds lighter queries for lists and counts. Comma-separated columns are
 * turned into lists and sets on read and joined back with Utils.toString on write. The data column
 * holds an XML document that is parsed on read and serialized on write. contractParameterDataList
 * combines a pattern with contract parameter group attributes to mark which parameters its master
 * requires.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPattern;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter.ContractParameterGroupAttrDao;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.dto.ContractParameterData;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.dto.ContractPatternInfo;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.IdTitle;

/**
 * Шаблоны договоров (таблица contract_pattern). Списки в колонках - через запятую; data - XML
 * мастера подключений (модули, услуги, метки).
 */
public class ContractPatternDao
	extends AbstractIdDao<ContractPattern>
{
	public ContractPatternDao( Connection con )
	{
		super( con, "contract_pattern" );
	}

	@Override
	protected ContractPattern getFromRS( ResultSet rs )
		throws SQLException
	{
		// A blank or null data column yields a null document instead of a parse attempt.
		String data = rs.getString( "data" );
		// The row id fills both id and patternId, so the two always agree for patterns loaded
		// here.
		return new ContractPattern()
			.setId( rs.getInt( "id" ) )
			.setPatternId( rs.getInt( "id" ) )
			.setTitle( rs.getString( "title" ) )
			.setFc( rs.getInt( "fc" ) )
			.setStatus( rs.getInt( "status" ) )
			.setLimitMode( rs.getString( "limit_mode" ) )
			.setDaysToLive( rs.getInt( "days" ) )
			.setDomainId( rs.getInt( "domain_id" ) )
			.setParamsGroupId( rs.getInt( "pgid" ) )
			.setGroups( rs.getLong( "gr" ) )
			.setClosesumma( rs.getBigDecimal( "closesumma" ) )
			.setMode( rs.getInt( "mode" ) )
			.setNamePatternId( rs.getInt( "name_pattern_id" ) )
			.setHidden( rs.getBoolean( "hidden" ) )
			.setObjectString( rs.getString( "object_string" ) )
			.setPatternMode( rs.getString( "pattern_mode" ) )
			.setData( Utils.notBlankString( data ) ? XMLUtils.parseDocument( data ) : null )
			.setMasterHandlerClass( rs.getString( "master_handler_class" ) )
			.setMasterTariffMode( rs.getString( "master_tariff_mode" ) )
			.setTariffPlanList( new ArrayList<>( Utils.toList( rs.getString( "tariff_plans" ) ) ) )
			.setTariffGroupList( new ArrayList<>( Utils.toIntegerList( rs.getString( "tariff_groups" ) ) ) )
			.setMasterRequiredParameterIds( Utils.toIntegerSet( rs.getString( "master_required_params" ) ) )
			.setMasterOptionalParameterIds( Utils.toIntegerSet( rs.getString( "master_optional_params" ) ) )
			.setScriptList( new ArrayList<>( Utils.toIntegerList( rs.getString( "scripts" ) ) ) );
	}

	@Override
	protected void updateImpl( ContractPattern pattern )
		throws SQLException
	{
		// This column order must match the order of the setter calls below, because each value is
		// bound by a running index.
		List<String> fields = Arrays.asList( "title", "fc", "status", "limit_mode", "days", "domain_id", "pgid", "gr", "closesumma", "mode",
			"name_pattern_id", "hidden", "object_string", "pattern_mode", "data", "master_handler_class", "master_tariff_mode", "tariff_plans",
			"tariff_groups", "master_required_params", "master_optional_params", "scripts" );
		try( PreparedStatement ps = prepareStatement( pattern, fields ) )
		{
			int index = 1;
			ps.setString( index++, pattern.getTitle() );
			ps.setInt( index++, pattern.getFc() );
			ps.setInt( index++, pattern.getStatus() );
			ps.setString( index++, pattern.getLimitMode() );
			ps.setInt( index++, pattern.getDaysToLive() );
			ps.setInt( index++, pattern.getDomainId() );
			ps.setInt( index++, pattern.getParamsGroupId() );
			ps.setLong( index++, pattern.getGroups() );
			ps.setBigDecimal( index++, pattern.getClosesumma() );
			ps.setInt( index++, pattern.getMode() );
			ps.setInt( index++, pattern.getNamePatternId() );
			ps.setBoolean( index++, pattern.isHidden() );
			ps.setString( index++, pattern.getObjectString() );
			ps.setString( index++, pattern.getPatternMode() );
			try
			{
				// A null document is stored as SQL NULL. Serialization errors come as BGException
				// and are rethrown wrapped in SQLException to fit the method signature.
				ps.setString( index++, pattern.getData() != null ? XMLUtils.serializeToString( pattern.getData().getDocumentElement(), false ) : null );
			}
			catch( BGException ex )
			{
				throw new SQLException( ex );
			}
			ps.setString( index++, pattern.getMasterHandlerClass() );
			ps.setString( index++, pattern.getMasterTariffMode() );
			ps.setString( index++, Utils.toString( pattern.getTariffPlanList() ) );
			ps.setString( index++, Utils.toString( pattern.getTariffGroupList() ) );
			ps.setString( index++, Utils.toString( pattern.getMasterRequiredParameterIds() ) );
			ps.setString( index++, Utils.toString( pattern.getMasterOptionalParameterIds() ) );
			ps.setString( index++, Utils.toString( pattern.getScriptList() ) );
			// index now points one past the last column value.
			executeUpdate( pattern, index, ps );
		}
	}

	public ContractPattern getPattern( int id )
		throws SQLException
	{
		return get( id );
	}

	/**
	 * Видимые шаблоны; domainIds не пуст - только шаблоны этих доменов и шаблоны без домена.
	 */
	public List<ContractPatternInfo> getContractPatternList( Set<Integer> domainIds )
		throws SQLException
	{
		// Example: domainIds {3, 5} gives "hidden=0 AND domain_id IN (0, 3,5)". A null or empty
		// set leaves only hidden=0, which lists every visible pattern.
		String filter = "hidden=0" + (Utils.notEmptyCollection( domainIds )
			? " AND domain_id IN (0, " + domainIds.stream().map( String::valueOf ).collect( Collectors.joining( "," ) ) + ")" : "");
		List<ContractPatternInfo> result = new ArrayList<>();
		try( PreparedStatement ps = con.prepareStatement( "SELECT id, title, pattern_mode, title_pattern, master_step FROM " + tableName + " WHERE " + filter + " ORDER BY title" );
			ResultSet rs = ps.executeQuery() )
		{
			while( rs.next() )
			{
				// Null text columns become empty strings, and master_step is split from its comma
				// list.
				result.add( new ContractPatternInfo().setId( rs.getInt( 1 ) ).setTitle( rs.getString( 2 ) ).setPatternMode( Utils.maskNull( rs.getString( 3 ) ) )
					.setTitlePattern( Utils.maskNull( rs.getString( 4 ) ) ).setMasterStep( new ArrayList<>( Utils.toList( rs.getString( 5 ) ) ) ) );
			}
		}
		return result;
	}

	/**
	 * Параметры группы параметров шаблона (0 - все), обязательные - по настройке мастера шаблона.
	 */
	public List<ContractParameterData> contractParameterDataList( int patternId )
		throws SQLException
	{
		List<ContractParameterData> result = new ArrayList<>();
		// A missing pattern gives an empty list rather than an error.
		ContractPattern pattern = get( patternId );
		if( pattern == null )
		{
			return result;
		}
		ContractParameterGroupAttrDao attrDao = new ContractParameterGroupAttrDao( con );
		// A params group id of 0 or less means all directory attributes; otherwise only the
		// attributes of that group are used.
		List<ContractParameterGroupAttr> attrs = pattern.getParamsGroupId() > 0 ? attrDao.list( pattern.getParamsGroupId() ) : attrDao.directoryItems();
		for( ContractParameterGroupAttr attr : attrs )
		{
			// A parameter is marked required only when its id is in the pattern's master required
			// set. Optional ids do not affect the result.
			result.add( new ContractParameterData().setId( attr.getId() ).setTitle( attr.getTitle() ).setType( attr.getType() )
				.setRequired( pattern.getMasterRequiredParameterIds().contains( attr.getId() ) ) );
		}
		return result;
	}

	public List<IdTitle> contractPatternTitles( boolean showHidden )
		throws SQLException
	{
		List<IdTitle> result = new ArrayList<>();
		// Hidden patterns are left out unless showHidden is set.
		try( PreparedStatement ps = con.prepareStatement( "SELECT id, title FROM " + tableName + (showHidden ? "" : " WHERE hidden=0") + " ORDER BY title" );
			ResultSet rs = ps.executeQuery() )
		{
			while( rs.next() )
			{
				result.add( new IdTitle( rs.getInt( 1 ), rs.getString( 2 ) ) );
			}
		}
		return result;
	}

	public int getCountByParameterGroupId( int parameterGroupId )
		throws SQLException
	{
		// Runs the full grouping query on every call. A group with no patterns gives 0.
		return getPatternParameterGroupCountMap().getOrDefault( parameterGroupId, 0 );
	}

	/**
	 * Количество шаблонов по группам параметров.
	 */
	public Map<Integer, Integer> getPatternParameterGroupCountMap()
		throws SQLException
	{
		Map<Integer, Integer> result = new HashMap<>();
		// Counts include hidden patterns, since this query has no hidden filter. Patterns without
		// a group are counted under their stored pgid, for example 0.
		try( PreparedStatement ps = con.prepareStatement( "SELECT pgid, COUNT(*) FROM " + tableName + " GROUP BY pgid" );
			ResultSet rs = ps.executeQuery() )
		{
			while( rs.next() )
			{
				result.put( rs.getInt( 1 ), rs.getInt( 2 ) );
			}
		}
		return result;
	}
}
