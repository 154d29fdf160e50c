/*
 * Supplies DAO classes with SQL keyword fragments and with the connection, module id and resolved
 * table name fixed at construction. It also provides helpers that build ORDER BY and IN text and
 * bind optional values to prepared statements. The keyword constants carry their own surrounding
 * spaces, so they can be joined directly into query text. The binding helpers either skip a value,
 * advancing an IndexHolder only when they write, or bind a typed NULL. psSetPeriod returns the
 * next free index, so calls can be chained. It extends BGLogger, which provides the logging that
 * the DAOs use.
 */
package ru.seltevo.bgbilling.common.dao;

import jakarta.annotation.Nonnull;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IndexHolder;
import ru.seltevo.common.model.Period;

public class AbstractDaoConstant  extends BGLogger {

    protected static final String SQL_INSERT = "INSERT INTO ";
    protected static final String SQL_SELECT = "SELECT ";
    protected static final String SQL_DISTINCT = "DISTINCT ";
    protected static final String SQL_UPDATE = "UPDATE ";
    protected static final String SQL_DELETE = "DELETE FROM ";
    protected static final String SQL_LEFT_JOIN = " LEFT JOIN ";
    protected static final String SQL_JOIN = " JOIN ";
    protected static final String SQL_VALUES = " VALUES ";
    protected static final String SQL_WHERE = " WHERE ";
    protected static final String SQL_ORDER = " ORDER BY ";
    protected static final String SQL_GROUP = " GROUP BY ";
    protected static final String SQL_LIMIT = " LIMIT ";
    protected static final String SQL_FROM = " FROM ";
    protected static final String SQL_ALL = " * ";
    protected static final String SQL_SET = " SET ";
    protected static final String SQL_IN = " IN ";
    protected static final String SQL_AND = " AND ";
    protected static final String SQL_EQ = "=?";
    protected static final String SQL_EQCS = "=?, ";
    protected static final String SQL_ON = " ON ";
    protected static final String SQL_NOT_IN = " NOT IN ";
    protected static final String SQL_ON_DUPLICATE_KEY_UPDATE = " ON DUPLICATE KEY UPDATE ";

    public static final String ERROR = "error";

    protected Map<String, String> fields;

    protected final int moduleId;
    protected final Connection con;
    protected final String tableName;

    protected AbstractDaoConstant(final Connection con) {
        this(con, null, 0);
    }

    protected AbstractDaoConstant(final Connection con, final int moduleId) {
        this(con, null, moduleId);
    }

    protected AbstractDaoConstant(final Connection con, final String tableName, final int moduleId) {
        this(con, tableName, moduleId, null);
    }

    /**
     * The table name is resolved once here, and subclasses read the protected tableName from then
     * on.
     */
    protected AbstractDaoConstant(final Connection con, final String tableName, final int moduleId, final Date date) {
        this.con = con;
        this.moduleId = moduleId;
        this.tableName = getTableName(tableName, moduleId, date);
    }

    /**
     * A positive moduleId adds a module suffix, and a non-null date selects a monthly table
     * through ServerUtils. For example, ("contract", 2, null) gives "contract_2", and ("contract",
     * 0, null) gives "contract" unchanged.
     */
    protected String getTableName(final String tableName, final int moduleId, final Date date) {
        if (moduleId > 0) {
            if (date != null) {
                return ServerUtils.getModuleMonthTableName(tableName, date, moduleId);
            } else {
                return tableName + "_" + moduleId;
            }
        } else {
            if (date != null) {
                return ServerUtils.getMonthTableName(tableName, date);
            }
            return tableName;
        }
    }

    protected Period getPeriod(ResultSet rs) throws SQLException {
        // Builds the Period through its setters from the date_from and date_to columns of the
        // current row.
        Period period = new Period();
        period.setDateFrom(rs.getDate("date_from"));
        period.setDateTo(rs.getDate("date_to"));
        return period;
    }

    /**
     * Adds " ORDER BY " only when at least one sort entry mapped to a field, so an empty result
     * adds nothing to a query.
     */
    public String getSQLOrder(final String[] sort, final Map<String, String> fields) {
        final String orderFields = getSQLOrderFields(sort, fields);
        return Utils.notEmptyString(orderFields) ? SQL_ORDER.concat(orderFields) : "";
    }

    /**
     * Maps each "key:direction" entry through the fields map to a column expression. For example,
     * ["title:1"] with {"title" -> "c.title"} gives "c.title DESC", while "title:0" gives
     * "c.title". Keys not in the map, entries without exactly one colon, or a null sort or map are
     * skipped.
     */
    public String getSQLOrderFields(final String[] sort, final Map<String, String> fields) {
        StringBuilder order = new StringBuilder();
        if (sort != null && fields != null) {
            for (String field : sort) {
                String[] data = field.split(":");
                if (data.length == 2) {
                    String fieldName = fields.get(data[0]);
                    if (fieldName != null) {
                        if (order.length() > 0) {
                            order.append(", ");
                        }
                        order.append(fieldName).append("0".equals(data[1]) ? "" : " DESC");
                    }
                }
            }
        }
        return order.toString();
    }

    protected void psSetInt(
            final PreparedStatement ps,
            final boolean setInt,
            final IndexHolder index,
            final int value) throws SQLException {
        // The IndexHolder is touched only when the flag is set, so placeholders stay numbered
        // consistently with a query that added its condition under the same flag.
        if (setInt) {
            ps.setInt(index.getNext(), value);
        }
    }

    protected void psSetDate(
            final PreparedStatement ps,
            final boolean setDate,
            final IndexHolder index,
            final Date date) throws SQLException {
        if (setDate) {
            ps.setDate(index.getNext(), TimeUtils.convertDateToSqlDate(date));
        }
    }

    protected void psSetString(
            final PreparedStatement ps,
            final boolean setString,
            final IndexHolder index,
            final String text) throws SQLException {
        if (setString) {
            ps.setString(index.getNext(), text);
        }
    }

    /**
     * The ids are written into the SQL as text and are not bound as parameters, so the returned
     * fragment adds no ? marks. A collection that Utils does not treat as non-empty gives "".
     */
    protected String queryAndIn(final Collection<Integer> ids, final String fieldName) {
        return Utils.notEmptyCollection(ids) ? SQL_AND + fieldName + SQL_IN + "( " + Utils.toString(ids) + " )" : "";
    }

    /**
     * Binds a typed NULL when the value is absent, instead of unboxing it.
     */
    protected void psSetIntOrNull(final PreparedStatement ps, final int index, final Integer value) throws SQLException {
        if (value == null) {
            ps.setNull(index, Types.INTEGER);
        } else {
            ps.setInt(index, value);
        }
    }

    protected void psSetStringOrNull(final PreparedStatement ps, final int index, final String value) throws SQLException {
        if (value == null) {
            ps.setNull(index, Types.VARCHAR);
        } else {
            ps.setString(index, value);
        }
    }

    protected void psSetTimestampOrNull(final PreparedStatement ps, final int index, final LocalDateTime value) throws SQLException {
        if (value == null) {
            ps.setNull(index, Types.TIMESTAMP);
        } else {
            // A non-null LocalDateTime is passed directly to setObject, relying on the driver's
            // java.time support.
            ps.setObject(index, value);
        }
    }

    protected void psSetDateOrNull(final PreparedStatement ps, final int index, final Date value) throws SQLException {
        if (value == null) {
            ps.setNull(index, Types.DATE);
        } else {
            ps.setDate(index, TimeUtils.convertDateToSqlDate(value));
        }
    }

    /**
     * Returns the next free parameter index. For example, starting at 3 with both ends set, it
     * binds 3 and 4 and returns 5; with only a start it returns 4; with a null period it binds
     * nothing and returns 3.
     */
    protected int psSetPeriod(@Nonnull final PreparedStatement ps, final int index, final Period period) throws SQLException {
        Objects.requireNonNull(ps, "ps must not be null");
        if (period == null) {
            return index;
        } else {
            int newIndex = index;
            final LocalDate from = period.getLocalDateFrom();
            if (from != null) {
                ps.setDate(newIndex++, TimeUtils.convertLocalDateToSqlDate(from));
            }
            final LocalDate to = period.getLocalDateTo();
            if (to != null) {
                // The end date is bound as the following day, to serve as the exclusive upper
                // bound of the "<?" condition built by queryPeriod.
                ps.setDate(newIndex++, TimeUtils.convertLocalDateToSqlDate(to.plusDays(1)));
            }

            return newIndex;
        }
    }
}
