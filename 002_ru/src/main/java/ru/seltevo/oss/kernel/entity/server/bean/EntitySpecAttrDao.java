/*
 * Stores entity spec attributes in the entity_spec_attr table, along with their ordered links to
 * entity specs in entity_spec_attr_link. Single rows go through the base directory DAO: getFromRS
 * maps a row, and updateImpl chooses insert or update by id. listByEntitySpec reads a spec's
 * attributes in link order. The package-level update(EntitySpec) rewrites those links, and
 * EntitySpecDao calls it after saving a spec.
 */
package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.oss.kernel.entity.common.bean.AbstractSpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttr;

public class EntitySpecAttrDao
	extends AbstractDirectoryIdDao<EntitySpecAttr>
{
	public EntitySpecAttrDao( Connection con )
	{
		super( con, "entity_spec_attr", 0 );
	}

	@Override
	protected EntitySpecAttr getFromRS(ResultSet rs) throws SQLException {
		return new EntitySpecAttr()
				.setId( rs.getInt( "id" ) )
				.setTitle( rs.getString( "title" ) )
				.setType( rs.getInt( "type" ) )
				.setComment( rs.getString( "comment" ) );
	}

	@Override
	protected void updateImpl(EntitySpecAttr entitySpecAttr) throws SQLException {
		Objects.requireNonNull( entitySpecAttr, "entitySpecAttr must be not null" );

		// A positive id means the row already exists. A zero or negative id leads to an insert,
		// and the generated key is written back into the bean.
		final boolean update = entitySpecAttr.getId() > 0;

		// the type is set only on insert; an update changes title and comment
		final String query = update
			? "UPDATE " + tableName + " SET title=?, comment=? WHERE id=?"
		    : "INSERT INTO " + tableName + " (title, comment, type) VALUES (?, ?, ?)";

		try( PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
		{
			int index = 1;

			ps.setString( index++, entitySpecAttr.getTitle() );
			ps.setString( index++, entitySpecAttr.getComment() );
			// The third placeholder differs by branch: it holds the row id for the WHERE of an
			// update, or the type column for an insert.
			ps.setInt( index++, update ? entitySpecAttr.getId() : entitySpecAttr.getType() );
			ps.executeUpdate();

			if( !update )
				entitySpecAttr.setId( ServerUtils.lastInsertId( ps ) );
		}
	}

	public List<EntitySpecAttr> directoryItems() throws SQLException {
		return super.list( null, null, new Object[]{} );
	}

	/**
	 * Groups all attributes by type, so types 1, 1, 3 give {1:[a,b], 3:[c]}. A type with no
	 * attributes gets no key in the map.
	 */
	public Map<Integer, List<EntitySpecAttr>> map() throws SQLException {
		List<EntitySpecAttr> specList = directoryItems();
		Map<Integer, List<EntitySpecAttr>> result = new HashMap<>();
		for (EntitySpecAttr sa : specList) {
			List<EntitySpecAttr> list = result.get(sa.getType());
			if (list == null) {
				result.put(sa.getType(), list = new ArrayList<>());
			}
			list.add(sa);
		}
		return result;
	}

	public List<EntitySpecAttr> listByType( int type ) throws SQLException {
		return super.list( "type=?", null, new Object[]{ type } );
	}

	public List<EntitySpecAttr> listByEntitySpec( int id ) throws SQLException {
		// Rows come back ordered by the link's pos column, so the result keeps the order in which
		// the spec's attributes were saved.
		final String query = "SELECT attr.* FROM entity_spec_attr_link as link " +
			" LEFT JOIN " +tableName+ " as attr ON link.entitySpecAttrId=attr.id " +
			"WHERE link.entitySpecId=? ORDER BY link.pos";

		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			ps.setInt( 1, id );

			try( ResultSet rs = ps.executeQuery() )
			{
				return getListFromRS( rs );
			}
		}
	}

	/**
	 * Replaces all links of the spec. Existing links are deleted, then each attribute in the list
	 * is inserted with pos counting from 0, so ids [5, 9] give (5, pos 0) and (9, pos 1). A null
	 * or empty list leaves the spec with no links. The spec id must already be set before this is
	 * called.
	 */
	void update( EntitySpec s ) throws SQLException {
		String query = "DELETE FROM entity_spec_attr_link WHERE entitySpecId=?";
		try( PreparedStatement ps = con.prepareStatement( query ) ) {
			ps.setInt( 1, s.getId() );
			ps.executeUpdate();
		}

		query = "INSERT INTO entity_spec_attr_link SET entitySpecId=?, entitySpecAttrId=?, pos=?";
		try( PreparedStatement ps = con.prepareStatement( query ) ) {
			if ( s.getAttributeList() != null ) {
				int pos = 0;
				for( AbstractSpecAttr a : s.getAttributeList() ) {
					ps.setInt( 1, s.getId() );
					ps.setInt( 2, a.getId() );
					ps.setInt( 3, pos++ );
					ps.addBatch();
				}
			}
			ps.executeBatch();
		}
	}

	@Override
	public EntitySpecAttr getDirectoryItem(String title) throws SQLException {
		return super.get( "title=?", new Object[]{title} );
	}
}
