/*
 * Reads and writes zone map records through the generic id-based DAO base class. It passes the
 * "zone_map" name and the module id to that class, which supplies tableName. Only the id and title
 * columns are mapped. Deleting a map and writing one through updateImpl also record a change time
 * for the table using ServerUtils.changeLastModificationTime.
 */
package seltevo.billing.server.tariff.voice.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.server.util.ServerUtils;

/**
 * Работа с данными zone_map.
 */
public class ZoneMapManager
    extends AbstractIdDao<ZoneMap>
{
    public ZoneMapManager(Connection con, int moduleId )
    {
        super(con, "zone_map", moduleId);
    }

    public String getTableName()
    {
        return tableName;
    }

    /**
     * Удаление схемы.
     * 
     * @param id код удаляемой записи
     */
    public void deleteMap(int id)
        throws SQLException
    {
        deleteImpl(id);
        // The change time is recorded only after deleteImpl returns. If the delete throws, nothing
        // is recorded.
        ServerUtils.changeLastModificationTime(con, tableName);
    }

    @Override
    protected void updateImpl(ZoneMap zoneMap) throws SQLException {
        // Parameters are set in the order of this field list. After the title, index is 2 and is
        // handed to executeUpdate so it can continue from there.
        List<String> fields = Arrays.asList("title");

        try(PreparedStatement ps = prepareStatement(zoneMap, fields)) {
            int index = 1;
            ps.setString(index++, zoneMap.getTitle());
            executeUpdate(zoneMap, index, ps);
            ServerUtils.changeLastModificationTime(con, tableName);
        }
    }

    /**
     * Обновление схемы.
     * 
     * @param map  исходные данные
     */
    public void updateMap(ZoneMap map)
        throws SQLException
    {
        update(map);
    }

    /**
     * Получение списка схем.
     * 
     * @return список схем, упорядоченный по названию
     */
    public List<ZoneMap> getZoneMapList()
        throws SQLException
    {
        final List<ZoneMap> result = new ArrayList<ZoneMap>();
        // Selects all columns, but getFromRS reads only id and title.
        final String query = "SELECT * FROM " + tableName + " ORDER BY title";
        try( PreparedStatement ps = con.prepareStatement(query) )
        {
            try( ResultSet rs = ps.executeQuery() )
            {
                while (rs.next())
                    result.add(getFromRS(rs));
            }
        }
        return result;
    }

    public ZoneMap getZoneMap(int id)
        throws SQLException
    {
        return get(id);
    }

    @Override
    protected ZoneMap getFromRS( ResultSet rs )
        throws SQLException
    {
        return new ZoneMap().setId(rs.getInt("id")).setTitle(rs.getString("title"));
    }

    @Override
    public List<ZoneMap> list() throws SQLException {
        // Passes null and "title" to the base list method, so the order by title matches
        // getZoneMapList.
        return list(null, "title");
    }
}
