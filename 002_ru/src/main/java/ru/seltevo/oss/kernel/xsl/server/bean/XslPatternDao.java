/*
 * Stores named XSL patterns in the xsl_pattern table on top of the shared base DAO. list returns
 * all rows sorted by name, and delete removes rows by name. getFromRS builds an XslPattern from
 * the update_time, name and data columns, and updateImpl writes one pattern as an
 * insert-or-update.
 */
package ru.seltevo.oss.kernel.xsl.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.dao.AbstractDao;
import ru.seltevo.oss.kernel.xsl.common.bean.XslPattern;

public class XslPatternDao
    extends AbstractDao<XslPattern>
{
    public XslPatternDao(Connection con)
    {
        super(con, "xsl_pattern");
    }

    public List<XslPattern> list()
        throws SQLException
    {
        return listImpl(new ListParams().setOrderBy("name"));
    }

    public boolean delete(String name)
            throws SQLException
    {
        // Turns the base delete's row count into a boolean, which is true only when at least one
        // row had this name.
        return delete("name=?", name)>0;
    }

    @Override
    protected XslPattern getFromRS(ResultSet rs)
            throws SQLException
    {
        return new XslPattern()
                .setUpdateTime(rs.getLong("update_time"))
                .setName(rs.getString("name"))
                .setData(rs.getString("data"))
            ;
    }

    @Override
    protected void updateImpl(XslPattern xslPattern)
            throws SQLException
    {
        Objects.requireNonNull(xslPattern);

        // If the insert collides with an existing unique key, MySQL overwrites that row's
        // update_time and data instead, so these two values are bound twice: once for the insert
        // (parameters 2 and 3) and once for the update branch (parameters 4 and 5).
        String query = "INSERT INTO "+this.tableName+" SET name=?, update_time=?, data=? ON DUPLICATE KEY UPDATE update_time=?, data=?";
        try(PreparedStatement ps = con.prepareStatement(query))
        {
            int index = 1;
            ps.setString(index++, xslPattern.getName());
            ps.setLong(index++, xslPattern.getUpdateTime());
            ps.setString(index++, xslPattern.getData());
            ps.setLong(index++, xslPattern.getUpdateTime());
            ps.setString(index++, xslPattern.getData());
            ps.executeUpdate();
        }
    }
}
