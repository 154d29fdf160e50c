/*
 * Gives DAO subclasses for one table, and type B, three ways to read and write rows through the
 * shared JDBC connection. The first is a list query built from a ListParams holder, with an
 * optional second COUNT query that fills in a Page. The second is lookups and deletes by raw
 * filter text or by id. The third is reflection over @Column-annotated getters and setters, which
 * maps rows to beans and beans to INSERT or UPDATE statements. Subclasses must supply getFromRS to
 * turn the row under the cursor into a B, and updateImpl, which update() forwards to. The table
 * name is fixed at construction by AbstractDaoConstant.getTableName.
 */
package ru.seltevo.bgbilling.common.dao;

import jakarta.annotation.Nonnull;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.persistence.Column;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.Result;

/**
 * Superclass for Dao classes.
 */
public abstract class AbstractDao<B> extends AbstractDaoConstant {

    /**
     * Matches only a whole string made of word characters, whitespace, commas, underscores,
     * hyphens and dots, which is the character set of a plain ORDER BY column list.
     */
    protected static final Pattern orderByPattern = Pattern.compile("\\A[\\w\\s\\d,_\\-\\.]+\\z");

    /**
     * A moduleId of 0 and a null date keep the table name exactly as given; the four-argument
     * constructor passes all three values to AbstractDaoConstant, which resolves the final name.
     */
    public AbstractDao(final Connection connection, final String tableName) {
        this(connection, tableName, 0, null);
    }

    public AbstractDao(final Connection connection, final String tableName, final int moduleId) {
        this(connection, tableName, moduleId, null);
    }

    public AbstractDao(final Connection con, final String tableName, final int moduleId, final Date date) {
        super(con, tableName, moduleId, date);
    }

    /**
     * Creates object from table's record under ResultSet's cursor
     */
    abstract protected B getFromRS(ResultSet rs) throws SQLException;

    /**
     * Creates SQL PreparedStatement for implement list()
     */
    protected PreparedStatement listImplPS(ListParams listImplParams) throws SQLException {
        // Assembles SELECT <what> FROM <table> [join] [WHERE filter] [ORDER BY orderBy] plus the
        // page limit. For example, what "*", table "t", filter "a=?" and orderBy "id" gives
        // "SELECT * FROM t WHERE a=? ORDER BY id" followed by Page.toSqlLimit(page).
        String query = SQL_SELECT + listImplParams.what + SQL_FROM + tableName;

        // The join text is added after only a space, so it must carry its own JOIN keyword and ON
        // condition.
        if (listImplParams.join != null && listImplParams.join.length() > 0) {
            query = query + " " + listImplParams.join;
        }
        if (listImplParams.filter != null && listImplParams.filter.length() > 0) {
            query = query + SQL_WHERE + listImplParams.filter;
        }
        if (listImplParams.orderBy != null && listImplParams.orderBy.length() > 0) {
            query = query + SQL_ORDER + listImplParams.orderBy;
        }
        // The limit clause is always appended, and Page.toSqlLimit decides what a given page,
        // including null, contributes.
        query = query + Page.toSqlLimit(listImplParams.page);
        return con.prepareStatement(query);
    }

    /**
     * Builds the same FROM, join and WHERE as listImplPS but without ORDER BY or the limit, so the
     * count covers every matching row and not just the current page.
     */
    protected PreparedStatement listCountImplPS(ListParams listImplParams) throws SQLException {
        String query = SQL_SELECT + "COUNT(*)" + SQL_FROM + tableName;
        if (listImplParams.join != null && listImplParams.join.length() > 0) {
            query = query + " " + listImplParams.join;
        }
        if (listImplParams.filter != null && listImplParams.filter.length() > 0) {
            query = query + SQL_WHERE + listImplParams.filter;
        }
        return con.prepareStatement(query);
    }

    /**
     * List all ResultSet's records
     */
    protected List<B> getListFromRS(ResultSet rs) throws SQLException {
        // Reads from the current cursor position to the end, so rows already consumed by the
        // caller are not included.
        List<B> result = new ArrayList<B>();
        while (rs.next()) {
            result.add(getFromRS(rs));
        }
        return result;
    }

    /**
     * Compares two objects with null values
     */
    protected boolean eq(Object o1, Object o2) {
        // Null-safe equality: two nulls or the same reference are equal, one null is not, and
        // otherwise equals() decides.
        if (o1 == o2) {
            return true;
        }

        if (o1 == null || o2 == null) {
            return false;
        }

        return o1.equals(o2);
    }

    /**
     * List all table's rows, and if listImplParams.page is set update its recordCount
     */
    protected List<B> listImpl(ListParams listImplParams) throws SQLException {
        // If the table does not exist, an error is logged and an empty list is returned, and the
        // page record count is left untouched.
        List<B> result = new ArrayList<B>();

        if (!ServerUtils.tableExists(con, tableName)) {
            getLogger().error("Table \"{}\" not found!", tableName);
            return result;
        }

        // Read data
        try (PreparedStatement ps = listImplPS(listImplParams)) {
            // Parameters are bound in array order starting at index 1, so they must follow the
            // order of the ? marks in join, then filter.
            int idx = 0;
            if (listImplParams.params != null) {
                for (int i = 0; i < listImplParams.params.length; i++) {
                    ++idx;
                    setStatementParam(ps, idx, listImplParams.params[i]);
                }
            }
            if (getLogger().isTraceEnabled()) {
                getLogger().trace("ps = {}", ps);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(getFromRS(rs));
                }
            }
        }

        // Read count
        if (listImplParams.page != null) {
            // The count query runs only when a page was given, and it binds the same parameters
            // again because it repeats the same join and filter placeholders.
            try (PreparedStatement ps = listCountImplPS(listImplParams)) {
                int idx = 0;
                if (listImplParams.params != null) {
                    for (int i = 0; i < listImplParams.params.length; i++) {
                        ++idx;
                        setStatementParam(ps, idx, listImplParams.params[i]);
                    }
                }
                if (getLogger().isTraceEnabled()) {
                    getLogger().trace("psCount = {}", ps);
                }
                try (ResultSet rs = ps.executeQuery()) {
                    // A COUNT(*) query always returns exactly one row, so the result of next()
                    // needs no check.
                    rs.next();
                    Page.setRecordCount(listImplParams.page, rs.getInt(1));
                }
            }
        }

        return result;
    }

    protected void setStatementParam(PreparedStatement ps, int idx, Object param) throws SQLException {
        // TODO: для поиска всех мест, где используется Calendar; пока логируем такие вызовы и пытаемся разрулить
        if (param instanceof Calendar) {
            // A new BGException is passed only so that the log records the stack trace of the
            // caller; the Calendar is then replaced by its Date value before binding.
            logError("param #" + idx + " has type Calendar", new BGException());
            param = ((Calendar) param).getTime();
        }
        // Every value other than a Calendar, including null, goes to the driver unchanged through
        // setObject.
        ps.setObject(idx, param);
    }

    /**
     * List all table's rows.
     */
    public List<B> list() throws SQLException {
        // Lists with no filter and no ordering; the delegate still attaches a fresh Page, so the
        // count query also runs.
        return list(null, null);
    }

    protected List<B> list(final String filter, final String orderBy, final Object... params) throws SQLException {
        // A new Page is created here because the caller receives only the list, not the record
        // count.
        return listImpl(new ListParams().setPage(new Page()).setFilter(filter).setOrderBy(orderBy).setParams(params));
    }

    /**
     * List all table's rows.
     *
     * @param page            page
     * @param filter          filter
     * @param orderBy         orderBy
     * @param params          params
     * @return list of object
     */
    protected Result<B> list(final Page page, final String filter, final String orderBy, final Object... params)
            throws SQLException {
        // The caller's page is filled with the total record count by listImpl and returned
        // together with the rows in the Result.
        final List<B> result = listImpl(new ListParams().setPage(page).setFilter(filter).setOrderBy(orderBy).setParams(params));
        return new Result<>(result, page);
    }

    /**
     * Returns object by filter.
     *
     * @param filter filter
     * @param params params
     * @return object from database
     */
    protected B get(final String filter, final Object... params)
            throws SQLException {
        // Returns the first matching row, or null when nothing matches; further matches are
        // ignored. Parameters bind in order from index 1.
        B result = null;
        try (final PreparedStatement ps = con.prepareStatement(getQueryWithFilter(filter))) {
            for (int i = 0; i < params.length; i++) {
                setStatementParam(ps, i + 1, params[i]);
            }
            try (final ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    result = getFromRS(rs);
                }
            }
        }
        return result;
    }

    /**
     * The filter is placed after WHERE verbatim, so it must be non-empty and use ? marks for the
     * values passed as params.
     */
    protected String getQueryWithFilter(final String filter) {
        return SQL_SELECT + "*" + SQL_FROM + tableName + SQL_WHERE + filter;
    }

    protected int delete(String filter, Object... params) throws SQLException {
        int result = 0;
        // Returns the number of rows deleted. As with get, the filter is raw SQL after WHERE and
        // its ? marks are filled from params in order.
        String query = SQL_DELETE + tableName + SQL_WHERE + filter;
        try (PreparedStatement ps = con.prepareStatement(query)) {
            for (int i = 0; i < params.length; i++) {
                setStatementParam(ps, i + 1, params[i]);
            }
            result = ps.executeUpdate();
        }
        return result;
    }

    /**
     * Returns Object by ID
     */
    protected B getImpl(int id) throws SQLException {
        // Same result as getById; subclasses can override this entry point separately.
        return getById(id);
    }

    protected String getQueryById() {
        return SQL_SELECT + "*" + SQL_FROM + tableName + SQL_WHERE + "id=?";
    }

    /**
     * Returns Object by ID
     *
     * @param id ID
     * @return object from database
     */
    protected B getById(final int id)
            throws SQLException {
        B result = null;
        try (final PreparedStatement ps = con.prepareStatement(getQueryById())) {
            // The query from getQueryById must contain exactly one ?, which receives the id; an
            // override of getQueryById has to keep that.
            ps.setInt(1, id);
            try (final ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    result = getFromRS(rs);
                }
            }
        }
        return result;
    }

    protected int deleteImpl(int id) throws SQLException {
        // For example, deleteImpl(7) runs DELETE FROM <table> WHERE id=? with 7 bound and returns
        // 1 if the row existed, otherwise 0.
        return delete("id=?", id);
    }

    /**
     * Update object
     */
    abstract protected void updateImpl(B t) throws SQLException;

    /**
     * Update object
     */
    public void update(B t) throws SQLException {
        // Public entry point; the actual statement comes from the subclass's updateImpl.
        updateImpl(t);
    }

    /**
     * Builds an ORDER BY clause from "name:direction" entries, using only names found in
     * fieldNames. For example, ["name:0", "date:1"] with fieldNames containing both gives " ORDER
     * BY name, date DESC". Unknown names and entries without exactly one colon are skipped, and no
     * usable entry gives an empty string.
     */
    public String getSQLOrder(List<String> sortFields, String[] fieldNames) {
        String order = "";
        if (sortFields != null) {
            for (String field : sortFields) {
                String[] data = field.split(":");
                if (data.length == 2) {
                    for (String fieldName : fieldNames) {
                        if (fieldName.equals(data[0])) {
                            if (order.length() > 0) {
                                order = order + ", ";
                            }
                            // Only the exact text "0" means ascending; any other direction value,
                            // such as "1" or "x", produces DESC.
                            order = order + fieldName + ("0".equals(data[1]) ? "" : " DESC");
                            break;
                        }
                    }
                }
            }
        }
        return order.length() > 0 ? SQL_ORDER.concat(order) : "";
    }

    @Override
    protected Period getPeriod(ResultSet rs) throws SQLException {
        // Overrides the parent's setter-based version by building the Period directly from the
        // date_from and date_to columns.
        return new Period(rs.getDate("date_from"), rs.getDate("date_to"));
    }

    protected String queryPeriod(final Period period, @Nonnull final String fieldName) {
        Objects.requireNonNull(fieldName, "fieldName must not be null");
        // Returns the conditions for a date range on fieldName. For example, a period with both
        // ends gives " AND fieldName>=? AND fieldName<?", a period with only a start gives the
        // first part, and a null period gives "". The two ? marks line up with psSetPeriod, which
        // binds the end date plus one day, so the < condition still includes the whole last day.
        return Optional.ofNullable(period).map(p ->
                Optional.ofNullable(p.getLocalDateFrom()).map(d -> SQL_AND + fieldName + ">=?").orElse("")
                + Optional.ofNullable(p.getLocalDateTo()).map(d -> SQL_AND + fieldName + "<?").orElse("")
        ).orElse("");
    }

    // ORM --------------------------------------------------------------------

    /**
     * Create object from ResultSet
     *
     * @param rs    ResultSet object
     * @param clazz Class
     * @return created object
     * @throws SQLException exception
     */
    protected <T> T ormFromResultSet(ResultSet rs, Class<T> clazz) throws SQLException {
        try {
            // The target class needs a public no-argument constructor; any reflection failure in
            // this method is rethrown as an SQLException.
            T t = (T) clazz.getConstructor().newInstance();
            Class<?> currentClass = clazz;
            // Walks from the given class up through its superclasses until it reaches Object.
            while (!currentClass.equals(Object.class)) {
                for (Method method : currentClass.getMethods()) {
                    // A setter named setPeriod always receives the Period read from date_from and
                    // date_to, whether or not it is annotated.
                    if (method.getName().equals("setPeriod")) {
                        method.invoke(t, getPeriod(rs));
                    } else if (method.getName().startsWith("set")) {
                        for (Annotation annotation : method.getAnnotations()) {
                            if (annotation.annotationType().equals(Column.class)) {
                                Column column = (Column) annotation;
                                // An empty @Column name counts as no mapping, so such a setter is
                                // skipped. Setters with any parameter type not listed below are
                                // also left unset.
                                String columnName = column.name().isEmpty() ? null : column.name();
                                if (columnName != null && method.getParameterCount() == 1) {
                                    if (method.getParameterTypes()[0].equals(int.class)) {
                                        method.invoke(t, rs.getInt(columnName));
                                        break;
                                    } else if (method.getParameterTypes()[0].equals(long.class)) {
                                        method.invoke(t, rs.getLong(columnName));
                                        break;
                                    } else if (method.getParameterTypes()[0].equals(String.class)) {
                                        method.invoke(t, rs.getString(columnName));
                                        break;
                                    } else if (method.getParameterTypes()[0].equals(boolean.class)) {
                                        method.invoke(t, rs.getBoolean(columnName));
                                        break;
                                    } else if (method.getParameterTypes()[0].equals(LocalDateTime.class)) {
                                        method.invoke(t, TimeUtils.convertTimestampToLocalDateTime(rs.getTimestamp(columnName)));
                                        break;
                                    } else if (method.getParameterTypes()[0].equals(Date.class)) {
                                        method.invoke(t, TimeUtils.convertTimestampToDate(rs.getTimestamp(columnName)));
                                        break;
                                    } else if (method.getParameterTypes()[0].equals(Calendar.class)) {
                                        method.invoke(t, TimeUtils.convertSqlDateToCalendar(rs.getDate(columnName)));
                                        break;
                                    } else if (method.getParameterTypes()[0].isEnum()) {
                                        Class<?> enumClass = method.getParameterTypes()[0];
                                        boolean find = false;

                                        try {
                                            // Enum setters are filled by looking up a static
                                            // method on the enum named get<SimpleName>ByCode, for
                                            // example getStatusByCode for an enum Status. The int
                                            // version is tried first and the String version only
                                            // if that fails, and failures of either attempt are
                                            // silently swallowed.
                                            Method getMethod = enumClass.getDeclaredMethod("get" + enumClass.getSimpleName() + "ByCode", int.class);
                                            method.invoke(t, getMethod.invoke(null, rs.getInt(columnName)));
                                            find = true;
                                        } catch (Exception e) {
                                        }

                                        if (!find) {
                                            try {
                                                Method getMethod = enumClass.getDeclaredMethod("get" + enumClass.getSimpleName() + "ByCode", String.class);
                                                method.invoke(t, getMethod.invoke(null, rs.getString(columnName)));
                                                find = true;
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                }
                                // Only the first @Column annotation on a setter is considered.
                                break;
                            }
                        }
                    }
                }
                // Moves one level up the class hierarchy for the next pass.
                currentClass = currentClass.getSuperclass();
            }
            return t;
        } catch (Exception ex) {
            throw new SQLException(ex);
        }
    }

    /**
     * Query inserts new bean or updates existing.
     *
     * @param bean instance of bean
     * @throws SQLException if something is wrong
     */
    protected void ormUpdateImpl(Object bean) throws SQLException {
        try {
            // Runs the full insert-or-update with no extra SET text, no WHERE override and no
            // extra parameters.
            ormUpdateImpl(bean, null, null, null, null);
        } catch (Exception ex) {
            throw new SQLException(ex);
        }
    }

    /**
     * Query inserts new bean or updates existing.
     *
     * @param bean          instance of bean.
     * @param extraQuerySet the line adds raw request on the basis of several SET
     * @throws SQLException if something is wrong.
     */
    protected void ormUpdateImpl(Object bean, String extraQuerySet) throws SQLException {
        ormUpdateImpl(bean, extraQuerySet, null);
    }

    /**
     * Query inserts new bean or updates existing.
     *
     * @param bean           instance of bean.
     * @param extraQuerySet  the line adds raw request on the basis of several SET.
     * @param extraQueryWhere adds raw request on UPDATE
     * @throws SQLException if something is wrong.
     */
    protected void ormUpdateImpl(
            final Object bean,
            final String extraQuerySet,
            final String extraQueryWhere) throws SQLException {
        try {
            ormUpdateImpl(bean, extraQuerySet, extraQueryWhere, null, null);
        } catch (Exception ex) {
            throw new SQLException(ex);
        }
    }

    /**
     * Query inserts new bean or updates existing.
     *
     * @param bean             instance of the bean.
     * @param extraQuerySet    the line adds raw request on the basis of several SET.
     * @param extraQueryWhere   adds raw request on UPDATE.
     * @param extraSetParams   parameters for SQL query UPDATE.
     * @param extraWhereParams parameters after WHERE.
     * @throws SQLException is thrown if something goes wrong.
     */
    protected void ormUpdateImpl(
            final Object bean,
            final String extraQuerySet,
            final String extraQueryWhere,
            final Object[] extraSetParams,
            final Object[] extraWhereParams) throws SQLException {
        // The bean must have a public int getId(), and for inserts also setId(int). A getId below
        // 1 means the bean is new.
        Objects.requireNonNull(bean, this.getClass().getName() + " update bean must not be null");
        try {
            final Class<?> clazz = bean.getClass();
            Method getIdMethod = clazz.getMethod("getId");
            // For example, an id of 0 produces an INSERT, and an id of 5 produces an UPDATE ending
            // in WHERE id=?.
            boolean insert = (int) getIdMethod.invoke(bean) < 1;
            // Both statements use the MySQL-style "... SET col=?, col=?" form, so one column list
            // serves both INSERT and UPDATE.
            String query = (insert ? SQL_INSERT : SQL_UPDATE) + tableName + SQL_SET;
            String setQuery = extraQuerySet == null ? "" : extraQuerySet;
            // The extra SET text comes first, so its ? marks are bound first from extraSetParams.
            // Then each public getter named get* or is* with a non-empty @Column name adds a
            // backtick-quoted `column`=?, and getPeriod adds date_from=?, date_to=?.
            for (Method method : clazz.getMethods()) {
                if (method.getName().equals("getPeriod")) {
                    if (setQuery.length() > 0) setQuery = setQuery + ", ";
                    setQuery = setQuery + "date_from=?, date_to=?";
                } else if (method.getName().startsWith("get") || method.getName().startsWith("is")) {
                    for (Annotation annotation : method.getAnnotations()) {
                        if (annotation.annotationType().equals(Column.class)) {
                            Column column = (Column) annotation;
                            String columnName = column.name().isEmpty() ? null : column.name();
                            // A getter whose @Column name is empty contributes no column, and the
                            // binding loop below skips it the same way.
                            if (columnName == null) break;
                            if (setQuery.length() > 0) setQuery = setQuery + ", ";
                            setQuery = setQuery + "`" + columnName + "`=?";
                            break;
                        }
                    }
                }
            }
            query += setQuery;

            // Inserts take no WHERE clause; updates use extraQueryWhere when it is non-blank, or
            // otherwise id=?.
            if (!insert) {
                if (Utils.notBlankString(extraQueryWhere)) {
                    query = query + SQL_WHERE + extraQueryWhere;
                } else {
                    query = query + SQL_WHERE + "id=?";
                }
            }

            // Generated keys are requested so that the new id can be read back after an insert.
            try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
                int index = 1;
                // Placeholder numbering starts with the extra SET values, matching their position
                // at the start of the SET list.
                if (extraSetParams != null) {
                    for (Object param : extraSetParams) {
                        setStatementParam(ps, index++, param);
                    }
                }

                // Walks the getters again with the same tests as the SET builder, so each branch
                // that added a column must bind exactly one value, and a period must bind two, for
                // the ? positions to line up.
                for (Method method : clazz.getMethods()) {
                    if (method.getName().equals("getPeriod")) {
                        Period period = (Period) method.invoke(bean);
                        ps.setDate(index++, TimeUtils.convertDateToSqlDate(period.getDateFrom()));
                        ps.setDate(index++, TimeUtils.convertDateToSqlDate(period.getDateTo()));
                    } else if (method.getName().startsWith("get") || method.getName().startsWith("is")) {
                        for (Annotation annotation : method.getAnnotations()) {
                            if (annotation.annotationType().equals(Column.class)) {
                                // Getters whose @Column name is empty are skipped, mirroring the
                                // SET builder.
                                if (((Column) annotation).name().isEmpty()) break;
                                Class<?> returnClass = method.getReturnType();
                                if (returnClass.equals(int.class)) {
                                    ps.setInt(index++, (int) method.invoke(bean));
                                } else if (returnClass.equals(long.class)) {
                                    ps.setLong(index++, (long) method.invoke(bean));
                                } else if (returnClass.equals(boolean.class)) {
                                    ps.setBoolean(index++, (boolean) method.invoke(bean));
                                } else if (returnClass.equals(String.class)) {
                                    // A null String is passed through Utils.maskNull before
                                    // binding.
                                    ps.setString(index++, Utils.maskNull((String) method.invoke(bean)));
                                } else if (returnClass.equals(LocalDateTime.class)) {
                                    LocalDateTime value = (LocalDateTime) method.invoke(bean);
                                    ps.setTimestamp(index++, value == null ? null : Timestamp.valueOf(value));
                                } else if (returnClass.equals(Integer.class) || returnClass.equals(Long.class)) {
                                    ps.setObject(index++, method.invoke(bean));
                                } else if (returnClass.equals(Date.class)) {
                                    ps.setDate(index++, TimeUtils.convertDateToSqlDate((Date) method.invoke(bean)));
                                } else if (returnClass.equals(Calendar.class)) {
                                    ps.setDate(index++, TimeUtils.convertCalendarToSqlDate((Calendar) method.invoke(bean)));
                                } else if (returnClass.isEnum()) {
                                    Method getCode = null;
                                    try {
                                        getCode = returnClass.getMethod("getCode");
                                        Object value = method.invoke(bean);
                                        // A null enum value is stored as SQL NULL. Otherwise the
                                        // enum's public getCode() result is bound as a String, an
                                        // int or an object according to its return type. If
                                        // getCode is missing, the exception is logged and
                                        // rethrown, which ends up as an SQLException.
                                        if (value == null) {
                                            ps.setNull(index++, Types.NULL);
                                        } else if (getCode != null) {
                                            if (getCode.getReturnType().equals(String.class)) {
                                                ps.setString(index++, (String) getCode.invoke(value));
                                            } else if (getCode.getReturnType().equals(int.class)) {
                                                ps.setInt(index++, (int) getCode.invoke(value));
                                            } else {
                                                ps.setObject(index++, getCode.invoke(value));
                                            }
                                        }
                                    } catch (Exception ex) {
                                        logError(ex);
                                        throw ex;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }

                // On update the id is always bound last, after all column values and the
                // extraWhereParams given for extraQueryWhere.
                if (!insert) {
                    if (Utils.notBlankString(extraQueryWhere) && extraWhereParams != null) {
                        for (Object param : extraWhereParams) {
                            setStatementParam(ps, index++, param);
                        }
                    }
                    ps.setInt(index++, (int) getIdMethod.invoke(bean));
                }

                // One statement writes the whole bean; an UPDATE that matches no row raises no
                // error here.
                ps.executeUpdate();

                if (insert) {
                    // After an insert, the generated key from ServerUtils.lastInsertId is written
                    // back into the bean, so a later save of the same bean becomes an UPDATE.
                    Method setIdMethod = clazz.getMethod("setId", int.class);
                    setIdMethod.invoke(bean, ServerUtils.lastInsertId(ps));
                }
            }
        } catch (Exception ex) {
            throw new SQLException(ex);
        }
    }

    /**
     * Parameter holder for listImpl, with chainable setters. A null page means no COUNT query
     * runs, and params must follow the order of the ? marks in join and then filter.
     */
    protected static class ListParams {

        /**
         * The select list defaults to all columns.
         */
        private String what = "*";
        private String join;
        private String filter;
        private String orderBy;
        private String sumFieldName;
        private Page page;
        private Object[] params;

        public ListParams() {
        }

        public String getWhat() {
            return what;
        }

        public String getJoin() {
            return join;
        }

        public String getFilter() {
            return filter;
        }

        public String getOrderBy() {
            return orderBy;
        }

        public String getSumFieldName() {
            return sumFieldName;
        }

        public Page getPage() {
            return page;
        }

        public Object[] getParams() {
            return params;
        }

        public ListParams setWhat(String what) {
            this.what = what;
            return this;
        }

        public ListParams setJoin(String join) {
            this.join = join;
            return this;
        }

        public ListParams setFilter(String filter) {
            this.filter = filter;
            return this;
        }

        public ListParams setOrderBy(String orderBy) {
            this.orderBy = orderBy;
            return this;
        }

        public ListParams setSumFieldName(String sumFieldName) {
            this.sumFieldName = sumFieldName;
            return this;
        }

        public ListParams setPage(Page page) {
            this.page = page;
            return this;
        }

        public ListParams setParams(Object[] params) {
            this.params = params;
            return this;
        }
    }
}
