/*
 * Maps contract removal rules to and from the contract_remove_rule table. getFromRS turns the
 * timestamps into LocalDate values and the label and status strings into integer lists through
 * Utils. It stores the rule type and the by-time type as enum ordinals. updateImpl writes the same
 * columns back, in the order of its field list, and converts the values the opposite way.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractRemoveRule;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractRemoveRule.RemoveRuleType;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractRemoveRule.TypeRuleRemoveByTime;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class ContractRemoveRuleDao
	extends AbstractIdDao<ContractRemoveRule>
{
	public ContractRemoveRuleDao( Connection con )
	{
		super( con, TABLE_NAME, 0 );
	}

	/**
	 * Only delegates to the parent list with the same filter, order and arguments.
	 */
	@Override public List<ContractRemoveRule> list( String filter, String orderBy, Object... args )
		throws SQLException
	{
		return super.list( filter, orderBy, args );
	}

	@Override protected ContractRemoveRule getFromRS( ResultSet rs )
		throws SQLException
	{
		ContractRemoveRule rule = new ContractRemoveRule();
		rule.setId( rs.getInt( "id" ) );
		rule.setTitle( rs.getString( "title" ) );
		rule.setComment( rs.getString( "comment" ) );
		rule.setDateFrom( TimeUtils.convertDateToLocalDate( TimeUtils.convertTimestampToDate( rs.getTimestamp( "date_from" ) ) ) );
		rule.setDateTo( TimeUtils.convertDateToLocalDate( TimeUtils.convertTimestampToDate( rs.getTimestamp( "date_to" ) ) ) );
		rule.setLabels( Utils.toIntegerList( rs.getString( "labels" ) ) );
		rule.setStatuses( Utils.toIntegerList( rs.getString( "statuses" ) ) );

		// rule_type holds the ordinal that updateImpl writes, so reordering the RemoveRuleType
		// constants changes the meaning of stored rows.
		RemoveRuleType removeRuleType = RemoveRuleType.getType( rs.getInt( "rule_type" ) );
		rule.setRemoveRuleType( removeRuleType );

		// TIME rules always get MONTH. BALANCE rules read the by-time type and the balance from
		// their columns. Any other type, or a null from getType, leaves both unset.
		if( removeRuleType != null && removeRuleType.equals( RemoveRuleType.TIME ) )
		{
			rule.setTypeRuleRemoveByTime( TypeRuleRemoveByTime.MONTH );
		}
		else if( removeRuleType != null && removeRuleType.equals( RemoveRuleType.BALANCE ) )
		{
			rule.setTypeRuleRemoveByTime( TypeRuleRemoveByTime.getTypeRule( rs.getInt( "type_remove_by_time" ) ) );
			rule.setBalance( rs.getBigDecimal( "balance" ) );
		}

		rule.setTimeCount( rs.getInt( "time_count" ) );
		return rule;
	}

	@Override
	protected void updateImpl( ContractRemoveRule removeRule )
		throws SQLException
	{
		// Checked before any SQL runs, so a rule without a type writes nothing.
		if( removeRule.getRemoveRuleType() == null )
			throw new BGRuntimeException( "Не указан тип правила удаления!" );

		// The order must match the setX calls below, which bind placeholders 1 through 10 in this
		// sequence.
		List<String> fields = Arrays.asList(
			"title",
			"comment",
			"date_from",
			"date_to",
			"labels",
			"statuses",
			"rule_type",
			"type_remove_by_time",
			"time_count",
			"balance"
		);

		try( PreparedStatement ps = prepareStatement( removeRule, fields ) )
		{
			int i = 1;
			ps.setString( i++, removeRule.getTitle() );
			ps.setString( i++, removeRule.getComment() );
			ps.setTimestamp( i++, TimeUtils.convertLocalDateToTimestamp( removeRule.getDateFrom() ) );
			ps.setTimestamp( i++, TimeUtils.convertLocalDateToTimestamp( removeRule.getDateTo() ) );
			ps.setString( i++, Utils.toString( removeRule.getLabels() ) );
			ps.setString( i++, Utils.toString( removeRule.getStatuses() ) );
			ps.setInt( i++, removeRule.getRemoveRuleType().ordinal() );
			// Only BALANCE rules save their own by-time type; every other type stores the MONTH
			// ordinal.
			ps.setInt( i++, ( removeRule.getRemoveRuleType().equals( RemoveRuleType.BALANCE ) ) ? removeRule.getTypeRuleRemoveByTime().ordinal() : TypeRuleRemoveByTime.MONTH.ordinal() );
			ps.setInt( i++, removeRule.getTimeCount() );
			// The balance is written for every rule type, though getFromRS reads it back only for
			// BALANCE rules.
			ps.setBigDecimal( i++, removeRule.getBalance() );

			// i is 11 here, the first placeholder after the ten fields.
			executeUpdate( removeRule, i, ps );
		}
	}

	private static final String TABLE_NAME = "contract_remove_rule";
}
