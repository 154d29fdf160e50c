/*
 * Reads and writes the list items of one spec attribute in entity_spec_attr_list. The attribute id
 * given to the constructor scopes every lookup and listing and is written into each saved row, so
 * one instance serves a single attribute.
 */
package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrListItem;

public class EntitySpecAttrListItemDao extends AbstractDirectoryIdDao<EntitySpecAttrListItem> {

	private final int entitySpecAttrId;

	public EntitySpecAttrListItemDao(Connection con, int entitySpecAttrId) {
		super(con, "entity_spec_attr_list", 0);
		this.entitySpecAttrId = entitySpecAttrId;
	}

	@Override
	protected EntitySpecAttrListItem getFromRS(ResultSet rs) throws SQLException {
		return new EntitySpecAttrListItem(
			rs.getInt("id"),
			rs.getInt("entitySpecAttrId"),
			rs.getString("title")
		);
	}

	@Override
	protected void updateImpl(EntitySpecAttrListItem entitySpecAttrListItem) throws SQLException {
		List<String> fields = Arrays.asList("title", "entitySpecAttrId");
		try (PreparedStatement ps = prepareStatement(entitySpecAttrListItem, fields)) {
			int index = 1;

			ps.setString(index++, entitySpecAttrListItem.getTitle());
			// The DAO's own attribute id is bound here, not the item's, so a saved item always
			// belongs to this DAO's attribute.
			ps.setInt(index++, entitySpecAttrId);

			executeUpdate(entitySpecAttrListItem, index, ps);
		}
	}

	@Override
	public EntitySpecAttrListItem getDirectoryItem(String title) throws SQLException {
		// Titles are matched only within this attribute, so an item with the same title under
		// another attribute is not returned.
		return this.get("title=? AND entitySpecAttrId=?", new Object[]{title, entitySpecAttrId});
	}

	public List<EntitySpecAttrListItem> directoryItems() throws SQLException {
		return this.list("entitySpecAttrId=?", null, new Object[]{entitySpecAttrId});
	}
}
