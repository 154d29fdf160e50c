/*
 * Gives the address-table DAOs shared reads, paged lists, deletes and counts over one table, while
 * subclasses supply the bean factory, the row mapper and the save. Reads build SQL from tableName,
 * bind parameters by position and hand each row to getFromRS; listImpl also fills the Page's
 * record count. The public helpers rethrow SQLException as BGException, and the Directory methods
 * delegate to get, update and delete.
 */
package ru.seltevo.oss.kernel.directories.address.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.dao.AbstractDaoConstant;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressPrefixSuffix;

/**
 * Основа DAO адресного справочника (таблицы address_*): чтение, список, сохранение и удаление
 * записей по id; ошибки SQL отдаются как BGException.
 */
public abstract class AbstractAddressDao<B extends Id>
    extends AbstractDaoConstant
    implements Directory<B>
{
    public AbstractAddressDao( Connection con, String table )
    {
        super( con, table, 0 );
    }

    /**
     * Supplies the empty bean that getBaseFromRS fills; each subclass returns its own bean type.
     */
    protected abstract B newBean();

    /**
     * Turns the current row into a bean. get and both listImpl variants call it once per row, so
     * it must not move the cursor.
     */
    protected abstract B getFromRS( ResultSet rs )
        throws SQLException, BGException;

    protected abstract void updateImpl( B item )
        throws BGException, SQLException;

    /**
     * Общие поля записи (id, название, префикс и суффикс), колонки читаются с именем таблицы.
     */
    protected B getBaseFromRS( ResultSet rs )
        throws SQLException
    {
        B result = newBean();
        // Columns are read by table-qualified labels, so the values stay this table's when the
        // join in listImpl brings in same-named columns from other tables.
        result.setId( rs.getInt( tableName + ".id" ) );
        if( result instanceof IdTitle )
        {
            ((IdTitle)result).setTitle( rs.getString( tableName + ".title" ) );
        }
        if( result instanceof AddressPrefixSuffix )
        {
            ((AddressPrefixSuffix)result).setTitlePrefix( rs.getString( tableName + ".title_prefix" ) );
            ((AddressPrefixSuffix)result).setTitleSuffix( rs.getString( tableName + ".title_suffix" ) );
        }
        return result;
    }

    /**
     * Запрос записи, к которому дописывается имя колонки условия.
     */
    protected String getQuery()
    {
        // Ends with the table name and a dot so callers can append a column condition: for table
        // t, getQueryById gives SELECT * FROM t WHERE t.id=?.
        return "SELECT * FROM " + tableName + " WHERE " + tableName + ".";
    }

    protected String getQueryById()
    {
        return getQuery() + "id=?";
    }

    /**
     * @return запись с кодом id или null
     */
    public B get( int id )
        throws BGException
    {
        try( PreparedStatement ps = con.prepareStatement( getQueryById() ) )
        {
            ps.setInt( 1, id );
            try( ResultSet rs = ps.executeQuery() )
            {
                return rs.next() ? getFromRS( rs ) : null;
            }
        }
        catch( SQLException ex )
        {
            throw new BGException( ex );
        }
    }

    /**
     * @return первая запись по условию where или null
     */
    protected B get( String where, Object... params )
        throws BGException
    {
        try
        {
            // Requests a one-record page from the start, so an empty list means no match.
            List<B> list = listImpl( new Page( 1, 1 ), where, null, params );
            return list.isEmpty() ? null : list.get( 0 );
        }
        catch( SQLException ex )
        {
            throw new BGException( ex );
        }
    }

    protected List<B> list( String where, String orderBy, Object... params )
        throws BGException
    {
        try
        {
            return listImpl( new Page(), where, orderBy, params );
        }
        catch( SQLException ex )
        {
            throw new BGException( ex );
        }
    }

    protected List<B> listImpl( Page page, String where, String orderBy, Object... params )
        throws BGException, SQLException
    {
        return listImpl( page, "*", null, where, orderBy, params );
    }

    /**
     * SELECT what FROM таблица join WHERE where ORDER BY orderBy с ограничением страницы page; у
     * страницы проставляется общее число записей по условию.
     */
    protected List<B> listImpl( Page page, String what, String join, String where, String orderBy, Object... params )
        throws BGException, SQLException
    {
        // The FROM part is built once and reused by the COUNT query below, so both see the same
        // join, condition and parameters. Example: join null and where "city_id=?" give " FROM t
        // WHERE city_id=?".
        String from = " FROM " + tableName + (join != null ? " " + join : "")
            + (where != null && !where.isEmpty() ? " WHERE " + where : "");

        List<B> result = new ArrayList<>();
        // ORDER BY and the page limit go only into the data query; a null or empty orderBy or
        // where adds no clause.
        String query = "SELECT " + what + from + (orderBy != null && !orderBy.isEmpty() ? " ORDER BY " + orderBy : "") + Page.toSqlLimit( page );
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            setParams( ps, params );
            try( ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    result.add( getFromRS( rs ) );
                }
            }
        }

        // A null page skips counting altogether.
        if( page != null )
        {
            // With a positive page size, the total comes from a separate COUNT over the same FROM;
            // otherwise the number of rows read is the total.
            if( page.getPageSize() > 0 )
            {
                try( PreparedStatement ps = con.prepareStatement( "SELECT COUNT(*)" + from ) )
                {
                    setParams( ps, params );
                    try( ResultSet rs = ps.executeQuery() )
                    {
                        // COUNT(*) without GROUP BY always returns one row, so the result of
                        // next() is not checked.
                        rs.next();
                        page.setRecordCount( rs.getInt( 1 ) );
                    }
                }
            }
            else
            {
                page.setRecordCount( result.size() );
            }
        }

        return result;
    }

    private void setParams( PreparedStatement ps, Object[] params )
        throws SQLException
    {
        if( params != null )
        {
            for( int i = 0; i < params.length; i++ )
            {
                // JDBC parameters are 1-based, so params[0] binds the first ?; only values are
                // bound, and the where text is sent as written.
                ps.setObject( i + 1, params[i] );
            }
        }
    }

    /**
     * Сохраняет запись: новую (id 0) добавляет и проставляет ей код.
     */
    public void update( B item )
        throws BGException, SQLException
    {
        updateImpl( item );
    }

    /**
     * @return число удалённых записей
     */
    public int delete( int id )
        throws BGException
    {
        try( PreparedStatement ps = con.prepareStatement( "DELETE FROM " + tableName + " WHERE id=?" ) )
        {
            ps.setInt( 1, id );
            // Returns 0 when no row has this id; rows in other tables are not touched here.
            return ps.executeUpdate();
        }
        catch( SQLException ex )
        {
            throw new BGException( ex );
        }
    }

    /**
     * @return число записей таблицы, у которых колонка column равна id
     */
    protected int getEntityCount( int id, String column )
        throws BGException
    {
        // column goes into the SQL text and only id is bound, so column must be a column name of
        // this table chosen by the code.
        try( PreparedStatement ps = con.prepareStatement( "SELECT COUNT(*) FROM " + tableName + " WHERE " + column + "=?" ) )
        {
            ps.setInt( 1, id );
            try( ResultSet rs = ps.executeQuery() )
            {
                return rs.next() ? rs.getInt( 1 ) : 0;
            }
        }
        catch( SQLException ex )
        {
            throw new BGException( ex );
        }
    }

    /**
     * Ошибка чтения списка только пишется в лог.
     */
    protected void processException( SQLException ex )
    {
        logError( ex );
    }

    @Override
    public B getDirectoryItem( int id )
        throws Exception
    {
        return get( id );
    }

    @Override
    public B updateDirectoryItem( B item )
        throws Exception
    {
        update( item );
        // Returns the same bean, carrying whatever id updateImpl gave it.
        return item;
    }

    @Override
    public int deleteDirectoryItem( int id )
        throws Exception
    {
        return delete( id );
    }
}
