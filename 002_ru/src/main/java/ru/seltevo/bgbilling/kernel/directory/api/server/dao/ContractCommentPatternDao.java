/*
 * Reads and writes contract comment patterns in the contract_comment_patterns table, each row
 * mapped to an id, a title and a pattern text.
 */
package ru.seltevo.bgbilling.kernel.directory.api.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.ContractCommentPattern;

/**
 * Шаблоны комментария договора (таблица contract_comment_patterns).
 */
public class ContractCommentPatternDao
	extends AbstractIdDao<ContractCommentPattern>
{
	public ContractCommentPatternDao( Connection con )
	{
		super( con, "contract_comment_patterns" );
	}

	@Override
	protected ContractCommentPattern getFromRS( ResultSet rs )
		throws SQLException
	{
		// Columns are read by name, so the query's select list must contain id, title and pattern.
		return new ContractCommentPattern().setId( rs.getInt( "id" ) ).setTitle( rs.getString( "title" ) ).setPattern( rs.getString( "pattern" ) );
	}

	@Override
	protected void updateImpl( ContractCommentPattern pattern )
		throws SQLException
	{
		// Title and pattern are bound as parameters 1 and 2, in the same order as the column list,
		// and executeUpdate receives index 3, the next free position.
		try( PreparedStatement ps = prepareStatement( pattern, Arrays.asList( "title", "pattern" ) ) )
		{
			int index = 1;
			ps.setString( index++, pattern.getTitle() );
			ps.setString( index++, pattern.getPattern() );
			executeUpdate( pattern, index, ps );
		}
	}

	/**
	 * Шаблоны по названию.
	 */
	public List<ContractCommentPattern> getContractCommentPatternList()
		throws SQLException
	{
		return list( null, "title" );
	}
}
