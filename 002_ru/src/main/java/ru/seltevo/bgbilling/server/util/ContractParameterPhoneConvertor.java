/*
 * Moves phone-type contract parameters from contract_parameter_type_9 and its log table into three
 * new tables, then renames the old tables aside. The constructor builds a pooled DataSource from
 * the "data.data" setup and immediately runs convert on a single connection. convert runs in a
 * fixed order: create the targets, probe the source, clear the targets, copy current values, copy
 * history, then rename the sources. Any SQLException is logged and stops the remaining steps.
 * Connections are autocommit, so steps already executed stay applied.
 */
package ru.seltevo.bgbilling.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.ConnectionFactory;
import org.apache.commons.dbcp2.DriverManagerConnectionFactory;
import org.apache.commons.dbcp2.PoolableConnection;
import org.apache.commons.dbcp2.PoolableConnectionFactory;
import org.apache.commons.dbcp2.PoolingDataSource;
import org.apache.commons.pool2.impl.GenericObjectPool;

import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;

/**
 * Inherits logError from BGLogger to record SQL and pool setup failures instead of throwing them.
 */
public class ContractParameterPhoneConvertor extends BGLogger {
    
    private static final int MIN_IDLE_DEFAULT = 1;

    private static final int MAX_IDLE_DEFAULT = 20;

    private static final int MAX_ACTIVE_DEFAULT = 300;

    private static final String PROPERTY_USER = "user";

    private static final String PROPERTY_PASSWORD = "password";  
    
    /**
     * Set once by the constructor before convert runs; convert borrows exactly one connection from
     * it.
     */
    private DataSource dataSource = null;    

    /**
     * Creating the object performs the whole migration; main does nothing else.
     */
    public ContractParameterPhoneConvertor() {
        DefaultServerSetup setup = new DefaultServerSetup("data.data");
        dataSource = getDataSource(setup);
        convert();
    }
    
    public static void main(String[] args) {
        new ContractParameterPhoneConvertor();
    }
    
    /**
     * The order of steps matters: the targets must exist before they are cleared, and the sources
     * are renamed only after both copies have finished.
     */
    private void convert() {
        try(Connection con = dataSource.getConnection();
                Statement st = con.createStatement()) {
            // IF NOT EXISTS lets the method run again without failing on tables that a previous
            // run already created.
            String query = "CREATE TABLE IF NOT EXISTS contract_parameter_type_phone ( pid int(11) NOT NULL, cid int(11) NOT NULL, value varchar(255) NOT NULL, PRIMARY KEY (`pid`,`cid`) )";
            st.executeUpdate(query);
            // Item rows are keyed by pid, cid and slot number n, so each source row yields up to
            // five items.
            query = "CREATE TABLE IF NOT EXISTS contract_parameter_type_phone_item ( `pid` int(11) NOT NULL, `cid` int(11) NOT NULL, `n` tinyint(4) NOT NULL, `phone` varchar(11) DEFAULT NULL, `format` varchar(2) DEFAULT NULL, `comment` varchar(255) DEFAULT NULL, PRIMARY KEY (`pid`,`cid`,`n`), KEY `phone` (`phone`) )";
            st.executeUpdate(query);
            query = "CREATE TABLE IF NOT EXISTS contract_parameter_type_phone_log ( `pid` int(11) NOT NULL, `cid` int(11) NOT NULL, `val` varchar(255) DEFAULT NULL, `data` text, `dt_change` datetime NOT NULL, `user_id` int(11) NOT NULL, KEY `cid_pid` (`cid`,`pid`) )";
            st.executeUpdate(query);
            // Probes the source table. If it is missing, for example because a previous run
            // already renamed it, executeQuery throws, and the catch skips the deletes below so
            // the copied data survives.
            query = "SELECT * FROM contract_parameter_type_9 LIMIT 1";
            ResultSet rs = st.executeQuery(query);
            if (rs!=null) {
                rs.close();
            }
            // Clears the targets so a rerun after a partial copy does not hit duplicate (pid,cid)
            // primary keys.
            String deletePhoneSql = "DELETE FROM contract_parameter_type_phone";
            st.executeUpdate(deletePhoneSql);
            String deletePhoneItemSql = "DELETE FROM contract_parameter_type_phone_item";
            st.executeUpdate(deletePhoneItemSql);
            String deletePhoneLogSql = "DELETE FROM contract_parameter_type_phone_log";
            st.executeUpdate(deletePhoneLogSql);
            String selectCurrentSql = "SELECT * FROM contract_parameter_type_9";
            String insertCurrentSql = "INSERT INTO contract_parameter_type_phone (pid, cid, value) VALUES (?, ?, ?)";
            String insertCurrentItemSql = "INSERT INTO contract_parameter_type_phone_item (pid, cid, n, phone, format, comment) VALUES (?, ?, ?, ?, ?, ?)";
            try(PreparedStatement selectCurrentPs = con.prepareStatement(selectCurrentSql);
                    PreparedStatement insertCurrentPs = con.prepareStatement(insertCurrentSql);
                    PreparedStatement insertCurrentItemPs = con.prepareStatement(insertCurrentItemSql);
                    ResultSet rs1 = selectCurrentPs.executeQuery()) {
                // Each source row gives one contract_parameter_type_phone row holding its value,
                // plus one item row per non-empty phone slot.
                while(rs1.next()) {
                    int pid = rs1.getInt("pid");
                    int cid = rs1.getInt("cid");
                    insertCurrentPs.setInt(1, pid);
                    insertCurrentPs.setInt(2, cid);
                    insertCurrentPs.setString(3, rs1.getString("value"));
                    insertCurrentPs.executeUpdate();
                    // pid and cid are bound once per source row; only the slot fields change
                    // inside the loop.
                    insertCurrentItemPs.setInt(1, pid);
                    insertCurrentItemPs.setInt(2, cid);
                    // Slots 1 to 5 map to the columns phoneN, phone_formatN and phone_commN.
                    for(int n=1;n<6;n++) {
                        String phone = rs1.getString("phone"+n);
                        String format = rs1.getString("phone_format"+n);
                        String comment = rs1.getString("phone_comm"+n);
                        // n is stored as given, so items keep their slot numbers: with phone1
                        // empty and phone2 set, the only item has n=2.
                        insertCurrentItemPs.setInt(3, n);
                        insertCurrentItemPs.setString(4, phone);
                        insertCurrentItemPs.setString(5, format);
                        insertCurrentItemPs.setString(6, comment);
                        // A null or empty phone skips the insert even though its parameters were
                        // already bound; format and comment alone are dropped.
                        if ((phone==null)||(phone.isEmpty())) {
                            continue;
                        }
                        insertCurrentItemPs.executeUpdate();                        
                    }
                }
            }
            // History is copied row by row, with the five phone slots folded into the data text
            // column.
            String selectHistorySql = "SELECT * FROM contract_parameter_type_9_log";
            String insertHistorySql = "INSERT INTO contract_parameter_type_phone_log (pid, cid, val, data, dt_change, user_id) VALUES (?, ?, ?, ?, ?, ?)";
            try(PreparedStatement selectHistoryPs = con.prepareStatement(selectHistorySql);
                    PreparedStatement insertHistoryPs = con.prepareStatement(insertHistorySql);
                    ResultSet rs1 = selectHistoryPs.executeQuery()) {
                while(rs1.next()) {
                    // data gets five lines, one per slot, such as "phone.1=<phone> <format>
                    // <comment>"; an empty slot becomes "phone.2=  " followed by a newline.
                    StringBuilder data = new StringBuilder();
                    for(int n=1;n<6;n++) {
                        data.append("phone.");
                        data.append(n);
                        data.append("=");
                        data.append(maskNull(rs1.getString("phone"+n)));
                        data.append(" ");
                        data.append(maskNull(rs1.getString("phone_format"+n)));
                        data.append(" ");
                        data.append(maskNull(rs1.getString("phone_comm"+n)));
                        data.append("\n");
                    }
                    insertHistoryPs.setInt(1, rs1.getInt("pid"));
                    insertHistoryPs.setInt(2, rs1.getInt("cid"));
                    insertHistoryPs.setString(3, rs1.getString("val"));
                    insertHistoryPs.setString(4, data.toString());
                    // The original change time and user are carried over, so the log keeps its
                    // chronology.
                    insertHistoryPs.setTimestamp(5, rs1.getTimestamp("dt_change"));
                    insertHistoryPs.setInt(6, rs1.getInt("user_id"));
                    insertHistoryPs.executeUpdate();
                }
            }
            // The sources are renamed, not dropped; afterwards the probe above fails, so a second
            // run cannot clear and rebuild the targets.
            query = "ALTER TABLE contract_parameter_type_9 RENAME TO contract_parameter_type_9_old";
            st.executeUpdate(query);
            query = "ALTER TABLE contract_parameter_type_9_log RENAME TO contract_parameter_type_9_log_old";
            st.executeUpdate(query);
        } catch(SQLException ex) {
            logError(ex);
        }
    }

    /**
     * Turns null into "" and each newline into a space, so every slot stays on its own single line
     * in the history text.
     */
    private String maskNull(String value) {
        String result = "";
        if (value!=null) {
            result = value;
            result = result.replace('\n', ' ');
        }
        return result;
    }
    
    /**
     * Builds the same DBCP pool as Checker.getDataSource from the db.* setup keys. It returns null
     * if loading the driver or creating the pool throws, and the error is logged.
     */
    public final DataSource getDataSource(DefaultServerSetup setup) {
        PoolingDataSource source = null;

        String dbDriver = setup.get( "db.driver", null);        
        String dbURL = setup.get( "db.url", null);
        String dbUser = setup.get( "db.user", null);
        String dbPswd = setup.get( "db.pswd", null);

        int minIdle = setup.getInt( "db.minIdle", MIN_IDLE_DEFAULT);
        int maxIdle = setup.getInt( "db.maxIdle", MAX_IDLE_DEFAULT);
        int maxActive = setup.getInt( "db.maxActive", MAX_ACTIVE_DEFAULT);

        Properties properties = new Properties();        
        setDataSourceProperty(properties, PROPERTY_USER, dbUser);
        setDataSourceProperty(properties, PROPERTY_PASSWORD, dbPswd);

        boolean testOnBorrow = true;
        boolean testOnReturn = false;
        
        try {
            // Instantiating the driver class makes it register with DriverManager, which the
            // connection factory below relies on.
            Class.forName(dbDriver).getConstructor().newInstance();
            
            ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(dbURL, properties);
            PoolableConnectionFactory poolableConnectionFactory = new PoolableConnectionFactory(connectionFactory, null);
            GenericObjectPool<PoolableConnection> connectionPool = new GenericObjectPool<>(poolableConnectionFactory);
            connectionPool.setMinIdle(minIdle);
            connectionPool.setMaxIdle(maxIdle);
            connectionPool.setMaxTotal(maxActive);
            // Connections are validated with "SELECT 1" on borrow, not on return.
            connectionPool.setTestOnBorrow(testOnBorrow);
            connectionPool.setTestOnReturn(testOnReturn);
            

            poolableConnectionFactory.setDefaultAutoCommit(true);
            poolableConnectionFactory.setDefaultReadOnly(false);
            poolableConnectionFactory.setValidationQuery("SELECT 1");

            // Linking the factory to its pool makes close() on a borrowed connection return it to
            // the pool.
            poolableConnectionFactory.setPool(connectionPool);

            source = new PoolingDataSource(connectionPool);
        } catch (Exception ex) {
            logError(ex);
        }

        return source;
    }

    private final static void setDataSourceProperty(Properties properties, String key, String value) {
        // Null values are skipped because Properties rejects them; an absent user or password is
        // left out of the connection properties.
        if (key != null && value != null) {
            properties.setProperty(key, value);
        }
    }    
    
}
