/*
 * Keeps key and value settings in address_config, addressed by a table name and a record id.
 * Readers return maps or a single value and log any failure instead of throwing, so an error looks
 * like missing settings; updateAddressParams replaces one key by deleting and re-inserting and
 * does throw. Deletion can sweep a city together with its streets, areas and quarters through
 * deleteExctraAddressParams.
 */
package ru.seltevo.oss.kernel.directories.address.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.dao.AbstractDaoConstant;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.common.Utils;

public class ParameterDao extends AbstractDaoConstant {

    public ParameterDao(Connection con) {
        super(con);
    }

    /**
     * Builds one OR group per entry after "WHERE false", so only the rows of the given records
     * come back. Keys are "table_id.key". On any error the failure is logged and a partial or
     * empty map is returned.
     */
    public Map<String, String> getAddressParams(ParameterIds parameterIds) {
        Map<String, String> map = new HashMap<String, String>();
        // The number of OR groups comes from getCount while the bind loop walks getIds, so the two
        // must agree. Example: two entries give WHERE false OR (...) OR (...) with four values; a
        // count of 0 leaves WHERE false, which matches nothing.
        String query = "SELECT * FROM address_config WHERE false"
                + " OR (table_id=? AND record_id=?)".repeat(parameterIds.getCount());
        try (PreparedStatement ps = con.prepareStatement(query)) {
            var index = 1;
            for (Map.Entry<String, Integer> entry : parameterIds.getIds().entrySet()) {
                ps.setString(index++, entry.getKey());
                ps.setInt(index++, entry.getValue());
            }

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Example: table_id address_street with key k becomes map key
                    // "address_street.k", keeping keys of different tables apart.
                    map.put(rs.getString("table_id") + "." + rs.getString("key"), rs.getString("value"));
                }
            }
        } catch (Exception ex) {
            BGLogger.error(ex);
        }
        return map;
    }

    /**
     * Keys here carry no table prefix; no rows or an error give an empty map.
     */
    public Map<String, String> getAddressParams(String tableId, int recordId) {
        Map<String, String> map = new HashMap<String, String>();
        String query = "SELECT * FROM address_config WHERE table_id=? AND record_id=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, tableId);
            ps.setInt(2, recordId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    map.put(rs.getString("key"), rs.getString("value"));
                }
            }
        } catch (Exception ex) {
            BGLogger.error(ex);
        }
        return map;
    }

    /**
     * Returns null when the key is absent or on error; if several rows match, the last one read
     * wins.
     */
    public String getAddressParam(String tableId, int recordId, String key){
        String result = null;
        String sql = "SELECT * FROM address_config WHERE table_id=? AND record_id=? AND address_config.key=?";
        try(PreparedStatement ps = con.prepareStatement(sql)){
            ps.setString(1, tableId);
            ps.setInt(2, recordId);
            ps.setString(3, key);
            try(ResultSet rs = ps.executeQuery()){
                while(rs.next()){
                    result = rs.getString("value");
                }
            }
        }catch(Exception ex){
            BGLogger.error(ex);
        }
        return result;
    }

    /**
     * Replace semantics: every row for the table, record and key is deleted, and a new one is
     * inserted only for a non-empty value, so a null or empty value just removes the setting. Both
     * statements run in the connection's current transaction mode, so a failure after the delete
     * leaves the key removed unless that mode rolls it back. Errors are wrapped in BGException.
     */
    public void updateAddressParams(String tableId, int recordId, String key, String value) throws BGException {

        String queryDelete = "DELETE FROM address_config WHERE table_id=? AND record_id=? AND `key`=? ";
        String queryInsert = "INSERT INTO address_config SET table_id=?, value=?, record_id=?, `key`=?";
        try (PreparedStatement psDelete = con.prepareStatement(queryDelete);
             PreparedStatement psUpdate = con.prepareStatement(queryInsert)) {
            psDelete.setString(1, tableId);
            psDelete.setInt(2, recordId);
            psDelete.setString(3, key);
            psDelete.executeUpdate();
            if (Utils.notEmptyString(value)) {
                psUpdate.setString(1, tableId);
                psUpdate.setString(2, value);
                psUpdate.setInt(3, recordId);
                psUpdate.setString(4, key);
                psUpdate.executeUpdate();
            }
        } catch (Exception ex) {
            throw new BGException(ex);
        }

    }

    public void deleteAddressParams(String tableId, int recordId) {

        try {
            List<Integer> streetIdList = new ArrayList<Integer>();
            List<Integer> areaIdList = new ArrayList<Integer>();
            List<Integer> quarterIdList = new ArrayList<Integer>();
            // Only a city cascades: the ids of its streets, areas and quarters are gathered first
            // so their settings go before the city's own; other tables delete only their own
            // record.
            if (tableId.equals("address_city")) {
                String queryStreet = "SELECT * FROM address_street WHERE cityid=?";
                try (PreparedStatement streetPS = con.prepareStatement(queryStreet)) {
                    streetPS.setInt(1, recordId);
                    try (ResultSet rs = streetPS.executeQuery()) {
                        while (rs.next()) {
                            streetIdList.add(rs.getInt("id"));
                        }
                    }
                }
                String queryArea = "SELECT * FROM address_area WHERE cityid=?";
                try (PreparedStatement areaPS = con.prepareStatement(queryArea)) {
                    areaPS.setInt(1, recordId);
                    try (ResultSet rs = areaPS.executeQuery()) {
                        while (rs.next()) {
                            areaIdList.add(rs.getInt("id"));
                        }
                    }
                }
                String queryQuarter = "SELECT * FROM address_quarter WHERE cityid=?";
                try (PreparedStatement quarterPS = con.prepareStatement(queryQuarter)) {
                    quarterPS.setInt(1, recordId);
                    try (ResultSet rs = quarterPS.executeQuery()) {
                        while (rs.next()) {
                            quarterIdList.add(rs.getInt("id"));
                        }
                    }
                }
                // Empty lists are skipped; the callee would also return at once for them.
                if (areaIdList.size() > 0) {
                    deleteExctraAddressParams("address_area", areaIdList, null);
                }
                if (streetIdList.size() > 0) {
                    deleteExctraAddressParams("address_street", streetIdList, null);
                }
                if (quarterIdList.size() > 0) {
                    deleteExctraAddressParams("address_quarter", quarterIdList, null);
                }

            }
            deleteExctraAddressParams(tableId, Arrays.asList(recordId), null);
        } catch (Exception ex) {
            BGLogger.error(ex);
        }
    }

    /**
     * Deletes the settings of several records of one table, all keys when key is null, otherwise
     * just that key. The ids are written into the SQL text through Utils.toString rather than
     * bound; a null or empty list does nothing, and errors are logged, not thrown.
     */
    public void deleteExctraAddressParams(String tableId, List<Integer> recordIds, String key) {
        if (recordIds == null || recordIds.isEmpty()) {
            return;
        }

        String sql = "DELETE FROM address_config WHERE table_id=?" + (key == null ? "" : " AND `key`=?") + " AND record_id IN (" + Utils.toString(recordIds) + ")";
        try (PreparedStatement psDelete = con.prepareStatement(sql)) {
            psDelete.setString(1, tableId);
            // When present, the key placeholder is the second one, right after table_id.
            if(key != null)
            {
                psDelete.setString(2, key);
            }
            psDelete.executeUpdate();
        } catch (Exception ex) {
            BGLogger.error(ex);
        }
    }
}
