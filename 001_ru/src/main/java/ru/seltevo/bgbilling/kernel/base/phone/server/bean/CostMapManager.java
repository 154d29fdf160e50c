/*
 * Reads and writes a module's cost maps: the directory table holds map titles, and the item table
 * holds prefix codes with a cost, a title and a comment. getTree reads a map's items in code order
 * and arranges them as a prefix tree. Each item hangs under the nearest earlier item whose code it
 * extends. importMap parses tab-separated text into items and upserts them, and exportMap walks
 * the tree depth-first back into the same column layout. Every write ends by bumping the
 * modification time of "zone_map_" + moduleId, the key RangeMapCache compares to decide on a
 * reload.
 */
package ru.seltevo.bgbilling.kernel.base.phone.server.bean;

import seltevo.billing.server.tariff.voice.bean.TableManager;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.CostMap;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.CostMapItem;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

public class CostMapManager extends AbstractDirectoryIdDao<CostMap> {

    /**
     * Item rows of every cost map of this module, keyed in practice by (map_id, code).
     */
    private final String itemTableName;

    /**
     * Destination table joined by getTree when destination names are requested.
     */
    private final String destTableName;

    /**
     * Code-to-destination table that links item codes to destinations in getTree.
     */
    private final String codesTableName;

    public CostMapManager(Connection con, int moduleId) {
        super(con, TableManager.getPrefix(con, moduleId) + "cost_map", moduleId);

        final String prefix = TableManager.getPrefix(con, moduleId);

        this.codesTableName = prefix + "geographic_code_" + moduleId;
        this.destTableName = prefix + "dest_" + moduleId;
        this.itemTableName = prefix + "cost_map_item_" + moduleId;
    }

    @Override
    protected CostMap getFromRS(final ResultSet rs) throws SQLException {
        return new CostMap()
                .setId(rs.getInt("id"))
                .setTitle(rs.getString("title"));
    }

    @Override
    protected void updateImpl(final CostMap costMap) throws SQLException {
        Objects.requireNonNull(costMap, "costMap must be not null");

        final List<String> fields = Arrays.asList("title");
        try (final PreparedStatement ps = prepareStatement(costMap, fields)) {
            int index = 1;

            ps.setString(index++, costMap.getTitle());
            executeUpdate(costMap, index, ps);
        }
        ServerUtils.changeLastModificationTime(con, "zone_map_" + moduleId);
    }

    public List<CostMap> list(final String orderBy) throws SQLException {
        // A null orderBy falls back to sorting by title.
        return list(null, (orderBy != null)?orderBy:"title");
    }

    @Override
    public List<CostMap> directoryItems() throws SQLException {
        // All maps of the module, sorted by title.
        return list((String) null);
    }

    @Override
    public CostMap getDirectoryItem(final String title) throws SQLException {
        // Looks a map up by its exact title.
        return get("title=?", title);
    }


    /**
     * Returns a root with an empty code whose descendants are the map's items. With destination
     * set, each row also carries the destination id and title found through the geographic code
     * table. Without it, each row carries the item comment instead.
     */
    public CostMapItem getTree(final int costMapId, final boolean destination) throws SQLException {

        final CostMapItem root = new CostMapItem();
        root.setCode("");

        if (destination) {
            // Sorting by code places a prefix before the codes that extend it, which the stack
            // walk below depends on.
            String query = "SELECT item.id, item.code, item.cost, codes.dest_id, dest.title, item.title FROM " + itemTableName
                    + " as item LEFT JOIN " + codesTableName + " AS codes ON codes.code=item.code LEFT JOIN " + destTableName 
                    + " AS dest ON dest.id=codes.dest_id WHERE item.map_id=? ORDER BY item.code";

            try (final PreparedStatement ps = con.prepareStatement(query)) {

                // path[i] is the open ancestor at depth i, with the root at 0; more than 19 nested
                // levels would throw ArrayIndexOutOfBoundsException.
                final CostMapItem[] path = new CostMapItem[20];
                String lastCode = root.getCode();

                int level = 0;
                path[level] = root;

                ps.setInt(1, costMapId);
                try (final ResultSet rs = ps.executeQuery()) {

                    while (rs.next()) {
                        final String currCode = rs.getString(2);

                        final CostMapItem code = new CostMapItem();
                        code.setId(rs.getInt(1));
                        code.setCode(currCode);
                        code.setCost(rs.getBigDecimal(3));
                        // With no matching geographic code the LEFT JOIN yields NULL, which getInt
                        // reads as 0.
                        code.setDestinationId(rs.getInt(4));
                        code.setDestination(rs.getString(5));
                        code.setTitle(rs.getString(6));

                        // Pops up the stack until an ancestor's code is a prefix; the root's empty
                        // code always matches, so level stops at 0 at the lowest. Example with
                        // codes 7, 71, 712, 72: 712 sits at level 3, then 72 fails 712 and 71,
                        // matches 7 at level 1, and becomes its child at level 2.
                        if (!currCode.startsWith(lastCode)) {
                            while (-- level >= 0) {
                                if (currCode.startsWith(path[level].getCode())){ 
                                    break;
                                }
                            }
                        }

                        final CostMapItem parent = path[level];
                        parent.addChild(code);
                        level++;
                        path[level] = code;

                        lastCode = currCode;
                    }
                }
            }
        } else {

            // Same walk as above, but the item comment is read instead of destination data.
            String query = "SELECT item.id, item.code, item.cost, item.title, item.comment FROM " + itemTableName + " as item WHERE item.map_id=? ORDER BY item.code";

            try (final PreparedStatement ps = con.prepareStatement(query)) {

                final CostMapItem[] path = new CostMapItem[20];
                String lastCode = root.getCode();

                int level = 0;
                path[level] = root;

                ps.setInt(1, costMapId);
                try (final ResultSet rs = ps.executeQuery()) {

                    while (rs.next()) {
                        final String currCode = rs.getString(2);

                        final CostMapItem code = new CostMapItem();
                        code.setId(rs.getInt(1));
                        code.setCode(currCode);
                        code.setCost(rs.getBigDecimal(3));
                        code.setTitle(rs.getString(4));
                        code.setComment(rs.getString(5));

                        if (!currCode.startsWith(lastCode)) {
                            while (-- level >= 0) {
                                if (currCode.startsWith(path[level].getCode())){ 
                                    break;
                                }
                            }
                        }

                        final CostMapItem parent = path[level];
                        parent.addChild(code);
                        level++;
                        path[level] = code;

                        lastCode = currCode;
                    }
                }
            }
        }

        return root;
    }

    public void updateItem(final int costMapId, final CostMapItem item) throws SQLException {
        updateItemImpl(costMapId, item);

        ServerUtils.changeLastModificationTime(con, "zone_map_" + moduleId);
    }

    /**
     * Upsert keyed by (map_id, code): it tries UPDATE first and INSERTs only when no row changed.
     * It also bumps the cache stamp itself, so importMap bumps it once per row.
     */
    private void updateItemImpl(final int costMapId, final CostMapItem item) throws SQLException {
        boolean update = false;
        String query = "UPDATE " + itemTableName + " SET cost=?, title=?, comment=? WHERE map_id=? AND code=?";

        try (final PreparedStatement ps = con.prepareStatement(query)) {
            ps.setBigDecimal(1, item.getCost());
            ps.setString(2, item.getTitle());
            ps.setString(3, item.getComment());
            ps.setInt(4, costMapId);
            ps.setString(5, item.getCode());

            update = ps.executeUpdate() > 0;
        }

        if (!update) {
            query = "INSERT INTO " + itemTableName + " (map_id, code, cost, title, comment) VALUES (?,?,?,?,?)";
            try (final PreparedStatement insertPs = con.prepareStatement(query)) {
                insertPs.setInt(1, costMapId);
                insertPs.setString(2, item.getCode());
                insertPs.setBigDecimal(3, item.getCost());
                insertPs.setString(4, item.getTitle());
                insertPs.setString(5, item.getComment());
                insertPs.executeUpdate();
            }
        }

        ServerUtils.changeLastModificationTime(con, "zone_map_" + moduleId);
    }

    public void deleteItem(final int costMapId, final String code) throws SQLException {
        final String query = "DELETE FROM " + itemTableName + " WHERE map_id=? AND code=?";
        try (final PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, costMapId);
            ps.setString(2, code);
            ps.executeUpdate();
        }

        ServerUtils.changeLastModificationTime(con, "zone_map_" + moduleId);
    }

    /**
     * Each line is code, cost with two columns, or code, title, cost, comment with three or more;
     * lines with one column are skipped. A blank comment becomes the raw first column. Example:
     * "495\tCity\t1,50" gives cost 1.50, title "City" and comment "495". With update false, every
     * existing item of the map is deleted before the rows are written.
     */
    public void importMap(final int costMapId, final String data, String prfx, final boolean update) throws SQLException {
        if (Utils.isBlankString(prfx)) {
            prfx = null;
        }

        final List<CostMapItem> result = new ArrayList<>();
        final String[] strings = data.split("\n");
        for (String string: strings) {
            final String[] params = string.split("\t", -1);

            if (params.length > 1) {
                // избавляемся от добавления префикса к отформатированным комментариям
                String comment = null;
                if (params.length > 3) {
                    comment = params[3];
                }
                if (Utils.isBlankString(comment)) {
                    comment = params[0];
                }

                BigDecimal cost;
                String title;
                if (params.length > 2) {
                    // A comma decimal separator is accepted, and parseBigDecimal is given null as
                    // its fallback value.
                    cost = Utils.parseBigDecimal(params[2].trim().replaceAll(",", "."), null);
                    title = params[1];
                    if (Utils.isBlankString(title)) {
                        title = null;
                    }
                } else {
                    cost = Utils.parseBigDecimal(params[1].trim().replaceAll(",", "."), null);
                    title = null; 
                }

                // Each prefix that parsePrefixes returns for the first column becomes its own item
                // with the same cost, title and comment; a non-blank prfx is prepended to each
                // one.
                final List<String> prefixes = GeographicCodeManager.parsePrefixes(params[0], true);

                for (String prefix : prefixes) {

                    final CostMapItem item = new CostMapItem();

                    if (prfx == null) {
                        item.setCode(prefix);
                    } else {
                        item.setCode(prfx + prefix);
                    }

                    item.setCost(cost);
                    item.setTitle(title);
                    item.setComment(comment);

                    result.add(item);
                }
            }
        }

        // Replace mode: the map is emptied first, so codes missing from the text disappear;
        // otherwise existing codes are updated and new ones added.
        if (!update) {
            final String query = "DELETE FROM " + itemTableName + " WHERE map_id=?";
            try (final PreparedStatement ps = con.prepareStatement(query)) {
                ps.setInt(1, costMapId);
                ps.executeUpdate();
            }
        }

        for (CostMapItem item: result) {
            updateItemImpl(costMapId, item);
        }

        ServerUtils.changeLastModificationTime(con, "zone_map_" + moduleId);
    }

    /**
     * Exports the whole map, or with a non-blank code only the descendants of that code's node,
     * not the node itself; an unknown code gives an empty string.
     */
    public String exportMap(final int costMapId, final String code) throws SQLException {
        CostMapItem item = getTree(costMapId, false);

        if (Utils.notBlankString(code)) {
            item = item.findCode(code);
        }

        final StringBuilder result = new StringBuilder(100);

        if (item != null) {
            exportMap(item, result);
        }

        return result.toString();
    }

    /**
     * Writes in depth-first pre-order, one line per item, as code, title, cost, comment: the
     * four-column layout importMap reads. A null title or comment goes through maskNull, and a
     * null cost becomes an empty field.
     */
    private void exportMap(final CostMapItem item, final StringBuilder sb) {
        final List<CostMapItem> children = item.getChildren();

        if (children != null) {
            for (CostMapItem child: children) {
                final String cost = (child.getCost() != null) ? child.getCost().toString() : "";

                sb.append(child.getCode()).append("\t").append(Utils.maskNull(child.getTitle())).append("\t").append(cost).append("\t")
                        .append(Utils.maskNull(child.getComment())).append("\n");

                exportMap(child, sb);
            }
        }
    }
}
