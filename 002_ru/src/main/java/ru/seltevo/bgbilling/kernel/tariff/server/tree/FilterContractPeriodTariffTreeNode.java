/*
 * Tree node that matches when the request date falls inside a window counted from the contract's
 * start or end date. The constructor parses the JSON config once. executeImpl takes the date from
 * the request time and the contract period from the request, then picks a rule by the "mode" key.
 * It returns 1 on a match and 0 otherwise.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import java.time.LocalDate;
import java.util.Optional;

import org.json.JSONObject;

import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.worker.ThreadContext;

/**
 * Определяет принадлежности текущей даты к периоду действия договора
 *
 */
public class FilterContractPeriodTariffTreeNode
		extends
		TariffTreeNode<AbstractTariffRequest<ServiceCost>, TariffContext, TreeContext, ThreadContext>
{

	private JSONObject json;

	public FilterContractPeriodTariffTreeNode( int id, ParameterMap parameterMap )
	{
		super( id, parameterMap );
		// Any value not starting with "{" becomes an empty object. That leaves mode dayFrom with n
		// = -1, so the node always returns 0.
		String nodeConfig = parameterMap.get( "", "{}" );
		if( !nodeConfig.startsWith( "{" ) )
		{
			nodeConfig = "{}";
		}
		json = new JSONObject( nodeConfig );
	}

	@Override
	protected int executeImpl( Long treeNodeId, Long parentTreeNodeId, AbstractTariffRequest<ServiceCost> req,
							   TariffContext context, TreeContext treeContext, ThreadContext workerContext )
	{
		int result = 0;
		LocalDate date = req.getLocalTime();
		Period contractPeriod = req.getContractPeriod();

		if( getLogger().isTraceEnabled() )
		{
			getLogger().trace( "date={}; contractPeriod={}", date, contractPeriod );
		}
		// A missing date or contract period returns 0.
		if( date != null && contractPeriod != null )
		{
			// An unknown mode leaves the result at 0.
			switch( json.optString( "mode", "dayFrom" ) )
			{
				case "dayFrom":
				{
					int n = json.optInt( "dayFromValue", -1 );

					if( n > -1 )
					{
						// The bound is inclusive: with n = 5, dates up to and including the fifth
						// day after the start give 1.
						result = Optional.ofNullable( contractPeriod.getLocalDateFrom() )
								.filter( from -> !date.isAfter( from.plusDays( n ) ) )
								.map( from -> 1 )
								.orElse( 0 );
					}
					break;
				}
				case "afterDayFrom":
				{
					int n = json.optInt( "afterDayFromValue", -1 );

					if( n > -1 )
					{
						result = Optional.ofNullable( contractPeriod.getLocalDateFrom() )
								.filter( from -> date.isAfter( from.plusDays( n ) ) )
								.map( from -> 1 )
								.orElse( 0 );
					}
					break;
				}
				case "monthFrom":
				{
					int n = json.optInt( "monthFromValue", -1 );

					if( n > -1 )
					{
						// Whole months are counted from the first of the start month. With n = 2,
						// only dates before the first day of the second following month give 1.
						result = Optional.ofNullable( contractPeriod.getLocalDateFrom() )
								.filter( from -> date.isBefore( from.withDayOfMonth( 1 ).plusMonths( n ) ) )
								.map( from -> 1 )
								.orElse( 0 );
					}
					break;
				}
				case "afterMonth":
				{
					int n = json.optInt( "afterMonthFromValue", -1 );

					if( n > -1 )
					{
						result = Optional.ofNullable( contractPeriod.getLocalDateFrom() )
								.filter( from -> !date.isBefore( from.withDayOfMonth( 1 ).plusMonths( n ) ) )
								.map( from -> 1 )
								.orElse( 0 );
					}
					break;
				}
				case "beforeMonthTo":
				{
					int n = json.optInt( "beforeMonthToValue", -1 );

					// Here n must be at least 1. With n = 1 the window opens on the first of the
					// end month, and with n = 2 on the first of the month before. A null end date
					// gives 0.
					if( n > 0 )
					{
						result = Optional.ofNullable( contractPeriod.getLocalDateTo() )
								.filter( to -> !date.isBefore( to.withDayOfMonth( 1 ).minusMonths( n - 1 ) ) )
								.map( to -> 1 )
								.orElse( 0 );

					}
				}
			}
		}
		return result;
	}
}
