/*
 * Runs a fixed set of consistency checks over the billing database and mails the combined report.
 * The constructor reads database settings from the "data.data" setup and builds a pooled
 * DataSource through getDataSource. It then calls each check in turn. Every check borrows its own
 * connection, runs its query and returns a text block: a header followed by either "OK" or a
 * numbered list of offending contract titles. The blocks are joined in call order and sent as one
 * plain-text message. SQL errors inside a check are logged, and that check's block keeps whatever
 * it had built so far.
 */
package ru.seltevo.bgbilling.server.util;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.ConnectionFactory;
import org.apache.commons.dbcp2.DriverManagerConnectionFactory;
import org.apache.commons.dbcp2.PoolableConnection;
import org.apache.commons.dbcp2.PoolableConnectionFactory;
import org.apache.commons.dbcp2.PoolingDataSource;
import org.apache.commons.pool2.impl.GenericObjectPool;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.mail.server.MailMsg;
import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailData;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractModuleDao;

/**
 * Inherits logError from BGLogger, which the checks, the mail step and getDataSource use to record
 * failures instead of throwing them.
 */
public class Checker extends BGLogger {
    
    /**
     * Pool sizing fallbacks, used by getDataSource when the setup has no db.minIdle, db.maxIdle or
     * db.maxActive key.
     */
    private static final int MIN_IDLE_DEFAULT = 1;

    private static final int MAX_IDLE_DEFAULT = 20;

    private static final int MAX_ACTIVE_DEFAULT = 300;

    /**
     * Key names the JDBC driver receives in the connection Properties for the login and password.
     */
    private static final String PROPERTY_USER = "user";

    private static final String PROPERTY_PASSWORD = "password";  
    
    /**
     * Assigned once in the constructor before any check runs; every check draws its connection
     * from this pool.
     */
    private DataSource dataSource = null;    

    /**
     * All work happens here, so creating the object runs every check and sends the mail; main does
     * nothing else.
     */
    public Checker() throws BGException {
        DefaultServerSetup setup = new DefaultServerSetup("data.data");
        dataSource = getDataSource(setup);

        StringBuilder result = new StringBuilder();
        result.append(checkContractCheckFlag());
        result.append(checkContractPatternCommentId());
        // Module ID lists are comma-separated strings that checkContractModule parses into a set;
        // a contract must have exactly these modules, no more and no fewer.
        result.append(checkContractModule("^DU", "6,10,17"));
        result.append(checkContractModule("^DF", "3,4,5,6,17"));
        result.append(checkContractModule("^HU", "6,10,17"));
        result.append(checkContractModule("^HF", "3,4,5,6,17"));
        // Each title regex is paired with the single pgid that contracts matching it must carry.
        result.append(checkContractParamGroupIdByContractMask("^DF", 5));
        result.append(checkContractParamGroupIdByContractMask("^HF", 2));
        result.append(checkContractParamGroupIdByContractMask("^DU", 4));
        result.append(checkContractParamGroupIdByContractMask("^HU", 3));
        // Expected helpdesk mode per title regex; a contract with no mode row at all is reported
        // too.
        result.append(checkHelpdfeskModeByContractMask("^BS", "package"));
        result.append(checkHelpdfeskModeByContractMask("^B[0-9]+", "off"));
        result.append(checkHelpdfeskModeByContractMask("^[DH]", "on"));
        // Lists still-open contracts whose title starts with H followed by F or U and whose latest
        // balance is below 0.
        result.append(checkBalanceByContractMask("^H[FU]", 0));

        // Sending failures are only logged, so the constructor finishes normally even when no
        // report goes out.
        try {
            new MailMsg(setup).sendMessage(new MailData("seltevo.checker")
                    .setRecipients("checker@mail.example")
                    .setSubject("BILLING CHECKER")
                    .addTextPart("text", result.toString()));
        } catch(Exception ex) {
            logError(ex);
        }
    }

    /**
     * Проверяет флаг СКРЫТЫЙ для незакрытых договоров.
     */
    private String checkContractCheckFlag() {
        // The header ends in a tab so that "OK" lands on the same line, while findings start on
        // new indented lines.
        StringBuilder result = new StringBuilder("\nПроверка флага СКРЫТЫЙ для договоров закрытых на текущую дату...\t");

        int count = 0;
        try (Connection con = dataSource.getConnection()) {
            // Matches contracts that have del=1 and either no end date (date2) or one still in the
            // future.
            String query = "SELECT title, del, date1, date2 FROM contract WHERE del=1 AND ( isNull(date2) OR date2>now() )";
            try (Statement st = con.createStatement();
                    ResultSet rs = st.executeQuery(query)) {
                while(rs.next()) {
                    result.append("\n\t");
                    // Pre-increment numbers the first finding 1; count also decides at the end
                    // whether "OK" is appended.
                    result.append(++count);
                    result.append(") ");
                    result.append(rs.getString("title"));
                }
            }
        } catch (SQLException ex) {
            logError(ex);
        }
        if(count==0) {
            result.append("OK\n");
        }

        return result.toString();
    }

    /**
     * Проверяет поле "код шаблона комментария в договоре == 0".
     */
    private String checkContractPatternCommentId() {
        StringBuilder result = new StringBuilder("\nПроверка \"код шаблона комментария в договоре == 0\"...\t");

        int count = 0;
        try (Connection con = dataSource.getConnection()) {
            // A title_pattern_id of 0 is what this check reports; every such contract is listed by
            // title.
            String query = "SELECT title FROM contract WHERE title_pattern_id=0";
            try (Statement st = con.createStatement();
                    ResultSet rs = st.executeQuery(query)) {
                while(rs.next()) {
                    result.append("\n\t").append(++count).append(") ").append(rs.getString("title"));
                }
            }
        } catch (SQLException ex) {
            logError(ex);
        }
        if(count==0) {
            result.append("OK\n");
        }

        return result.toString();
    }

    /**
     * Проверяет соответствие списка подключенных модулей:
     *  - все модули списка подключены
     *  - указаны только моули списка
     * @param contractMask маска поиска договоров
     * @param moduleIds список ID модулей
     * @throws BGException
     */
    private String checkContractModule(String contractMask, String moduleIds) throws BGException {
        StringBuilder result = new StringBuilder( "\nПроверка соответствия списка модулей (" + moduleIds + ") по шаблону договора (" + contractMask + ")...\t" );
        int count = 0;

        Connection con = null;
        try {
            // Parses the list once per call; "6, 10 ,17" works thanks to trim, but a non-numeric
            // entry throws NumberFormatException, which the SQLException handler below does not
            // catch.
            Set<Integer> moduleSet = new HashSet<> ();
            for( String moduleId:moduleIds.split( "," ) ) {
                moduleSet.add( Integer.parseInt( moduleId.trim() ) );
            }

            // Plain connection instead of try-with-resources, because it must stay open for
            // ContractModuleDao during the whole loop; it is closed in finally.
            con = dataSource.getConnection();

            ContractModuleDao manager = new ContractModuleDao(con);

            String query = "SELECT id, title FROM contract WHERE title REGEXP ?";
            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setString(1, contractMask);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // One DAO lookup per matching contract, made on the same connection while
                        // the outer ResultSet is still open.
                        Set<Integer> contractModuleSet = manager.getContractModuleSet( rs.getInt( "id" ) );

                        // flagA: some required module is absent from the contract.
                        boolean flagA = false;
                        for (int moduleId : moduleSet) {
                            if (!contractModuleSet.contains(moduleId)) {
                                flagA = true;
                                break;
                            }
                        }

                        // flagB: the contract has a module outside the required list.
                        boolean flagB = false;
                        for (int moduleId : contractModuleSet) {
                            if (!moduleSet.contains(moduleId)) {
                                flagB = true;
                                break;
                            }
                        }

                        // Example: required {6,10,17} and contract {6,17,20} sets both flags,
                        // because 10 is missing and 20 is extra, giving "1) title [не все модули]
                        // [лишние модули]".
                        if (flagA || flagB) {
                            result.append("\n\t");
                            result.append(++count);
                            result.append(") ");
                            result.append(rs.getString("title"));

                            if (flagA) {
                                result.append(" [не все модули]");
                            }
                            if (flagB) {
                                result.append(" [лишние модули]");
                            }
                        }
                    }
                }
            }
        } catch( SQLException ex ) {
            logError(ex);
        } finally {
            // con stays null if getConnection failed, and it is still handed to closeConnection
            // here.
            ServerUtils.closeConnection( con );
        }

        if( count == 0 ) {
            result.append( "OK\n" );
        }

        return result.toString();
    }

    /**
     * Проверяет для договоров соответствие группы параметров (pgid).
     * @param contractMask маска поиска договоров
     * @param paramGroupId ID группы параметров
     */
    private String checkContractParamGroupIdByContractMask(String contractMask, int paramGroupId) {
        StringBuilder result = new StringBuilder("\nПроверка соответствия группы параметров (" + paramGroupId + ") по шаблону договора (" + contractMask + ")...\t");

        int count = 0;
        try (Connection con = dataSource.getConnection()) {
            String query = "SELECT pgid, title FROM contract WHERE title REGEXP ?";
            try(PreparedStatement ps = con.prepareStatement(query)) {
                ps.setString(1, contractMask);
                try(ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // Column 1 is pgid, by the SELECT's column order; rows with any other
                        // group are listed.
                        if (rs.getInt(1)!=paramGroupId) {
                            result.append("\n\t");
                            result.append(++count);
                            result.append(") ");
                            result.append(rs.getString("title"));
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            logError(ex);
        }
        if (count==0) {
            result.append("OK\n");
        }

        return result.toString();
    }

    /**
     * Проверяет для договоров соответствие режима helpdesk.
     * @param contractMask маска поиска договоров
     * @param helpdeskMode режим helpdesk
     */
    private String checkHelpdfeskModeByContractMask(String contractMask, String helpdeskMode) {
        StringBuilder result = new StringBuilder("\nПроверка соответствия режима helpdesk (" + helpdeskMode + ") по шаблону договора (" + contractMask + ")...\t");

        int count = 0;
        try (Connection con = dataSource.getConnection()) {
            // LEFT JOIN keeps contracts that have no 'mode.id' row in helpdesk_param_13, so value
            // comes back null for them.
            String query = "SELECT title, value FROM contract AS c LEFT JOIN helpdesk_param_13 AS p ON c.id=p.cid AND p.name='mode.id' WHERE c.title REGEXP ?";
            try(PreparedStatement ps = con.prepareStatement(query)) {
                ps.setString(1, contractMask);
                try(ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        String value = rs.getString("value");
                        // Null (no mode stored) and any other mode string both count as a
                        // mismatch.
                        if (value==null || !helpdeskMode.equals(value)) {
                            result.append("\n\t");
                            result.append(++count);
                            result.append(") ");
                            result.append(rs.getString("title"));
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            logError(ex);
        }
        if (count==0) {
            result.append("OK\n");
        }

        return result.toString();
    }

    /**
     * Проверка договоров у которых баланс меньше summa.
     * @param contractMask маска
     * @param summa сумма
     */
    private String checkBalanceByContractMask( String contractMask, int summa ) {
        StringBuilder result = new StringBuilder( "\nПроверка договоров у которых баланс меньше - " + summa + " по шаблону договора (" + contractMask + ")...\t" );
        int count = 0;

        // Running total of the balances that were listed; contracts listed without a balance add
        // nothing.
        BigDecimal summaBalance = BigDecimal.ZERO;
        try (Connection con = dataSource.getConnection()) {
            // yy*12+mm turns year and month into one month count, so DESC with LIMIT 1 returns the
            // latest month's row; the balance is incoming minus outgoing sums.
            String queryBalance = "SELECT summa1 + summa2 - summa3 - summa4 FROM contract_balance WHERE cid=? ORDER BY yy*12+mm DESC LIMIT 1";
            // Only contracts with no end date or one still in the future are checked.
            String query = "SELECT id, title FROM contract WHERE title REGEXP ? AND ( date2 is null OR date2>now() )";
            try( PreparedStatement psBalance = con.prepareStatement(queryBalance);
                    PreparedStatement ps = con.prepareStatement(query) ) {
                ps.setString(1, contractMask);
                try(ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        BigDecimal balance = null;
                        int contractId = rs.getInt("id");
                        // The balance statement is prepared once and re-bound for each contract.
                        psBalance.setInt(1, contractId);
                        try(ResultSet rsBalance = psBalance.executeQuery()) {
                            // LIMIT 1 yields at most one row; if there is none, balance stays
                            // null.
                            while (rsBalance.next()) {
                                balance = rsBalance.getBigDecimal(1);
                            }
                        }
                        // intValue truncates toward zero, so with summa 0 a balance of -0.50 gives
                        // 0 and is not listed, while -1.20 gives -1 and is. A contract with no
                        // balance rows is listed without an amount.
                        if (balance==null || balance.intValue()<summa) {
                            result.append("\n\t");
                            result.append(++count);
                            result.append(") ");
                            result.append(rs.getString("title"));
                            if (balance!=null) {
                                result.append(" [");
                                result.append(balance.toPlainString());
                                result.append("]");
                                summaBalance = summaBalance.add(balance);
                            }
                        }
                    }
                }
            }
        } catch( SQLException ex ) {
            logError(ex);
        }

        if( count == 0 ) {
            result.append( "OK\n" );
        } else {
            // A final total line is written only when something was listed.
            result.append( "\nИтого: ");
            result.append( summaBalance.toPlainString() );
        }

        return result.toString();
    }    
    
    
    /**
     * Builds a DBCP pool from the db.* setup keys. If loading the driver or setting up the pool
     * throws, the error is logged and null is returned.
     */
    public final DataSource getDataSource( DefaultServerSetup setup) {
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
            // Instantiating the driver class makes it register itself with DriverManager, which
            // DriverManagerConnectionFactory then uses to open connections for dbURL.
            Class.forName(dbDriver).getConstructor().newInstance();
            
            ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(dbURL, properties);
            // A null ObjectName means the factory is not registered with JMX.
            PoolableConnectionFactory poolableConnectionFactory = new PoolableConnectionFactory(connectionFactory, null);
            GenericObjectPool<PoolableConnection> connectionPool = new GenericObjectPool<>(poolableConnectionFactory);
            connectionPool.setMinIdle(minIdle);
            connectionPool.setMaxIdle(maxIdle);
            connectionPool.setMaxTotal(maxActive);
            // With testOnBorrow on, each connection is checked with the validation query before it
            // is handed out; nothing is checked when it is returned.
            connectionPool.setTestOnBorrow(testOnBorrow);
            connectionPool.setTestOnReturn(testOnReturn);
            

            // Autocommit is on, so each statement run by the callers commits on its own.
            poolableConnectionFactory.setDefaultAutoCommit(true);
            poolableConnectionFactory.setDefaultReadOnly(false);
            poolableConnectionFactory.setValidationQuery("SELECT 1");

            // The factory must know its pool so that closing a pooled connection returns it to the
            // pool rather than closing it.
            poolableConnectionFactory.setPool(connectionPool);

            source = new PoolingDataSource(connectionPool);
        } catch (Exception ex) {
            logError(ex);
        }

        return source;
    }

    private final static void setDataSourceProperty(Properties properties, String key, String value) {
        // Skips null values because Properties, a Hashtable, throws NullPointerException on a null
        // value; a missing user or password is simply left unset.
        if (key != null && value != null) {
            properties.setProperty(key, value);
        }
    }    
    
    public static void main(String[] args) throws Exception {
        new Checker();
    }
}
