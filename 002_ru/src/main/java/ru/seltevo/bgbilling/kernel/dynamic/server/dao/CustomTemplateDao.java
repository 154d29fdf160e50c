/*
 * Stores custom script templates in the script_custom_template table, on top of the generic
 * id-based DAO. updateImpl inserts or updates depending on whether the template already has a
 * positive id, and stamps the modification time and, on insert, the creation time. getFromRS turns
 * a result row back into a CustomTemplate, and getList fills a search result with one page.
 */
package ru.seltevo.bgbilling.kernel.dynamic.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.Objects;

import ru.seltevo.bgbilling.common.dao.AbstractDao;
import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.dynamic.common.templates.CustomTemplate;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.SearchResult;

public class CustomTemplateDao extends AbstractIdDao<CustomTemplate> {

    public CustomTemplateDao(Connection con) {
        super(con, "script_custom_template");
    }

    // Save template
    @Override
    protected void updateImpl(CustomTemplate template) throws SQLException {
        Objects.requireNonNull(template, "template must be not null");

        // An id of zero or less marks a template that has not been saved yet, so it is inserted.
        final boolean update = template.getId() > 0;
        final String query = update
                ? "UPDATE " + tableName + " SET title=?, date_last_mod=?, user_id=?, template_data=?, comment=?, extension=? WHERE id=?"
                : "INSERT INTO " + tableName + " (title, date_last_mod, user_id, template_data, comment, extension, create_date) VALUES (?, ?, ?, ?, ?, ?, ?)";
        // Generated keys are requested so that the new id can be read back after an insert.
        try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
            // One timestamp is used for both the modification and the creation date, so a new
            // template has the two equal.
            final LocalDateTime now = LocalDateTime.now();

            int index = 1;
            ps.setString(index++, template.getTitle());
            ps.setObject(index++, now);
            ps.setInt(index++, template.getUserId());
            ps.setString(index++, template.getTemplateData());
            ps.setString(index++, template.getComment());
            ps.setString(index++, template.getExtension());
            // The seventh parameter is the id in the WHERE clause for an update and create_date
            // for an insert.
            if (update) {
                ps.setInt(index++, template.getId());
            } else {
                ps.setObject(index++, now);
            }
            ps.executeUpdate();

            if (!update) {
                // The template object is updated in place with the generated id, so later saves
                // become updates.
                template.setId(ServerUtils.lastInsertId(ps));
            }
        }
    }

    public void getList(SearchResult<CustomTemplate> searchResult) throws SQLException {
        // Only the page from searchResult is passed on as a list parameter, and the loaded rows
        // replace its list.
        searchResult.setList(listImpl(new AbstractDao.ListParams().setPage(searchResult.getPage())));
    }

    @Override
    protected CustomTemplate getFromRS(ResultSet rs) throws SQLException {
        // Timestamps are converted to dates through TimeUtils, and every other column maps one to
        // one onto the matching setter.
        return new CustomTemplate(rs.getInt("id"), rs.getString("title"))
                .setCreateDate(TimeUtils.convertTimestampToDate(rs.getTimestamp("create_date")))
                .setLastModificationDate(TimeUtils.convertTimestampToDate(rs.getTimestamp("date_last_mod")))
                .setUserId(rs.getInt("user_id"))
                .setTemplateData(rs.getString("template_data"))
                .setComment(rs.getString("comment"))
                .setExtension(rs.getString("extension"));
    }
}
