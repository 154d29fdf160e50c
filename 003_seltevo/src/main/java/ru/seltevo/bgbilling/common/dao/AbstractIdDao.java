/*
 * Extends the generic DAO for tables with an auto-increment id column, adding id-based get and
 * delete, read-before-write helpers and builders for INSERT or UPDATE statements. The rule
 * throughout is that a positive id means an existing row (UPDATE ... WHERE id=?), while an id of
 * zero or less means a new row (INSERT, then the generated key is written back into the bean). A
 * subclass builds the SQL with sqlQuery or prepareStatement and binds its field values from index
 * 1. It then calls executeUpdate with the next free index, so the id is bound last.
 */
package ru.seltevo.bgbilling.common.dao;

import jakarta.annotation.Nonnull;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.Idable;

/**
 * Реализация DAO интерфейса для работы с таблицами,
 * имеющими автоинкрементное поле id.
 * 
 */
public abstract class AbstractIdDao<B extends Id> extends AbstractDao<B>
{
	/**
	 * The module id defaults to 0 here.
	 */
	public AbstractIdDao(Connection con, String tableName)
    {
    	super( con, tableName, 0 );
    }

    public AbstractIdDao(Connection con, String tableName, int moduleID)
    {
    	super( con, tableName, moduleID );
    }

	public AbstractIdDao(Connection con, String tableName, int moduleID, Date month)
	{
		super( con, tableName, moduleID, month );
	}

    public B get( int id )
    	throws SQLException
    {
    	return getImpl(id );
    }

	/**
	 * Wraps get so that a missing row gives an empty Optional, while any exception, SQLException
	 * included, is rethrown unchecked as BGRuntimeException.
	 */
	public Optional<B> opt( int id ) {
		try {
			return Optional.ofNullable(get( id ));
		}
		catch( Exception ex ) {
			throw new BGRuntimeException( ex );
		}
	}

    public int delete( int id )
    	throws SQLException
    {
    	return deleteImpl( id );
    }

    /**
     * Метод обновления записи
     * @param b запись для обновления
     * @return запись до обновления (или null, если новая запись)
     * @throws SQLException
     */
    public B getAndUpdate( B b ) throws SQLException
    {
    	B old;

    	// Only a positive id can name an existing row, so for a new record nothing is read, null
    	// is returned and update takes the insert path.
    	if( b.getId() > 0 ) {
    		old = get( b.getId() );
    	} else {
    		old = null;
    	}

    	update( b );

    	return old;
    }

    /**
     * Метод для удаления записи
     * @param id идентификатор записи для удаления
     * @return запись до удаления
     * @throws SQLException
     */
    public B getAndDelete( int id ) throws SQLException
    {
    	// The row is read first because after delete it is gone, and delete runs whatever get
    	// returned.
    	final B old = get(id);
    	delete(id);
    	return old;
    }

	/**
	 * lastField is the 1-based index after the last bound field. With fields a and b bound at 1
	 * and 2, lastField is 3: for id 7, the id is bound at 3 for WHERE id=? and 4 is returned. For
	 * id 0 nothing is bound, the insert runs, the generated key is stored into id and 3 is
	 * returned.
	 */
	protected int executeUpdate( Id id, int lastField, PreparedStatement ps ) throws SQLException
	{
		final boolean update = id.getId() > 0;
		if( update ) {
			ps.setInt(lastField++, id.getId());
		}

		ps.executeUpdate();

		if( ! update ) {
			id.setId( ServerUtils.lastInsertId( ps ) );
		}
		return lastField;
	}

	protected String sqlCommandAndTable( boolean update ) {
		return sqlCommand( update ) + tableName;
	}

	protected String sqlCommand( boolean update) {
		return update ? "UPDATE " : "INSERT INTO ";
	}

	protected String sqlWhereId( boolean forUpdate ) {
		return forUpdate ? " WHERE id=?" : "";
	}

	/**
	 * Example: [name, sum] gives " SET name=?, sum=?".
	 */
	protected String sqlUpdateSet( List<String> fields ) {
		return " SET " + fields.stream().map( a -> a + "=?" ).collect( Collectors.joining( ", " ) );
	}

	/**
	 * Example: [name, sum] gives " ( name, sum ) VALUES ( ?, ? )", with one placeholder per field.
	 */
	protected String sqlInsertValues( List<String> fields ) {
		return " ( " + fields.stream().collect( Collectors.joining( ", " ) )
				+ " ) VALUES ( " + fields.stream().map( a -> "?" ).collect( Collectors.joining( ", " ) )
				+ " )";
	}

	protected PreparedStatement prepareStatement( Idable id, List<String> fields ) throws SQLException {
		// Generated keys are requested for every statement so that executeUpdate can read the new
		// id after an insert.
		return con.prepareStatement( sqlQuery( id, fields ), Statement.RETURN_GENERATED_KEYS );
	}

	protected String sqlQuery(@Nonnull Idable id, List<String> fields) {
		Objects.requireNonNull(id, "id must not be null");
		Objects.requireNonNull(fields, "fields must not be null");
		final boolean update = id.getId() > 0;
		// Example for table t: id 5 with [a] gives "UPDATE t SET a=? WHERE id=?", and id 0 gives
		// "INSERT INTO t ( a ) VALUES ( ? )".
		return sqlCommandAndTable( update ) + (update ? sqlUpdateSet( fields ) : sqlInsertValues( fields ))
				+ sqlWhereId( update );
	}
}
