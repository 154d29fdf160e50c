/*
 * Stores entity specs in the entity_spec table together with their attribute links. Link reads and
 * writes are handed to an EntitySpecAttrDao on the same connection. Reading a spec also loads its
 * ordered attribute list, and saving a spec writes the spec row first and then rewrites its links.
 */
package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;

public class EntitySpecDao
	extends AbstractDirectoryIdDao<EntitySpec>
{
	/**
	 * Built on this DAO's connection, so link queries run on the same connection as the spec
	 * queries.
	 */
	private EntitySpecAttrDao esam;

	public EntitySpecDao( Connection con )
	{
		super( con, "entity_spec", 0 );
		esam = new EntitySpecAttrDao(con);
	}

	@Override
	protected EntitySpec getFromRS(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		// Each mapped row issues one more query for its attributes, so listing n specs runs n
		// extra queries.
		EntitySpec result = new EntitySpec()
				.setId( id )
				.setTitle( rs.getString( "title" ) )
				.setEntitySpecTypeId( rs.getInt( "entitySpecTypeId" ) )
				.setComment( rs.getString( "comment" ) )
				.setHidden( rs.getBoolean("hidden") )
				.setEntityTitleMacros(rs.getString("entityTitleMacros"))
				.setAttributeList(esam.listByEntitySpec(id));
		return result;
	}

	@Override
	protected void updateImpl(EntitySpec entitySpec ) throws SQLException {
		final boolean update = entitySpec.getId() > 0;

		final String query = update
			? "UPDATE " + tableName + " SET title=?, entitySpecTypeId=?, entityTitleMacros=?, comment=?, hidden=? WHERE id=?"
		    : "INSERT INTO " + tableName + " (title, entitySpecTypeId, entityTitleMacros, comment, hidden) VALUES (?, ?, ?, ?, ?)";

		try( PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
		{
			int index = 1;

			ps.setString( index++, entitySpec.getTitle() );
			ps.setInt( index++, entitySpec.getEntitySpecTypeId() );
			ps.setString( index++, entitySpec.getEntityTitleMacros() );
			ps.setString( index++, entitySpec.getComment() );
			ps.setBoolean( index++, entitySpec.isHidden() );
			if( update )
				ps.setInt( index++, entitySpec.getId() );

			ps.executeUpdate();

			// The generated id must be on the bean before the links are rewritten, because the
			// link rows use it. For example, a new spec that gets id 12 has its links written with
			// entitySpecId 12. Links are rewritten for updates as well as inserts.
			if( !update )
				entitySpec.setId( ServerUtils.lastInsertId( ps ) );

			// rewrite the attribute links of the spec
			esam.update(entitySpec);
		}
	}

	@Override
	protected int deleteImpl(int id) throws SQLException {
		int result = super.deleteImpl(id);
		return result;
	}

	public List<EntitySpec> directoryItems() throws SQLException {
		return super.list( null, null, new Object[]{} );
	}

	@Override
	public EntitySpec getDirectoryItem(String title) throws SQLException {
		return super.get( "title=?", new Object[]{title} );
	}
}
