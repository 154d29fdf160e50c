/*
 * Maps number sequences to rows of counter_sequence through the generic id DAO. The base class
 * gets the table name, and this class supplies row reading and the field binding used when saving.
 * Mode and type are enums stored as their constant names, so reading turns them back with valueOf,
 * and listing by type filters on the same text.
 */
package ru.seltevo.bgbilling.kernel.sequence.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.sequence.common.bean.BGSequence;
import ru.seltevo.bgbilling.kernel.sequence.common.bean.enums.BGSequenceMode;
import ru.seltevo.bgbilling.kernel.sequence.common.bean.enums.BGSequenceType;
import ru.seltevo.common.TimeUtils;

/**
 * Последовательности (счётчики) номеров, таблица counter_sequence; режим и область хранятся
 * именами констант.
 */
public class BGSequenceDao
	extends AbstractIdDao<BGSequence>
{
	public BGSequenceDao( Connection con )
	{
		super( con, "counter_sequence" );
	}

	public List<BGSequence> list( BGSequenceType sequenceType )
		throws SQLException
	{
		// Filters on the type's constant name and sorts by title; this text must match what
		// updateImpl writes through name().
		return list( "sequence_type=?", "title", sequenceType.name() );
	}

	@Override
	protected BGSequence getFromRS( ResultSet rs )
		throws SQLException
	{
		// valueOf throws if the stored text matches no constant, so renaming an enum constant
		// breaks reading of rows already saved under the old name.
		return new BGSequence().setId( rs.getInt( "id" ) ).setTitle( rs.getString( "title" ) ).setCounter( rs.getLong( "counter" ) )
			.setSequenceMode( BGSequenceMode.valueOf( rs.getString( "sequence_mode" ) ) ).setResetDate( rs.getDate( "reset_date" ) )
			.setSequenceType( BGSequenceType.valueOf( rs.getString( "sequence_type" ) ) );
	}

	@Override
	protected void updateImpl( BGSequence sequence )
		throws SQLException
	{
		// The order of this list must match the order of the set calls below, since index counts
		// the placeholders prepared from it.
		List<String> fields = Arrays.asList( "title", "counter", "sequence_mode", "reset_date", "sequence_type" );
		try( PreparedStatement ps = prepareStatement( sequence, fields ) )
		{
			int index = 1;
			ps.setString( index++, sequence.getTitle() );
			ps.setLong( index++, sequence.getCounter() );
			ps.setString( index++, sequence.getSequenceMode().name() );
			ps.setDate( index++, TimeUtils.convertDateToSqlDate( sequence.getResetDate() ) );
			ps.setString( index++, sequence.getSequenceType().name() );
			// After the five fields index is 6, and it is handed to executeUpdate together with
			// the statement.
			executeUpdate( sequence, index, ps );
		}
	}
}
