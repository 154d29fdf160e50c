/*
 * Browses the database through a web service and hands every result back as JSON text, each list
 * item being one serialized JSON object or a column name. It lists the kernel and the modules,
 * then lists tables in the configured schema by module and name mask, paging them in memory. It
 * also reads table details, one record, the column headers or a page of rows, and drops tables.
 * Every method runs its body inside tryReturn or tryCall from AbstractService and uses the
 * connection from getConnection(). Table names are placed into SQL through quoteTableName, while
 * information_schema lookups bind the name as a parameter.
 */
package ru.seltevo.bgbilling.kernel.database.server.service;

import jakarta.jws.WebService;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.database.common.service.DatabaseService;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.module.server.bean.ModuleManager;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.database.common.service.DatabaseService")
public class DatabaseServiceImpl extends AbstractService implements DatabaseService {

    @Override
    public List<String> getModulePluginList() throws BGException {
        // The list always starts with a kernel entry and is followed by one entry per module, each
        // holding an id and a title.
        return tryReturn(() -> {
            List<String> list = new ArrayList<>();

            // Id 0 stands for the kernel, the same value that searchTableNames treats as moduleId
            // == 0.
            JSONObject jsonObject = new JSONObject().put("id", 0).put("title", "Ядро");
            list.add(jsonObject.toString());

            ModuleManager moduleManager = new ModuleManager(getConnection());
            moduleManager.getModules(null).forEach(e -> {
                JSONObject json = new JSONObject();
                json.put("id", e.getId());
                json.put("title", e.getTitle());
                list.add(json.toString());
            });

            return list;
        });
    }

    @Override
    public SearchResult<String> searchTableNames(int moduleId, String tableNameMask, String [] sort, Page page) throws BGException {
        return tryReturn(() -> {
            Connection con = getConnection();
            SearchResult<String> searchResult = new SearchResult<>(page);
            List<String> list = new ArrayList<>();

            // The schema comes from setup, with a default used when the key is absent.
            String tableSchema = getSetup().get("database.table.schema", "bgbilling");

            /**
             * Для определения размера таблицы в Mb: ROUND((data_length + index_length) / 1024 / 1024, 2) `size`
             */
            String query = "SELECT table_name AS `name`, ROUND((data_length + index_length) / 1024 / 1024, 2) `size` FROM information_schema.TABLES WHERE table_schema=? ORDER BY `size` DESC, table_name ASC";

            List<TableData> tables = new ArrayList<>();
            // Rows come back largest first, with ties ordered by name, and that order is kept in
            // the result.
            try (PreparedStatement psSelect = con.prepareStatement(query);) {
                int i = 1;
                psSelect.setString(i++, tableSchema);

                try (ResultSet resultSet = psSelect.executeQuery();) {
                    while (resultSet.next()) {
                        TableData tableData = new TableData();
                        tableData.name = resultSet.getString("name");
                        tableData.size = resultSet.getBigDecimal("size");
                        tables.add(tableData);
                    }
                }

                // All filtering happens in Java after every table in the schema has been read.
                for (TableData tableData : tables) {
                    String name = tableData.name;

                    // A trailing underscore plus six digits is cut off before matching; for
                    // example "stat_3_123456" has length 13, so substring(0, 6) leaves "stat_3".
                    if (name.matches(".*_\\d{6}")) {
                        name = name.substring(0, name.length() - 7);
                    }

                    // The mask is a Java regex that must match the whole stripped name, and a
                    // blank mask disables filtering, yet the JSON still reports the unstripped
                    // name.
                    if (Utils.notBlankString(tableNameMask) && ! name.matches(tableNameMask)) {
                        // Пропускаем таблицу, никаких действий
                    } else if (moduleId == 0) {
                        // Kernel tables are those whose stripped name has no trailing underscore
                        // and digits: "contract" is listed, while "inet_serv_5" is not.
                        if (! name.matches(".*_\\d+")) {
                            JSONObject json = new JSONObject()
                                .put("name", tableData.name)
                                .put("subsystem", "ядро")
                                .put("size", tableData.size);
                            list.add(json.toString());
                        }
                    } else {
                        // Module tables end in "_" followed by the module id, so for moduleId 5
                        // "inet_serv_5" matches but "inet_serv_15" does not.
                        if (name.matches(".*_" + moduleId)) {
                            JSONObject json = new JSONObject()
                                .put("name", tableData.name)
                                .put("subsystem", ModuleCache.getInstance().getModule(moduleId).getGuiTitle() + " [ID#" + moduleId + "]")
                                .put("size", tableData.size);
                            list.add(json.toString());
                        }
                    }
                }

                // The record count is the filtered total, taken before the page is cut.
                Page.setRecordCount(page, list.size());
                List<String> pageList = new ArrayList<>(list);
                // The page is cut in memory, skipping page.indexStart() items and keeping at most
                // the page size.
                searchResult.setList(pageList.stream().skip(page.indexStart()).limit(page.getPageSize()).toList());
            }

            return searchResult;
        });
    }

    /**
     * Класс "TableData" используется для хранения в списке информации о таблице: имя и её размер.
     */
    class TableData {
        /**
         * This is the name as read from information_schema, before any suffix is stripped.
         */
        String name;
        /**
         * This is the table size in megabytes, rounded to two decimals by the query.
         */
        BigDecimal size;
    }

    /**
     * Экранирует имя таблицы для подстановки в SQL-запрос.
     */
    private static String quoteTableName(String tableName) {
        // A null name passes through unchanged as null.
        if (tableName == null) {
            return null;
        }
        // Table names cannot be bound as parameters, so the name is wrapped in backticks and any
        // inner backtick is doubled; for example a`b becomes `a``b`.
        return "`" + tableName.replace("`", "``") + "`";
    }

    @Override
    public List<String> getTableInfo(String tableName) throws BGException {
        return tryReturn(() -> {
            Connection con = getConnection();

            /**
             * Для получения количества записей в таблице
             */
            int tableRows = 0;
            // An exact count is taken from the table itself and later replaces the TABLE_ROWS
            // column, which information_schema may only estimate.
            String query = "SELECT COUNT(*) FROM " + quoteTableName(tableName);
            try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(query);) {
                // COUNT(*) yields a single row, so the loop stores that one value.
                while (rs.next()) {
                    tableRows = rs.getInt(1);
                }
            }

            List<String> list = new ArrayList<>();

            String tableSchema = getSetup().get("database.table.schema", "bgbilling");

            // Each column of the matching information_schema row becomes one name/value pair, and
            // the raw name is bound here without quoting.
            query = "SELECT * FROM information_schema.TABLES WHERE table_schema=? AND table_name=?";
            try (PreparedStatement ps = con.prepareStatement(query);) {
                int i = 1;
                ps.setString(i++, tableSchema);
                ps.setString(i++, tableName);

                try (ResultSet resultSet = ps.executeQuery();) {
                    ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
                    while (resultSet.next()) {
                        for (int column = 1; column <= resultSetMetaData.getColumnCount(); ++column) {
                            String columnName = resultSetMetaData.getColumnName(column);

                            String value;
                            // The counted value stands in for the reported row count.
                            if ("TABLE_ROWS".equals(columnName)) {
                                value = String.valueOf(tableRows);
                            } else {
                                value = resultSet.getString(column);
                            }

                            JSONObject json = new JSONObject()
                                .put("name", columnName)
                                .put("value", value);
                            list.add(json.toString());
                        }
                    }
                }
            }

            return list;
        });
    }

    @Override
    public List<String> getTableDataRecord(String tableName, int recordIndex) throws BGException {
        return tryReturn(() -> {
            Connection con = getConnection();
            List<String> list = new ArrayList<>();

            // recordIndex is a zero-based offset, so 0 returns the first row and an index past the
            // end yields an empty list.
            String query = "SELECT * FROM " + quoteTableName(tableName) + " LIMIT 1 OFFSET ?";
            try (PreparedStatement psSelect = con.prepareStatement(query);) {
                int i = 1;
                psSelect.setInt(i++, recordIndex);

                try (ResultSet resultSet = psSelect.executeQuery();) {
                    ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
                    // There is one name/value object per column of the single fetched row.
                    while (resultSet.next()) {
                        for (int column = 1; column <= resultSetMetaData.getColumnCount(); ++column) {
                            JSONObject json = new JSONObject();
                            json.put("name", resultSetMetaData.getColumnName(column));
                            json.put("value", resultSet.getString(column));
                            list.add(json.toString());
                        }
                    }
                }
            }

        return list;
        });
    }

    @Override
    public List<String> getTableDataHeaders(String tableName) throws BGException {
        return tryReturn(() -> {
            Connection con = getConnection();
            List<String> list = new ArrayList<>();

            // Only the result set metadata is read, so no row is ever fetched and only column
            // names are returned.
            String query = "SELECT * FROM " + quoteTableName(tableName) + " LIMIT 1";
            try (
                PreparedStatement psSelect = con.prepareStatement(query);
                ResultSet resultSet = psSelect.executeQuery();) {
                ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
                for (int column = 1; column <= resultSetMetaData.getColumnCount(); ++column) {
                    list.add(resultSetMetaData.getColumnName(column));
                }
            }

            return list;
        });
    }

    @Override
    public List<String> getTableData(String tableName, Page page) throws BGException {
        return tryReturn(() -> {
            Connection con = getConnection();
            List<String> list = new ArrayList<>();

            // Page.toSqlLimit(page) is appended to the query to limit the rows fetched.
            String query = "SELECT * FROM " + quoteTableName(tableName) + Page.toSqlLimit(page);
            try (
                PreparedStatement psSelect = con.prepareStatement(query);
                ResultSet resultSet = psSelect.executeQuery();
            ) {
                ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
                while (resultSet.next()) {
                    // Each row becomes one JSON object keyed by column name, with every value read
                    // as a string.
                    JSONObject json = new JSONObject();
                    for (int column = 1; column <= resultSetMetaData.getColumnCount(); ++column) {
                        json.put(resultSetMetaData.getColumnName(column), resultSet.getString(column));
                    }
                    list.add(json.toString());
                }
            }
            return list;
        });
    }

    @Override
    public void dropTables(List<String> tableNames) throws BGException {
        tryCall(() -> {
            // Only the user with id 1 may drop tables, and anyone else gets a message exception
            // before any table is touched.
            if (userId != 1) {
                throw new BGMessageException("Операция доступна только для пользователя 'admin'");
            }

            Connection con = getConnection();
            for (String tableName : tableNames) {
                // The commit follows each drop, so tables dropped earlier stay dropped if a later
                // one fails.
                ServerUtils.dropExistTable(con, tableName);
                con.commit();
            }
        });
    }
}
