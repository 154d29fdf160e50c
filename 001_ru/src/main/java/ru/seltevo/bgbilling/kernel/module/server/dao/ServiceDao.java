/*
 * Reads and writes rows of the "service" table, each row being a service that belongs to a module.
 * Every listing method passes a filter condition and an ordering to the inherited list helper, and
 * each selected row is mapped back through getFromRS. updateImpl handles both saving paths: it
 * inserts when the bean has no id yet and updates the existing row otherwise.
 */
package ru.seltevo.bgbilling.kernel.module.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.bgbilling.kernel.module.common.bean.Service;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Period;

/**
 * Dao услуг модулей.
 */
public class ServiceDao extends AbstractDirectoryIdDao<Service>
{
    public ServiceDao(Connection con)
    {
        super(con, "service", 0);
    }

    /**
     * Always returns null, so the inherited directory can never resolve a service by its title.
     */
    @Override
    public Service getDirectoryItem(String title) throws SQLException
    {
        // поиск услуги по названию не поддерживается
        return null;
    }

    @Override
    public List<Service> list() throws SQLException
    {
        // No filter is applied and rows are sorted by module then title; the first argument is the
        // filter condition and the second the ordering.
        return list(null, "mid, title");
    }

    public List<Service> listUsing() throws SQLException
    {
        return list("isusing", "mid, title");
    }

    public List<Service> list(int moduleId) throws SQLException
    {
        return list("mid=?", "title", moduleId);
    }

    public List<Service> listUsing(int moduleId) throws SQLException
    {
        // Only rows with isusing set are kept, and the module id binds to the single "?"
        // placeholder; the mid sort has no effect here because all rows share one mid, so only
        // title orders them.
        return list("mid=? AND isusing", "mid, title", moduleId);
    }

    @Override
    protected void updateImpl(Service service) throws SQLException
    {
        // An id of 0 or below marks a new bean, which gets an INSERT; a positive id selects the
        // UPDATE form with a WHERE id clause.
        boolean update = service.getId() > 0;
        String query = (update ? "UPDATE " : "INSERT INTO ") + this.tableName + " SET title=?, mid=?, isusing=?, unit=?, config=?, active_date_from=?, active_date_to=? " + (update ? " WHERE id=?" : "");

        // Generated keys are requested so that a newly inserted id can be read back.
        try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS))
        {
            int index = 1;
            ps.setString(index++, service.getTitle());
            ps.setInt(index++, service.getModuleId());
            ps.setBoolean(index++, service.isUsing());
            ps.setInt(index++, service.getUnit());
            ps.setString(index++, service.getConfig());

            // With no active period, both dates are written as NULL.
            ps.setDate(index++, service.getActivePeriod() != null ? TimeUtils.convertDateToSqlDate(service.getActivePeriod().getDateFrom()) : null);
            ps.setDate(index++, service.getActivePeriod() != null ? TimeUtils.convertDateToSqlDate(service.getActivePeriod().getDateTo()) : null);

            // After the seven SET parameters index is 8, which is the position of the WHERE id
            // placeholder in the update form.
            executeUpdate(service, index, ps);
        }
    }

    @Override
    protected Service getFromRS(ResultSet rs) throws SQLException
    {
        // A Period is built even when both dates are NULL, so a loaded service never has a null
        // active period; isusing counts as true only when it equals 1.
        return new Service() //
                .setId(rs.getInt("id")) //
                .setTitle(rs.getString("title")) //
                .setModuleId(rs.getInt("mid")) //
                .setUsing(rs.getInt("isusing") == 1) //
                .setUnit(rs.getInt("unit")) //
                .setConfig(rs.getString("config")) //
                .setActivePeriod(new Period(rs.getDate("active_date_from"), rs.getDate("active_date_to"))) //
                ;
    }
}
