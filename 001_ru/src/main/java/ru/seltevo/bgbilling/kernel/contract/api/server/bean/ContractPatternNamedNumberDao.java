/*
 * Stores named numbers, where each named scale (title) holds entries numbered by idx, on top of
 * the generic id-based DAO. getFromRS maps rows, updateImpl writes them, and
 * getNextNamedNumberIndex computes the idx that the next entry of a scale should take.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPatternNamedNumber;

/**
 * Именованные номера (пользовательские шкалы номеров договоров), таблица
 * contract_pattern_named_number: у шкалы (title) номера идут по индексу idx.
 */
public class ContractPatternNamedNumberDao
	extends AbstractIdDao<ContractPatternNamedNumber>
{
	public ContractPatternNamedNumberDao( Connection con )
	{
		super( con, "contract_pattern_named_number" );
	}

	@Override
	public List<ContractPatternNamedNumber> list()
		throws SQLException
	{
		// No filter; sorted by scale title, then by idx within each scale.
		return list( null, "title, idx" );
	}

	@Override
	protected ContractPatternNamedNumber getFromRS( ResultSet rs )
		throws SQLException
	{
		return new ContractPatternNamedNumber( rs.getString( "title" ), rs.getString( "comment" ), rs.getInt( "idx" ), rs.getInt( "count_number" ) )
			.setId( rs.getInt( "id" ) );
	}

	@Override
	protected void updateImpl( ContractPatternNamedNumber number )
		throws SQLException
	{
		// Values below must be bound in the same order as this column list.
		try( PreparedStatement ps = prepareStatement( number, Arrays.asList( "title", "comment", "idx", "count_number" ) ) )
		{
			int index = 1;
			ps.setString( index++, number.getTitle() );
			ps.setString( index++, number.getComment() );
			ps.setInt( index++, number.getIndex() );
			ps.setInt( index++, number.getCountNumber() );
			// index now points past the four column values and is handed on as the next free
			// parameter position.
			executeUpdate( number, index, ps );
		}
	}

	/**
	 * Следующий индекс шкалы title (1 - у шкалы ещё нет номеров).
	 */
	public int getNextNamedNumberIndex( String title )
		throws SQLException
	{
		// Example: a scale with idx 1, 2 and 5 gives 6; a title with no rows makes MAX null, which
		// IFNULL turns into 0, so the result is 1.
		try( PreparedStatement ps = con.prepareStatement( "SELECT IFNULL(MAX(idx), 0) + 1 FROM " + tableName + " WHERE title=?" ) )
		{
			ps.setString( 1, title );
			try( ResultSet rs = ps.executeQuery() )
			{
				return rs.next() ? rs.getInt( 1 ) : 1;
			}
		}
	}
}
