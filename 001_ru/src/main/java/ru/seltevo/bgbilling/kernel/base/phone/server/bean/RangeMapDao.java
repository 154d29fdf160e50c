/*
 * Reads and writes a module's range maps: a directory of titled maps and an item table of number
 * ranges, each with an optional validity period, title and comment. listItems returns a map's
 * ranges sorted by start, optionally only those valid on a given date; RangeMapCache builds its
 * lists this way. importMap parses tab-separated lines into ranges and stores them, while
 * exportMap writes every range back out as text. Writes bump the modification time of "zone_map_"
 * + moduleId, which prompts RangeMapCache to reload.
 */
package ru.seltevo.bgbilling.kernel.base.phone.server.bean;

import seltevo.billing.server.tariff.voice.bean.TableManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMap;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMapItem;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

public class RangeMapDao extends AbstractDirectoryIdDao<RangeMap> {

    /**
     * Range rows of every range map of this module, tied to a map by the mapId column.
     */
    private final String itemTableName;

    public RangeMapDao(Connection con, int moduleId) {
        super(con, TableManager.getPrefix(con, moduleId) + "range_map", moduleId);

        final String prefix = TableManager.getPrefix(con, moduleId);

        this.itemTableName = prefix + "range_map_item_" + moduleId;
    }

    @Override
    protected RangeMap getFromRS(final ResultSet rs) throws SQLException {
        return new RangeMap()
                .setId(rs.getInt("id"))
                .setTitle(rs.getString("title"));
    }

    @Override
    protected void updateImpl(final RangeMap rangeMap) throws SQLException {
        Objects.requireNonNull(rangeMap, "rangeMap must be not null");

        final List<String> fields = Arrays.asList("title");
        try (final PreparedStatement ps = prepareStatement(rangeMap, fields)) {
            int index = 1;

            ps.setString(index++, rangeMap.getTitle());
            executeUpdate(rangeMap, index, ps);
        }
        ServerUtils.changeLastModificationTime(con, "zone_map_" + moduleId);
    }

    public List<RangeMap> list(final String orderBy) throws SQLException {
        // A null orderBy falls back to sorting by title.
        return list(null, (orderBy != null)?orderBy:"title");
    }

    @Override
    public List<RangeMap> directoryItems() throws SQLException {
        // All range maps of the module, sorted by title; RangeMapCache.load iterates these.
        return list((String) null);
    }

    @Override
    public RangeMap getDirectoryItem(final String title) throws SQLException {
        return get("title=?", title);
    }

    /**
     * Returns the ranges of the map whose id is passed as costMapId, sorted by rangeFrom. With a
     * date, a NULL bound counts as open. Example: dateFrom of 1 March with dateTo NULL is included
     * for 17 March but not for 28 February. With a null date every item is returned.
     */
    public List<RangeMapItem> listItems(final int costMapId, final Date date) throws SQLException {
        final ArrayList<RangeMapItem> result = new ArrayList<>();

        String query = "SELECT item.id, item.rangeFrom, item.rangeTo, item.dateFrom, item.dateTo, item.title, item.comment FROM " +
                itemTableName + " as item WHERE item.mapId=?";

        if (date != null) {
            query += " AND (item.dateFrom IS NULL OR item.dateFrom<=?) AND (item.dateTo IS NULL OR item.dateTo>=?)";
        }
        query += " ORDER BY item.rangeFrom";

        try (final PreparedStatement ps = con.prepareStatement(query)) {

            ps.setInt(1, costMapId);

            if (date != null) {
                // The same date binds both bound checks, giving an inclusive test on each side.
                ps.setDate(2, ru.seltevo.common.TimeUtils.convertDateToSqlDate(date));
                ps.setDate(3, ru.seltevo.common.TimeUtils.convertDateToSqlDate(date));
            }

            try (final ResultSet rs = ps.executeQuery()) {

                while (rs.next()) {
                    final RangeMapItem code = new RangeMapItem();
                    code.setId(rs.getInt(1));
                    code.setRangeFrom(rs.getString(2));
                    code.setRangeTo(rs.getString(3));
                    code.setDateFrom(ru.seltevo.common.TimeUtils.convertSqlDateToDate(rs.getDate(4)));
                    code.setDateTo(ru.seltevo.common.TimeUtils.convertSqlDateToDate(rs.getDate(5)));
                    code.setTitle(rs.getString(6));
                    code.setComment(rs.getString(7));

                    result.add(code);
                }
            }
        }

        // Trims spare capacity, since these lists can stay held in RangeMapCache.
        result.trimToSize();
        return result;
    }

    public void updateItem(final int costMapId, final RangeMapItem item) throws SQLException {
        updateItemImpl(costMapId, item);

        ServerUtils.changeLastModificationTime(con, "zone_map_" + moduleId);
    }

    /**
     * An item with a positive id updates that row within the given map; any other id inserts a new
     * row. An update whose id is not in the map changes nothing and does not fall back to an
     * insert.
     */
    private void updateItemImpl(final int rangeMapId, final RangeMapItem item) throws SQLException {
        if (item.getId() > 0) {
            String query = "UPDATE " + itemTableName + " SET rangeFrom=?, rangeTo=?, dateFrom=?, dateTo=?, title=?, comment=? WHERE mapId=?" +
                    " AND id=?";

            try (final PreparedStatement ps = con.prepareStatement(query)) {
                ps.setString(1, item.getRangeFrom());
                ps.setString(2, item.getRangeTo());
                ps.setDate(3, ru.seltevo.common.TimeUtils.convertDateToSqlDate(item.getDateFrom()));
                ps.setDate(4, ru.seltevo.common.TimeUtils.convertDateToSqlDate(item.getDateTo()));
                ps.setString(5, item.getTitle());
                ps.setString(6, item.getComment());


                ps.setInt(7, rangeMapId);
                ps.setInt(8, item.getId());

                ps.executeUpdate();
            }
        } else {
            String query = "INSERT INTO " + itemTableName + " (mapId, rangeFrom, rangeTo, dateFrom, dateTo, title, comment) VALUES (?,?,?,?,?,?,?)";

            try (final PreparedStatement ps = con.prepareStatement(query)) {
                ps.setInt(1, rangeMapId);
                ps.setString(2, item.getRangeFrom());
                ps.setString(3, item.getRangeTo());
                ps.setDate(4, ru.seltevo.common.TimeUtils.convertDateToSqlDate(item.getDateFrom()));
                ps.setDate(5, ru.seltevo.common.TimeUtils.convertDateToSqlDate(item.getDateTo()));
                ps.setString(6, item.getTitle());
                ps.setString(7, item.getComment());

                ps.executeUpdate();
            }
        }

        ServerUtils.changeLastModificationTime(con, "zone_map_" + moduleId);
    }

    /**
     * Removes a single range by id, and only within the given map.
     */
    public void deleteItem(final int rangeMapId, final int id) throws SQLException {
        final String query = "DELETE FROM " + itemTableName + " WHERE mapId=? AND id=?";
        try (final PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, rangeMapId);
            ps.setInt(2, id);
            ps.executeUpdate();
            ServerUtils.changeLastModificationTime(con, "zone_map_" + moduleId);
        }
    }

    /**
     * A line with four or more columns reads as range, title, dateFrom, dateTo, then an optional
     * comment. A shorter line reads as range, then an optional dateFrom and an optional dateTo,
     * with no title. Dates use the dd.MM.yyyy pattern, and a blank comment becomes the raw first
     * column. Every line the split produces becomes an item, since a split always yields at least
     * one element.
     */
    public void importMap(final int costMapId, final String data, String prfx, final boolean update) throws BGException {
        if (Utils.isBlankString(prfx)) {
            prfx = null;
        }

        final List<RangeMapItem> result = new ArrayList<>();
        final String[] strings = data.split("\n");
        for (String string: strings) {
            final String[] params = string.split("[\\t]", -1);

            if (params.length > 0) {
                // избавляемся от добавления префикса к отформатированным комментариям
                String comment = null;
                if (params.length > 4) {
                    comment = params[4];
                }
                if (Utils.isBlankString(comment)) {
                    comment = params[0];
                }

                Date dateFrom;
                Date dateTo;
                String title;
                if (params.length > 3) {
                    dateFrom = ru.seltevo.common.TimeUtils.parseDate(params[2].trim(), "dd.MM.yyyy");
                    dateTo = ru.seltevo.common.TimeUtils.parseDate(params[3].trim(), "dd.MM.yyyy");
                    title = params[1];
                    if (Utils.isBlankString(title)) {
                        title = null;
                    }
                } else {
                    if (params.length > 1) {
                        dateFrom = ru.seltevo.common.TimeUtils.parseDate(params[1].trim(), "dd.MM.yyyy");
                    } else {
                        dateFrom = null;
                    }
                    if (params.length > 2) {
                        dateTo = ru.seltevo.common.TimeUtils.parseDate(params[2].trim(), "dd.MM.yyyy");
                    } else {
                        dateTo = null;
                    }
                    title = null;
                }

                // The range is cut at the first hyphen: "100-199" gives 100 to 199, and "555"
                // alone gives 555 to 555. A non-blank prfx such as "7" turns these into 7100 to
                // 7199.
                final int index = params[0].indexOf('-');
                final String rangeFrom;
                final String rangeTo;
                if (index >= 0) {
                    rangeFrom = params[0].substring(0, index);
                    rangeTo = params[0].substring(index + 1, params[0].length());
                } else {
                    rangeFrom = params[0];
                    rangeTo = params[0];
                }

                final RangeMapItem item = new RangeMapItem();

                if (prfx == null) {
                    item.setRangeFrom(rangeFrom);
                    item.setRangeTo(rangeTo);
                } else {
                    item.setRangeFrom(prfx + rangeFrom);
                    item.setRangeTo(prfx + rangeTo);
                }

                item.setDateFrom(dateFrom);
                item.setDateTo(dateTo);
                item.setTitle(title);
                item.setComment(comment);

                result.add(item);
            }
        }

        // Replace mode empties the map before inserting; SQL errors are wrapped in BGException, as
        // the method declares only that.
        if (!update) {
            final String query = "DELETE FROM " + itemTableName + " WHERE mapId=?";
            try (final PreparedStatement ps = con.prepareStatement(query)) {
                ps.setInt(1, costMapId);
                ps.executeUpdate();
            } catch (final SQLException ex) {
                throw new BGException(ex);
            }
        }

        // A failing row aborts the import with a BGException.
        for (final RangeMapItem item: result) {
            try {
                updateItemImpl(costMapId, item);
            } catch (final SQLException ex) {
                throw new BGException(ex);
            }
        }

        ServerUtils.changeLastModificationTime(con, "zone_map_" + moduleId);
    }

    /**
     * Passing a null date exports every range, regardless of its validity dates.
     */
    public String exportMap(final int costMapId) throws SQLException {
        final List<RangeMapItem> list = listItems(costMapId, null);

        final StringBuilder result = new StringBuilder(100);
        exportMap(list, result);
        return result.toString();
    }

    /**
     * Each line is from-to, title, dateFrom, dateTo, comment. The title lands in the second column
     * and the dates in the third and fourth, as in importMap's longer layout.
     */
    private void exportMap(final List<RangeMapItem> children, final StringBuilder sb) {

        if (children != null) {
            for (final RangeMapItem child: children) {

                sb.append(child.getRangeFrom()).append('-').append(child.getRangeTo()).append("\t").append(Utils.maskNull(child.getTitle())).append("\t")
                        .append(ru.seltevo.common.TimeUtils.formatDate(child.getDateFrom())).append("\t")
                        .append(ru.seltevo.common.TimeUtils.formatDate(child.getDateTo())).append("\t")
                        .append(Utils.maskNull(child.getComment())).append("\n");

            }
        }
    }

}
