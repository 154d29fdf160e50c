/*
 * Stores tariff option groups keyed by a string id: rows are read into groups, listed, fetched and
 * deleted by id, and saved with one upsert statement.
 */
package ru.seltevo.bgbilling.kernel.directory.api.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import ru.seltevo.bgbilling.common.dao.AbstractDao;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.TariffOptionGroup;
import ru.seltevo.common.Utils;

/**
 * Группы тарифных опций (таблица tariff_option_group); код группы - строка, новой группе
 * присваивается UUID.
 */
public class TariffOptionGroupDao
	extends AbstractDao<TariffOptionGroup>
{
	public TariffOptionGroupDao( Connection con )
	{
		super( con, "tariff_option_group" );
	}

	@Override
	protected TariffOptionGroup getFromRS( ResultSet rs )
		throws SQLException
	{
		return new TariffOptionGroup().setId( rs.getString( "id" ) ).setTitle( rs.getString( "title" ) ).setDescription( rs.getString( "description" ) );
	}

	/**
	 * Группы по названию.
	 */
	@Override
	public List<TariffOptionGroup> list()
		throws SQLException
	{
		return list( null, "title" );
	}

	public TariffOptionGroup get( String id )
		throws SQLException
	{
		return get( "id=?", id );
	}

	@Override
	protected void updateImpl( TariffOptionGroup group )
		throws SQLException
	{
		// A null or blank id marks a new group; the generated UUID is written into the passed
		// object, so the caller sees the key that was stored.
		if( Utils.isBlankString( group.getId() ) )
		{
			group.setId( UUID.randomUUID().toString() );
		}
		// With MySQL's ON DUPLICATE KEY UPDATE an existing id only has its title and description
		// rewritten and a new id inserts a row, so one statement serves both cases.
		try( PreparedStatement ps = con.prepareStatement( "INSERT INTO " + tableName + " (id, title, description) VALUES (?, ?, ?)"
			+ " ON DUPLICATE KEY UPDATE title=VALUES(title), description=VALUES(description)" ) )
		{
			ps.setString( 1, group.getId() );
			ps.setString( 2, group.getTitle() );
			ps.setString( 3, group.getDescription() );
			ps.executeUpdate();
		}
	}

	public void delete( String id )
		throws SQLException
	{
		delete( "id=?", id );
	}
}
