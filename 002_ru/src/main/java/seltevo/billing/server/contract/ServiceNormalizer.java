/*
 * Creates the rows that link contracts and services to billing modules, all from the constructor.
 * First it inserts each missing contract-to-module pair derived from contract_service. Then, for
 * every module named npay, it syncs that module's npay_service_object table with contract_service,
 * inserting the missing rows and rewriting the rows whose sid is 0. main runs it once against a
 * connection from Setup, and progress goes to standard output.
 */
package seltevo.billing.server.contract;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Создание/обновление связей между договором и модулем, услугой и модулем.
 */
public class ServiceNormalizer {
    /**
     * Соединение с базой данных.
     */
    private Connection con;

    /**
     * Конструктор. Выполнит создание/обновление связей между договором и модулем.
     * @param con
     * @throws SQLException
     */
    public ServiceNormalizer(Connection con) throws SQLException {
        this.con = con;
        // The contract_module pass runs before the npay tables are synced.
        fillContractModule();
        fillNpayServiceObject();
    }

    /**
     * Заполнение таблицы contract_module связями из contract_service.
     * @throws SQLException
     */
    private void fillContractModule() throws SQLException {
        System.out.println("Filling contract_module from contract_service..");

        // One insert statement is prepared once and reused for every pair that the select returns.
        String query = "INSERT INTO contract_module (cid, mid) VALUES (?,?)";
        try (PreparedStatement psInsert = con.prepareStatement(query)) {

            // The LEFT JOIN with "contract_module.cid is null" keeps only the contract and module
            // pairs that are not yet linked. DISTINCT collapses pairs that repeat: if contract 5
            // has services 10 and 11, both in module 3, only one row (5, 3) is inserted.
            query = "SELECT DISTINCT contract_service.cid, service.mid "
                    + "FROM contract_service "
                    + "INNER JOIN service ON contract_service.sid=service.id "
                    + "LEFT JOIN contract_module ON service.mid=contract_module.mid "
                        + "AND contract_service.cid=contract_module.cid "
                    + "WHERE contract_module.cid is null ";

            try (PreparedStatement ps = con.prepareStatement(query);
                 ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    psInsert.setInt(1, rs.getInt(1));
                    psInsert.setInt(2, rs.getInt(2));
                    psInsert.executeUpdate();
                }
            }
        }
    }

    /**
     * Заполнение таблиц npay_service_object_* для услуг начислений
     * связями из contract_service.
     * @throws SQLException
     */
    private void fillNpayServiceObject() throws SQLException {
        System.out.println("Filling npay_service_object_<mid> from contract_service...");

        // для каждого модуля система начислений хранит список id услуг
        Map<Integer, Set<Integer>> npayServices = new HashMap<>();

        // заполняем список услуг, используемый системой начислений
        int lastMid = 0;
        Set<Integer> lastSet = null;
        // Sorting by mid lets the loop below group service ids by module in one pass.
        String query = "SELECT service.mid, service.id "
                + "FROM service "
                + "INNER JOIN module ON service.mid=module.id AND module.name='npay' "
                + "ORDER BY mid";

        try (PreparedStatement ps = con.prepareStatement(query);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                int moduleId = rs.getInt(1);
                int sid = rs.getInt(2);

                // A new set starts whenever mid changes. With rows (2,7), (2,8), (4,9) the map
                // becomes 2 to {7, 8} and 4 to {9}.
                if (moduleId != lastMid) {
                    lastSet = new HashSet<>();
                    npayServices.put(moduleId, lastSet);
                    lastMid = moduleId;
                    System.out.println("mid=" + moduleId);
                }
                lastSet.add(sid);
            }
        }

        // для каждого модуля
        for (Map.Entry<Integer,Set<Integer>> me : npayServices.entrySet()) {
            int moduleId = me.getKey();
            // The set's string form is pasted into the IN clause below, and a blank result skips
            // the module entirely.
            String services = Utils.toString(me.getValue());
            if (Utils.notBlankString(services)) {
                String tableName = "npay_service_object_" + moduleId;

                // запрос на добавление записей
                String query1 = "INSERT INTO " + tableName
                        + " (cid, sid, date1, date2, col, emid, eid, comment, csid) "
                        + "VALUES (?, ?, ?, ?, 1, ?, ?, ?, ?)";
                try (PreparedStatement psInsert = con.prepareStatement(query1)) {

                    // запрос на обновление записей
                    String query2 = "UPDATE " + tableName
                            + " SET cid=?, sid=?, date1=?, date2=?, emid=?, eid=?, comment=? WHERE id=?";
                    try (PreparedStatement psUpdate = con.prepareStatement(query2)) {

                        // для каждой найденной услуги
                        String query3 = "SELECT cs.cid, cs.sid, cs.date1, cs.date2, cs.comment, "
                                + "nso.sid, nso.col, cs.emid, cs.eid, nso.id, cs.id "
                                + "FROM contract_service AS cs "
                                + "LEFT JOIN " + tableName
                                    + " AS nso ON cs.id=nso.csid "
                                + "WHERE cs.sid IN (" + services + ")";

                        try (PreparedStatement ps = con.prepareStatement(query3);
                            ResultSet rs = ps.executeQuery()) {
                            while (rs.next()) {
                                int contractId = rs.getInt(1);
                                int sid = rs.getInt(2);
                                Date date1 = rs.getDate(3);
                                Date date2 = rs.getDate(4);
                                String comment = rs.getString(5);

                                int nsoSid = rs.getInt(6);
                                // col is read with getObject so that a missing joined row shows up
                                // as null. getInt would return 0 and hide it.
                                Integer nsoCol = (Integer) rs.getObject(7);
                                int emid = rs.getInt(8);
                                int eid = rs.getInt(9);
                                int nsoId = rs.getInt(10);
                                int csId = rs.getInt(11);

                                PreparedStatement psCorrect = null;

                                // если записи еще нет в системе начислений
                                if (nsoCol == null) {
                            	// ecли записи нет в системе начислений, вставляем в таблицу.
                                    psCorrect = psInsert;
                                    // Parameter 8 means csid for the insert but the row id for the
                                    // update. Parameters 1 to 7 have the same layout in both
                                    // statements, so the shared block below can fill either one.
                                    psCorrect.setInt(8, csId);

                                // если запись есть в системе начислений, но sid=0
                                // (услуга вне системы начислений)
                                } else if (nsoSid == 0) {
                            	// если запись в таблице неправильная (sid=0), то обновляем.
                                    psCorrect = psUpdate;
                                    psCorrect.setInt(8, nsoId);
                                }

                                // заносим в таблицу правильные данные
                                if (psCorrect != null) {
                                    psCorrect.setInt(1, contractId);
                                    psCorrect.setInt(2, sid);
                                    psCorrect.setDate(3, TimeUtils.convertDateToSqlDate(date1));
                                    psCorrect.setDate(4, TimeUtils.convertDateToSqlDate(date2));
                                    psCorrect.setInt(5, emid);
                                    psCorrect.setInt(6, eid);
                                    psCorrect.setString(7, comment);

                                    psCorrect.executeUpdate();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static void main(String[] args) {
        // Runs the normalization once through the constructor, and any failure is only printed.
        Setup setup = new Setup("data", "data");
        try {
        	new ServiceNormalizer(setup.getDBConnection());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
