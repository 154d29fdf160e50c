/*
 * Stores named range maps and their dated items in per-module database tables, and converts a
 * map's items to and from tab-separated text. Map rows go through the generic directory DAO base
 * class, while item rows are read and written with hand-built SQL against a separate item table
 * named in the constructor. Every write path ends by touching the modification time registered
 * under "zone_map_" plus the module id. Import parses all lines before changing the database.
 * Export reads the items through listItems with no date filter and writes the same five-column
 * layout that import accepts.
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
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class RangeMapDao
    extends AbstractDirectoryIdDao<RangeMap>
{
    /**
     * Item table name is the module prefix, then "range_map_item_", then the module id, so each
     * module has its own item table; the map table passed to the base class has no id suffix.
     */
    private final String itemTableName;

    public RangeMapDao( Connection con, int moduleId )
    {
        // The prefix is looked up twice: once inside the super call, because nothing can run
        // before it, and again for the item table.
        super( con, TableManager.getPrefix( con, moduleId ) + "range_map", moduleId );
        final String prefix = TableManager.getPrefix( con, moduleId );
        itemTableName = prefix + "range_map_item_" + moduleId;
    }

    @Override
    protected RangeMap getFromRS( ResultSet rs )
        throws SQLException
    {
        // Only id and title are mapped onto the bean.
        return new RangeMap().setId( rs.getInt( "id" ) ).setTitle( rs.getString( "title" ) );
    }

    @Override
    protected void updateImpl(RangeMap rangeMap ) throws SQLException
    {
        Objects.requireNonNull( rangeMap, "rangeMap must be not null" );
        // The column list and the bound parameters must stay in the same order: title is parameter
        // 1, and index, now 2, is handed to executeUpdate so any further parameters it binds come
        // after title.
        List<String> fields = Arrays.asList( "title" );
        try( PreparedStatement ps = prepareStatement( rangeMap, fields ) )
        {
            int index = 1;
            ps.setString( index++, rangeMap.getTitle() );
            executeUpdate( rangeMap, index, ps );
        }
        // Touches the same "zone_map_" plus module id timestamp that every item write touches, so
        // renaming a map also counts as a change.
        ServerUtils.changeLastModificationTime( con, "zone_map_" + moduleId );
    }

    public List<RangeMap> list( String orderBy ) throws SQLException
    {
        // A null order falls back to sorting by title.
        if( orderBy == null )
            orderBy = "title";
        return list( null, orderBy );
    }

    public List<RangeMap> directoryItems() throws SQLException
    {
        // The cast selects the one-argument overload above, so directory items come back sorted by
        // title.
        return list( ( String ) null );
    }

    @Override
    public RangeMap getDirectoryItem( String title )
        throws SQLException
    {
        return get( "title=?", title );
    }

    public List<RangeMapItem> listItems( int costMapId, Date date ) throws SQLException
    {
        ArrayList<RangeMapItem> result = new ArrayList<>();
        // Columns are read back by position 1 to 7, so the select list order must match the
        // getters below.
        String query = "SELECT item.id, item.rangeFrom, item.rangeTo, item.dateFrom, item.dateTo, item.title, item.comment FROM "
            + itemTableName + " as item " + "WHERE item.mapId=?";
        if( date != null )
        {
            // The validity window is inclusive, and a null dateFrom or dateTo counts as
            // open-ended: an item with both null matches every date. A null date argument skips
            // this filter entirely.
            query += " AND (item.dateFrom IS NULL OR item.dateFrom<=?) AND (item.dateTo IS NULL OR item.dateTo>=?)";
        }
        query += " ORDER BY item.rangeFrom";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            // Only the map id is always bound; the same date fills placeholders 2 and 3 only when
            // the date clause was added above.
            ps.setInt( 1, costMapId );
            if( date != null )
            {
                ps.setDate( 2, TimeUtils.convertDateToSqlDate( date ) );
                ps.setDate( 3, TimeUtils.convertDateToSqlDate( date ) );
            }
            try( ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    RangeMapItem code = new RangeMapItem()
                        .setId( rs.getInt( 1 ) )
                        .setRangeFrom( rs.getString( 2 ) )
                        .setRangeTo( rs.getString( 3 ) )
                        .setDateFrom( TimeUtils.convertSqlDateToDate( rs.getDate( 4 ) ) )
                        .setDateTo( TimeUtils.convertSqlDateToDate( rs.getDate( 5 ) ) )
                        .setTitle( rs.getString( 6 ) )
                        .setComment( rs.getString( 7 ) );
                    result.add( code );
                }
            }
        }
        // Drops spare capacity because the list goes back to callers as it is.
        result.trimToSize();
        return result;
    }

    public void updateItem( int costMapId, RangeMapItem item ) throws SQLException
    {
        updateItemImpl( costMapId, item );
        ServerUtils.changeLastModificationTime( con, "zone_map_" + moduleId );
    }

    /**
     * An id above zero means an existing row, updated only where both mapId and id match, so an id
     * from another map changes nothing. Zero or a negative id inserts a new row under the given
     * map.
     */
    private void updateItemImpl( int rangeMapId, RangeMapItem item ) throws SQLException
    {
        if( item.getId() > 0 )
        {
            String query = "UPDATE " + itemTableName
                + " SET rangeFrom=?, rangeTo=?, dateFrom=?, dateTo=?, title=?, comment=? "
                + "WHERE mapId=? AND id=?";
            try( PreparedStatement ps = con.prepareStatement( query ) )
            {
                ps.setString( 1, item.getRangeFrom() );
                ps.setString( 2, item.getRangeTo() );
                ps.setDate( 3, TimeUtils.convertDateToSqlDate( item.getDateFrom() ) );
                ps.setDate( 4, TimeUtils.convertDateToSqlDate( item.getDateTo() ) );
                ps.setString( 5, item.getTitle() );
                ps.setString( 6, item.getComment() );
                ps.setInt( 7, rangeMapId );
                ps.setInt( 8, item.getId() );
                ps.executeUpdate();
            }
        }
        else
        {
            String query = "INSERT INTO " + itemTableName + " (mapId, rangeFrom, rangeTo, dateFrom, dateTo, "
                + "title, comment) VALUES (?,?,?,?,?,?,?)";
            try( PreparedStatement ps = con.prepareStatement( query ) )
            {
                ps.setInt( 1, rangeMapId );
                ps.setString( 2, item.getRangeFrom() );
                ps.setString( 3, item.getRangeTo() );
                ps.setDate( 4, TimeUtils.convertDateToSqlDate( item.getDateFrom() ) );
                ps.setDate( 5, TimeUtils.convertDateToSqlDate( item.getDateTo() ) );
                ps.setString( 6, item.getTitle() );
                ps.setString( 7, item.getComment() );
                ps.executeUpdate();
            }
        }
        ServerUtils.changeLastModificationTime( con, "zone_map_" + moduleId );
    }

    public void deleteItem( int rangeMapId, int id ) throws SQLException
    {
        // Both mapId and id must match, so a wrong map id deletes nothing and raises no error.
        String query = "DELETE FROM " + itemTableName + " WHERE mapId=? AND id=?";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setInt( 1, rangeMapId );
            ps.setInt( 2, id );
            ps.executeUpdate();
            ServerUtils.changeLastModificationTime( con, "zone_map_" + moduleId );
        }
    }

    /**
     * Parses tab-separated lines: range, then either title, dateFrom, dateTo, comment (four or
     * more fields) or just dateFrom and dateTo. Without update the map is emptied first; a failing
     * item aborts the import with a BGException.
     */
    public void importMap( int costMapId, String data, String prfx, boolean update ) throws BGException
    {
        // A blank prefix becomes null so that nothing is prepended to the ranges.
        if( Utils.isBlankString( prfx ) )
            prfx = null;
        List<RangeMapItem> result = new ArrayList<RangeMapItem>();
        // String.split drops trailing empty strings, so a final newline adds no item. A blank line
        // in the middle still yields a params array with one empty field.
        String[] strings = data.split( "\n" );
        for( String string : strings )
        {
            // The limit of -1 keeps trailing empty fields, so a line ending in tabs still reports
            // its full field count.
            String[] params = string.split( "[\\t]", -1 );
            if( params.length > 0 )
            {
                String comment = null;
                // The fifth field is the comment; when it is absent or blank, the raw range text,
                // such as "100-199", is used instead.
                if( params.length > 4 )
                {
                    comment = params[4];
                }
                if( Utils.isBlankString( comment ) )
                    comment = params[0];
                Date dateFrom;
                Date dateTo;
                String title;
                // Four or more fields use the long layout: range, title, dateFrom, dateTo. With
                // fewer fields, fields 2 and 3 are taken as the dates and the title stays null.
                if( params.length > 3 )
                {
                    // Dates must be day.month.year with a four-digit year, separated by dots.
                    dateFrom = TimeUtils.parseDate( params[2].trim(), "dd.MM.yyyy" );
                    dateTo = TimeUtils.parseDate( params[3].trim(), "dd.MM.yyyy" );
                    title = params[1];
                    if( Utils.isBlankString( title ) )
                        title = null;
                }
                else
                {
                    if( params.length > 1 )
                        dateFrom = TimeUtils.parseDate( params[1].trim(), "dd.MM.yyyy" );
                    else
                        dateFrom = null;
                    if( params.length > 2 )
                        dateTo = TimeUtils.parseDate( params[2].trim(), "dd.MM.yyyy" );
                    else
                        dateTo = null;
                    title = null;
                }
                String rangeFrom;
                String rangeTo;
                // The first '-' splits the range: "100-199" gives from "100" and to "199", while
                // "555" gives "555" for both ends.
                int index = params[0].indexOf( '-' );
                if( index >= 0 )
                {
                    rangeFrom = params[0].substring( 0, index );
                    rangeTo = params[0].substring( index + 1, params[0].length() );
                }
                else
                {
                    rangeFrom = params[0];
                    rangeTo = params[0];
                }
                RangeMapItem item = new RangeMapItem();
                // With prefix "7", the range "100-199" is stored as "7100" to "7199".
                if( prfx == null )
                {
                    item.setRangeFrom( rangeFrom );
                    item.setRangeTo( rangeTo );
                }
                else
                {
                    item.setRangeFrom( prfx + rangeFrom );
                    item.setRangeTo( prfx + rangeTo );
                }
                item.setDateFrom( dateFrom );
                item.setDateTo( dateTo );
                item.setTitle( title );
                item.setComment( comment );

                result.add( item );
            }
        }
        // The database changes only after every line is parsed. Without update, all items of the
        // map are deleted first, so the import replaces the map instead of adding to it.
        if( !update )
        {
            String query = "DELETE FROM " + itemTableName + " WHERE mapId=?";
            try( PreparedStatement ps = con.prepareStatement( query ) )
            {
                ps.setInt( 1, costMapId );
                ps.executeUpdate();
            }
            catch( SQLException ex )
            {
                throw new BGException( ex );
            }
        }
        // Items are written one at a time through updateItemImpl; the first SQL failure is
        // rethrown as BGException and stops the loop.
        for( RangeMapItem item : result )
        {
            try
            {
                updateItemImpl( costMapId, item );
            }
            catch( SQLException ex )
            {
                throw new BGException( ex );
            }
        }
        ServerUtils.changeLastModificationTime( con, "zone_map_" + moduleId );
    }

    public String exportMap( int costMapId ) throws SQLException
    {
        // A null date skips the validity filter, so expired and future items are exported too,
        // ordered by rangeFrom.
        List<RangeMapItem> list = listItems( costMapId, null );
        StringBuilder result = new StringBuilder( 100 );
        exportMap( list, result );
        return result.toString();
    }

    private void exportMap( final List<RangeMapItem> children, final StringBuilder sb )
    {
        if( children != null )
        {
            for( RangeMapItem child : children )
            {
                // Writes five tab-separated fields in the order that import's long layout reads
                // them. The range is always written with '-', even when both ends are equal, and a
                // null title or comment passes through maskNull.
                sb.append( child.getRangeFrom() ).append( '-' ).append( child.getRangeTo() )
                    .append( "\t" ).append( Utils.maskNull( child.getTitle() ) )
                    .append( "\t" ).append( TimeUtils.formatDate( child.getDateFrom() ) )
                    .append( "\t" ).append( TimeUtils.formatDate( child.getDateTo() ) )
                    .append( "\t" ).append( Utils.maskNull( child.getComment() ) )
                    .append( "\n" );
            }
        }
    }
}
