/*
 * Reads and writes rows of the domain table and assembles them into a parent/child tree. Saving
 * inserts or updates depending on the id. Moving re-parents a set of domains after checking the
 * tree for cycles. Deleting is refused while a domain still has child domains or contracts.
 */
package ru.seltevo.oss.kernel.directories.domain.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TreeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.directories.domain.common.bean.Domain;

public class DomainDao extends AbstractDirectoryIdDao<Domain> {

  public DomainDao(Connection con) {
    super(con, "domain", 0);
  }

  @Override
  protected Domain getFromRS(ResultSet rs) throws SQLException {
    Domain result = new Domain()
        .setId(rs.getInt("id"))
        .setParentId(rs.getInt("parentId"))
        .setTitle(rs.getString("title"))
        .setComment(rs.getString("comment"));
    return result;
  }

  @Override
  protected void updateImpl(Domain domain) throws SQLException {
    // A blank title is rejected before any SQL runs.
    if (Utils.isBlankString(domain.getTitle())) {
      throw new BGRuntimeException();
    }

    // An id of 0 or less means a new row is inserted.
    boolean update = domain.getId() > 0;
    final String query = update ?
        "UPDATE " + tableName + " SET parentId=?, title=?, comment=? WHERE id=?" :
        "INSERT INTO " + tableName + " (parentId, title, comment) VALUES (?,?,?)";
    // Generated keys are requested so an insert can read back its new id; the positional indexes
    // follow the column order of whichever query was chosen, with id last for an update.
    try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
      int index = 0;
      ps.setInt(index + 1, domain.getParentId());
      ps.setString(index + 2, domain.getTitle());
      ps.setString(index + 3, domain.getComment());
      if (update) {
        ps.setInt(index + 4, domain.getId());
      }
      ps.executeUpdate();

      if (!update) {
        // The generated id is written back into the caller's object.
        domain.setId(ServerUtils.lastInsertId(ps));
      }
    }
  }

  @Override
  public Domain getDirectoryItem(String title) throws SQLException {
    return get("title=?", new Object[]{title});
  }

  public List<Domain> directoryItems() throws SQLException {
    return list(null, "title", new Object[0]);
  }

  public Domain tree() throws Exception {
    Domain root = new Domain();
    List<Domain> list = list(null, "title", new Object[0]);
    // A fresh empty Domain serves as the root that the flat list is hung under.
    return TreeUtils.tree(list, root);
  }

  public void move(int newParentId, Set<Integer> children) throws Exception {
    // A new parent of 0 is accepted; negative ids and null or empty sets are not.
    if (newParentId < 0 || children == null || children.size() == 0) {
      throw new BGIllegalArgumentException();
    }

    Domain root = tree();
    // Rejects the move if the target parent lies inside the subtree of any moved domain, the
    // domain itself included, since find matches the start node first. Example: with 3 under 1,
    // move(3, {1}) finds 3 under 1 and fails.
    for (Integer id : children) {
      Domain child = find(root, id);
      if (find(child, newParentId) != null) {
        throw new BGMessageException("Невозможно переместить домен в дочерний домен.");
      }
    }

    try {
      // The ids are joined into the IN list text; only the new parent is a bound parameter.
      String query = "UPDATE " + tableName + " SET parentId=? WHERE id IN (" + Utils.toString(children) + ")";
      try (PreparedStatement ps = con.prepareStatement(query)) {
        ps.setInt(1, newParentId);
        ps.executeUpdate();
      }
    } catch (SQLException e) {
      throw new BGException(e);
    }
  }

  /**
   * Pre-order depth-first search; returns the first node with the id, or null.
   */
  private Domain find(Domain option, int id) {
    if (option.getId() == id) {
      return option;
    }
    if (option.getChildren() != null) {
      for (Domain child : option.getChildren()) {
        Domain result = find(child, id);
        if (result != null) {
          return result;
        }
      }
    }
    return null;
  }

  @Override
  public int delete(int id) throws SQLException {
    // проверяем есть ли дочерние домены
    List<Domain> list = list("parentId=?", null, new Object[]{id});
    if (list != null && list.size() > 0) {
      throw new BGRuntimeException("Невозможно удалить домен, содержащий дочерние домены.");
    }

    // проверяем есть ли привязанные договора
    String query = "SELECT id FROM contract WHERE domainId=? LIMIT 1";
    try (PreparedStatement ps = con.prepareStatement(query)) {
      ps.setInt(1, id);
      try (ResultSet rs = ps.executeQuery()) {
        if (rs.next()) {
          throw new BGRuntimeException("Невозможно удалить домен, к которому привязаны договоры.");
        }
      }
    }
    // Reached only after both checks pass.
    return super.delete(id);
  }
}
