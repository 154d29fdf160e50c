/*
 * Keeps a module's IP resource categories. getFromRS and updateImpl map categories to and from
 * rows, and tree links them by parentId under an empty IpCategory. hasChildren lets callers look
 * for nested categories before delete, which removes the row without any check of its own.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import ru.seltevo.bgbilling.common.dao.AbstractDao;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TreeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpCategory;

/**
 * Категории IP-ресурсов модуля.
 */
public class IpCategoryDao
	extends AbstractDao<IpCategory>
{
	public IpCategoryDao( Connection con, int moduleId )
	{
		super( con, "inv_ip_category", moduleId );
	}

	@Override
	protected IpCategory getFromRS( ResultSet rs )
		throws SQLException
	{
		return new IpCategory( rs.getInt( "id" ), rs.getString( "title" ) )
			.setParentId( rs.getInt( "parentId" ) )
			.setComment( rs.getString( "comment" ) );
	}

	@Override
	protected void updateImpl( IpCategory category )
		throws SQLException
	{
		// An id above 0 marks a stored category to update; 0 or less inserts a new row.
		boolean update = category.getId() > 0;
		String query = update
			? "UPDATE " + tableName + " SET parentId=?, title=?, comment=? WHERE id=?"
			: "INSERT INTO " + tableName + " (parentId, title, comment) VALUES (?,?,?)";
		try( PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
		{
			ps.setInt( 1, category.getParentId() );
			ps.setString( 2, category.getTitle() );
			ps.setString( 3, Utils.maskNull( category.getComment() ) );
			// Only the UPDATE form has a fourth placeholder, so the id is bound only in that case.
			if( update )
				ps.setInt( 4, category.getId() );
			ps.executeUpdate();
			// After an insert the generated key is written back, so the caller sees the new id.
			if( !update )
				category.setId( ServerUtils.lastInsertId( ps ) );
		}
	}

	/**
	 * Дерево категорий по названию: корень (код 0) с категориями верхнего уровня.
	 */
	public IpCategory tree()
		throws SQLException
	{
		return TreeUtils.tree( list( null, "title" ), new IpCategory() );
	}

	public boolean hasChildren( int id )
		throws SQLException
	{
		// A non-null match means at least one category has this id as its parent.
		return get( "parentId=?", id ) != null;
	}

	public void delete( int id )
		throws SQLException
	{
		deleteImpl( id );
	}
}
