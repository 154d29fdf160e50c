/*
 * Gives one database table a generic JDBC data-access base that turns caller-supplied SQL
 * fragments into SELECT, COUNT and DELETE statements, binds positional parameters and maps rows to
 * beans of type B through the subclass's getFromRS. The connection, table name, module id and date
 * go up to AbstractDaoConstant, and con, tableName, getLogger, logError and the overridden
 * getPeriod are inherited from there. Paged listing runs the row query and then, when a Page is
 * present, a COUNT query with the same join, filter and parameters to fill the page's record
 * count. Reflection helpers fill beans through Column-annotated setters and store them through
 * Column-annotated getters, choosing INSERT or UPDATE from the bean's id.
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

public abstract class AbstractDao<B> extends AbstractDaoConstant
{
    /**
     * Matches only a whole string (\A to \z) made of word characters, whitespace, commas, hyphens
     * and dots, so "name, id DESC" matches while "lower(name)" fails on its parentheses.
     */
    protected static final Pattern orderByPattern = Pattern.compile("\\A[\\w\\s\\d,_\\-\\.]+\\z");

    /**
     * Shorter constructors fill in module id 0 and a null date before reaching the superclass.
     */
    public AbstractDao( Connection con, String tableName )
        {this( con, tableName, 0, null );}
    public AbstractDao( Connection con, String tableName, int moduleId )
        {this( con, tableName, moduleId, null );}
    public AbstractDao( Connection con, String tableName, int moduleId, Date date )
        {super( con, tableName, moduleId, date );}

    /**
     * Called once per row after rs.next() has positioned the cursor, so it should read only the
     * current row; moving the cursor itself would make the calling loops skip rows.
     */
    protected abstract B getFromRS(ResultSet rs) throws SQLException;

    /**
     * Parts are joined in a fixed order, e.g. what "*", table t, filter "a=?", orderBy "id" gives
     * "SELECT * FROM t WHERE a=? ORDER BY id" plus the page suffix; empty or null join, filter and
     * orderBy are left out, and the caller binds the placeholders afterwards.
     */
    protected PreparedStatement listImplPS( ListParams listImplParams) throws SQLException
    {
        String query = "SELECT "+listImplParams.what+" FROM "+tableName;

        if( listImplParams.join != null && listImplParams.join.length()>0)
            query += " "+listImplParams.join;

        if( listImplParams.filter != null && listImplParams.filter.length()>0 )
            query += " WHERE "+listImplParams.filter;

        if( listImplParams.orderBy != null && listImplParams.orderBy.length()>0 )
            query += " ORDER BY "+listImplParams.orderBy ;

        // Appended last so the page's suffix follows any ORDER BY.
        query += Page.toSqlLimit( listImplParams.page );

        return con.prepareStatement( query );
    }


    /**
     * Uses the same join and filter text as listImplPS, so the same parameter array binds here,
     * but ignores what and orderBy and adds no page suffix, so it counts every matching row rather
     * than one page.
     */
    protected PreparedStatement listCountImplPS( ListParams listImplParams ) throws SQLException
    {
        String query = "SELECT COUNT(*) FROM "+tableName;

        if( listImplParams.join != null && listImplParams.join.length()>0)
            query += " "+listImplParams.join;

        if( listImplParams.filter != null && listImplParams.filter.length()>0 )
            query += " WHERE "+listImplParams.filter;

        return con.prepareStatement( query );
    }


    /**
     * Drains the remaining rows of a result set the caller opened and still owns; an empty result
     * gives an empty list.
     */
    protected List<B> getListFromRS( ResultSet rs ) throws SQLException
    {
        final List<B> result = new ArrayList<>();

        while ( rs.next() )
            result.add( getFromRS( rs ) );

        return result;
    }

    /**
     * Null-aware comparison: two nulls or the same reference give true, exactly one null gives
     * false, otherwise equals decides.
     */
    protected boolean eq( Object o1, Object o2 )
    {
        if( o1 == o2 )
            return true;

        if( o1 == null || o2 == null )
            return false;

        return o1.equals( o2 );
    }

    /**
     * Returns an empty list and logs an error when the table is missing, without touching the
     * page; otherwise reads all rows, and only when a page is set runs a second COUNT statement to
     * store the total in it.
     */
    protected List<B> listImpl( final ListParams listImplParams ) throws SQLException
    {
        final List<B> result = new ArrayList<>();

        if( !ServerUtils.tableExists( con, tableName ) )
        {
            getLogger().error( "Table \"{}\" not found!", tableName );
            return result;
        }

        try( PreparedStatement ps = listImplPS( listImplParams ) )
        {
            // idx is incremented before each use, so params[0] binds to JDBC index 1, and so on in
            // array order.
            int idx = 0;
            if( listImplParams.params != null )
            {
                for( int i = 0; i < listImplParams.params.length; i++ )
                {
                    idx++;
                    setStatementParam( ps, idx, listImplParams.params[i] );
                }
            }

            if( getLogger().isTraceEnabled() )
                getLogger().trace( "ps = {}", ps );

            try( ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    result.add( getFromRS( rs ) );
                }
            }
        }

        // The count is a separate statement run after the rows have been read, binding the same
        // params because its WHERE text is identical.
        if( listImplParams.page != null )
        {
            try( PreparedStatement ps = listCountImplPS( listImplParams ) )
            {
                int idx = 0;
                if( listImplParams.params != null )
                {
                    for( int i = 0; i < listImplParams.params.length; i++ )
                    {
                        idx++;
                        setStatementParam( ps, idx, listImplParams.params[i] );
                    }
                }

                if( getLogger().isTraceEnabled() )
                    getLogger().trace( "psCount = {}", ps );

                try( ResultSet rs = ps.executeQuery() )
                {
                    // COUNT(*) here yields a single row, so its first column is read directly.
                    rs.next();
                    Page.setRecordCount( listImplParams.page, rs.getInt( 1 ) );
                }
            }
        }

        return result;
    }

    /**
     * A Calendar is turned into a java.util.Date via getTime() after an error is logged with a
     * fresh BGException carrying the call stack; every other value, null included, goes unchanged
     * to setObject.
     */
    protected void setStatementParam( PreparedStatement ps, int idx, Object param ) throws SQLException
    {
        if( param instanceof Calendar )
        {
            logError( "param #"+idx+" has type Calendar", new BGException() );
            param = ((Calendar)param).getTime();
        }
        ps.setObject( idx, param );
    }

    /**
     * Resolves to the filter/orderBy overload with an empty params array, giving "SELECT * FROM
     * table" with no WHERE or ORDER BY.
     */
    public List<B> list() throws SQLException
    {
        return list( null, null );
    }

    /**
     * A new default Page is passed, so the query carries that page's suffix and listImpl also runs
     * the COUNT query into it, while only the list goes back to the caller.
     */
    protected List<B> list( String filter, String orderBy, Object ... params ) throws SQLException
    {
        return listImpl( new ListParams().setPage( new Page() ).setFilter( filter ).setOrderBy( orderBy ).setParams( params ) );
    }

    /**
     * The caller's page receives the record count and is returned alongside the rows inside
     * Result; a null page skips the COUNT query.
     */
    protected Result<B> list( Page page, String filter, String orderBy, Object ... params ) throws SQLException
    {
        final List<B> result =
            listImpl( new ListParams().setPage( page ).setFilter( filter ).setOrderBy( orderBy ).setParams( params ) );
        return new Result<>( result, page );
    }

    /**
     * Returns the first matching row only, or null when none match; WHERE is always added, so
     * filter must be a non-blank condition whose placeholders match params one to one, starting at
     * index 1.
     */
    protected B get( String filter, Object ... params ) throws SQLException
    {
        B result = null;

        try( PreparedStatement ps = con.prepareStatement( getQueryWithFilter( filter ) ) )
        {
            for( int i = 0; i < params.length; i++ )
            {
                setStatementParam( ps, i+1, params[i] );
            }

            try( ResultSet rs = ps.executeQuery() )
            {
                if( rs.next() )
                {
                    result = getFromRS( rs );
                }
            }
        }
        return result;
    }

    /**
     * Subclasses can override this to change the selected columns or add joins for get while
     * keeping the caller's filter and its placeholders.
     */
    protected String getQueryWithFilter( String filter )
    {
        return "SELECT * FROM "+tableName+" WHERE "+filter;
    }

    /**
     * Returns the number of deleted rows as reported by executeUpdate, 0 when nothing matched;
     * WHERE is always added, so filter must be a real condition.
     */
    protected int delete( String filter, Object ... params ) throws SQLException
    {
        int result = 0;

        final String query = "DELETE FROM "+tableName+" WHERE "+filter;
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            for( int i = 0; i < params.length; i++ )
            {
                setStatementParam( ps, i+1, params[i] );
            }

            result = ps.executeUpdate();
        }
        return result;
    }

    /**
     * Subclasses override this to change single-row loading; by default it is plain lookup by id.
     */
    protected B getImpl( int id ) throws SQLException
    {
        return getById( id );
    }

    /**
     * Assumes the key column is named id; an override must keep exactly one placeholder, which
     * getById binds as an int.
     */
    protected String getQueryById()
        {return "SELECT * FROM "+tableName+" WHERE id=?";}

    /**
     * Gives null when no row has this id, so callers must check before use.
     */
    protected B getById( int id ) throws SQLException
    {
        B result = null;

        try( PreparedStatement ps = con.prepareStatement( getQueryById() ) )
        {
            ps.setInt( 1, id );

            try( ResultSet rs = ps.executeQuery() )
            {
                if( rs.next() )
                {
                    result = getFromRS( rs );
                }
            }
        }
        return result;
    }

    /**
     * Gives 1 when the row existed and 0 when it did not, taken from delete's update count.
     */
    protected int deleteImpl( int id ) throws SQLException
    {
        return delete( "id=?", id );
    }

    protected abstract void updateImpl( B item ) throws SQLException;

    /**
     * Public entry point that delegates straight to the subclass's updateImpl.
     */
    public void update(B b) throws SQLException
    {
        updateImpl(b);
    }

    /**
     * Each sort entry has the form "field:flag" and only names listed in fieldNames are used, e.g.
     * ["name:0","date:1","x:0"] with {"name","date"} gives " ORDER BY name, date DESC"; flag "0"
     * means ascending, any other flag DESC, and entries without exactly one colon are dropped.
     */
    public String getSQLOrder( List<String> sortFields, String[] fieldNames )
    {
        String order = "";

        if( sortFields != null )
        {
            for( String field : sortFields )
            {
                final String[] data = field.split( ":" );
                if( data.length == 2 )
                {
                    for( String fieldName : fieldNames )
                    {
                        if( fieldName.equals( data[0] ) )
                        {
                            if( order.length() > 0 )
                                order += ", ";
                            order += fieldName + ( "0".equals( data[1] ) ? "" : " DESC" );
                            break;
                        }
                    }
                }
            }
        }

        // The leading space lets the result be appended directly to a query; with no accepted
        // entries the result is empty.
        return order.length() > 0 ? " ORDER BY ".concat( order ) : "";
    }

    /**
     * Reads the period from date_from and date_to; ormFromResultSet uses this to fill any bean
     * that has setPeriod.
     */
    @Override
    protected Period getPeriod(ResultSet rs) throws SQLException
    {
        return new Period( rs.getDate("date_from"), rs.getDate("date_to") );
    }

    /**
     * Builds conditions for only the ends the period has: with both dates and fieldName "dt" the
     * result is " AND dt>=? AND dt<?", so from is inclusive and to exclusive; a null period gives
     * "", and the caller binds from then to for the ends present.
     */
    protected String queryPeriod( Period period, @Nonnull String fieldName )
    {
        Objects.requireNonNull( fieldName, "fieldName must not be null" );
        return Optional.ofNullable( period )
                .map( p -> Optional.ofNullable( p.getLocalDateFrom() ).map( d -> " AND "+fieldName+">=?" ).orElse( "" )
                + Optional.ofNullable( p.getLocalDateTo() ).map( d -> " AND "+fieldName+"<?" ).orElse( "" ) )
                .orElse( "" );
    }

    /**
     * The bean needs a public no-argument constructor, since getConstructor finds only public
     * ones; the loop climbs from clazz to Object, and because getMethods already includes
     * inherited public methods, setters from a superclass are visited again at each level,
     * repeating the same assignment.
     */
    protected <T> T ormFromResultSet( final ResultSet rs, final Class<T> clazz ) throws SQLException
    {
        try
        {
            final T t = clazz.getConstructor().newInstance();

            Class<?> currentClass = clazz;
            while( !currentClass.equals( Object.class ) )
            {
                for( final Method method : currentClass.getMethods() )
                {
                    // setPeriod is filled from date_from/date_to whether or not it carries a
                    // Column annotation, so the result set must contain those columns for such
                    // beans.
                    if( method.getName().equals( "setPeriod" ) )
                    {
                        method.invoke( t, getPeriod( rs ) );
                    }
                    else if( method.getName().startsWith( "set" ) )
                    {
                        // Only the first Column annotation of a setter is used; the break below
                        // ends the search even if its setter was not invoked.
                        for( final Annotation annotation : method.getAnnotations() )
                        {
                            if( annotation.annotationType().equals( Column.class ) )
                            {
                                final Column column = (Column)annotation;

                                // A Column with an empty name, a setter with more than one
                                // parameter, or a parameter type not matched below leaves that
                                // property at its default.
                                final String columnName = column.name().isEmpty() ? null : column.name();
                                if( columnName != null && method.getParameterCount() == 1 )
                                {
                                    if( method.getParameterTypes()[0].equals( int.class ) )
                                    {
                                        method.invoke( t, rs.getInt( columnName ) );
                                    }
                                    else if( method.getParameterTypes()[0].equals( long.class ) )
                                    {
                                        method.invoke( t, rs.getLong( columnName ) );
                                    }
                                    else if( method.getParameterTypes()[0].equals( String.class ) )
                                    {
                                        method.invoke( t, rs.getString( columnName ) );
                                    }
                                    else if( method.getParameterTypes()[0].equals( boolean.class ) )
                                    {
                                        method.invoke( t, rs.getBoolean( columnName ) );
                                    }
                                    else if( method.getParameterTypes()[0].equals( LocalDateTime.class ) )
                                    {
                                        // LocalDateTime and Date values come from the column as a
                                        // timestamp, while Calendar below is read with getDate,
                                        // keeping only the date part.
                                        method.invoke( t, TimeUtils.convertTimestampToLocalDateTime( rs.getTimestamp( columnName ) ) );
                                    }
                                    else if( method.getParameterTypes()[0].equals( Date.class ) )
                                    {
                                        method.invoke( t, TimeUtils.convertTimestampToDate( rs.getTimestamp( columnName ) ) );
                                    }
                                    else if( method.getParameterTypes()[0].equals( Calendar.class ) )
                                    {
                                        method.invoke( t, TimeUtils.convertSqlDateToCalendar( rs.getDate( columnName ) ) );
                                    }
                                    else if( method.getParameterTypes()[0].isEnum() )
                                    {
                                        // enum is resolved via its static get<EnumName>ByCode(int) or get<EnumName>ByCode(String)
                                        final Class<?> enumClass = method.getParameterTypes()[0];
                                        // Lookup is tried with the int code first; any failure
                                        // there, including a column that cannot be read as int or
                                        // a lookup method that throws, falls through to the String
                                        // lookup, and if both fail the property keeps its default
                                        // value.
                                        boolean find = false;
                                        try
                                        {
                                            final Method getMethod = enumClass.getDeclaredMethod( "get"+enumClass.getSimpleName()+"ByCode", int.class );
                                            method.invoke( t, getMethod.invoke( null, rs.getInt( columnName ) ) );
                                            find = true;
                                        }
                                        catch( Exception ex )
                                        {}

                                        if( !find )
                                        {
                                            try
                                            {
                                                final Method getMethod = enumClass.getDeclaredMethod( "get"+enumClass.getSimpleName()+"ByCode", String.class );
                                                method.invoke( t, getMethod.invoke( null, rs.getString( columnName ) ) );
                                                find = true;
                                            }
                                            catch( Exception ex )
                                            {}
                                        }
                                    }
                                }

                                break;
                            }
                        }
                    }
                }

                currentClass = currentClass.getSuperclass();
            }

            return t;
        }
        catch( Exception ex )
        {
            // Every failure, including a SQLException from the result set, is wrapped into a new
            // SQLException with the original as its cause.
            throw new SQLException( ex );
        }
    }

    /**
     * With all extras null the statement is built only from the bean, updating by WHERE id=?; the
     * five-argument form already throws only SQLException, so this catch wraps it once more.
     */
    protected void ormUpdateImpl( final Object bean ) throws SQLException
    {
        try
        {
            ormUpdateImpl( bean, null, null, null, null );
        }
        catch( Exception ex )
        {
            throw new SQLException( ex );
        }
    }

    /**
     * Adds caller SET text with no extra parameters, so extraQuerySet must contain no
     * placeholders.
     */
    protected void ormUpdateImpl( final Object bean, String extraQuerySet ) throws SQLException
    {
        ormUpdateImpl( bean, extraQuerySet, null );
    }

    /**
     * Without extra parameter arrays, a custom WHERE may contain only the trailing id placeholder.
     */
    protected void ormUpdateImpl( final Object bean,
                                  final String extraQuerySet,
                                  final String extraQueryWhere ) throws SQLException
    {
        try
        {
            ormUpdateImpl( bean, extraQuerySet, extraQueryWhere, null, null );
        }
        catch( Exception ex )
        {
            throw new SQLException( ex );
        }
    }

    /**
     * The bean needs public getId returning int, and for inserts a public setId(int); both
     * branches use the "INSERT INTO t SET col=?" form and backquoted column names, which MySQL
     * accepts.
     */
    protected void ormUpdateImpl( final Object bean,
                                  String extraQuerySet,
                                  String extraQueryWhere,
                                  Object[] extraSetParams,
                                  Object[] extraWhereParams ) throws SQLException
    {
        Objects.requireNonNull( bean, getClass().getName()+" update bean must not be null" );

        try
        {
            final Class<?> clazz = bean.getClass();

            final Method getIdMethod = clazz.getMethod( "getId" );
            // id below 1 means the bean is not stored yet
            final boolean insert = (Integer)getIdMethod.invoke( bean ) < 1;

            // With id 0, a getter getTitle annotated Column(name="title") and a getPeriod, this
            // yields "INSERT INTO t SET `title`=?, date_from=?, date_to=?", in whatever order
            // getMethods returns the methods.
            String query = ( insert ? "INSERT INTO " : "UPDATE " )+tableName+" SET ";
            // A caller's extra SET text goes first, so its placeholders come before the bean's
            // values, and extraSetParams are bound to them first.
            String setQuery = extraQuerySet == null ? "" : extraQuerySet;

            // The binding loop below must visit the methods in the same order and apply the same
            // skips as this loop, because every value is bound purely by position.
            for( final Method method : clazz.getMethods() )
            {
                // getPeriod always adds two unquoted columns, with no need for a Column
                // annotation.
                if( method.getName().equals( "getPeriod" ) )
                {
                    if( setQuery.length() > 0 )
                        setQuery += ", ";
                    setQuery += "date_from=?, date_to=?";
                }
                else if( method.getName().startsWith( "get" ) || method.getName().startsWith( "is" ) )
                {
                    for( final Annotation annotation : method.getAnnotations() )
                    {
                        if( annotation.annotationType().equals( Column.class ) )
                        {
                            final Column column = (Column)annotation;

                            // A Column without a name is skipped here and in the binding loop.
                            final String columnName = column.name().isEmpty() ? null : column.name();

                            if( columnName != null )
                            {
                                if( setQuery.length() > 0 )
                                    setQuery += ", ";
                                setQuery += "`"+columnName+"`=?";
                            }

                            break;
                        }
                    }
                }
            }

            query += setQuery;

            // Inserts get no WHERE at all, so extraQueryWhere and extraWhereParams only matter for
            // updates.
            if( !insert )
            {
                if( Utils.notBlankString( extraQueryWhere ) )
                {
                    query += " WHERE "+extraQueryWhere;
                }
                else
                {
                    query += " WHERE id=?";
                }
            }

            // Generated keys are requested for both branches so an insert can read back the new
            // id.
            try( final PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
            {
                // One running index serves every phase, in this order: extraSetParams, bean
                // values, extraWhereParams, then the id.
                int index = 1;

                if( extraSetParams != null )
                {
                    for( final Object param : extraSetParams )
                    {
                        setStatementParam( ps, index++, param );
                    }
                }

                for( final Method method : clazz.getMethods() )
                {
                    if( method.getName().equals( "getPeriod" ) )
                    {
                        // The period is converted date-by-date to SQL dates in the same
                        // from-then-to order as the SET text.
                        final Period period = (Period)method.invoke( bean );
                        ps.setDate( index++, TimeUtils.convertDateToSqlDate( period.getDateFrom() ) );
                        ps.setDate( index++, TimeUtils.convertDateToSqlDate( period.getDateTo() ) );
                    }
                    else if( method.getName().startsWith( "get" ) || method.getName().startsWith( "is" ) )
                    {
                        for( final Annotation annotation : method.getAnnotations() )
                        {
                            if( annotation.annotationType().equals( Column.class ) )
                            {
                                // An empty Column name gets no value here, matching the SET loop
                                // where it got no placeholder.
                                if( ((Column)annotation).name().isEmpty() )
                                {
                                    break;
                                }

                                final Class<?> returnClass = method.getReturnType();

                                // Only the return types handled below are bound, and each must
                                // take exactly one SET placeholder: primitives directly, boxed
                                // Integer and Long through setObject so null stays possible, and a
                                // null LocalDateTime becomes SQL NULL.
                                if( returnClass.equals( int.class ) )
                                {
                                    ps.setInt( index++, (Integer)method.invoke( bean ) );
                                }
                                else if( returnClass.equals( long.class ) )
                                {
                                    ps.setLong( index++, (Long)method.invoke( bean ) );
                                }
                                else if( returnClass.equals( boolean.class ) )
                                {
                                    ps.setBoolean( index++, (Boolean)method.invoke( bean ) );
                                }
                                else if( returnClass.equals( String.class ) )
                                {
                                    ps.setString( index++, Utils.maskNull( (String)method.invoke( bean ) ) );
                                }
                                else if( returnClass.equals( Date.class ) )
                                {
                                    ps.setDate( index++, TimeUtils.convertDateToSqlDate( (Date)method.invoke( bean ) ) );
                                }
                                else if( returnClass.equals( Calendar.class ) )
                                {
                                    ps.setDate( index++, TimeUtils.convertCalendarToSqlDate( (Calendar)method.invoke( bean ) ) );
                                }
                                else if( returnClass.equals( LocalDateTime.class ) )
                                {
                                    final LocalDateTime value = (LocalDateTime)method.invoke( bean );
                                    ps.setTimestamp( index++, value == null ? null : Timestamp.valueOf( value ) );
                                }
                                else if( returnClass.equals( Integer.class ) || returnClass.equals( Long.class ) )
                                {
                                    ps.setObject( index++, method.invoke( bean ) );
                                }
                                else if( returnClass.isEnum() )
                                {
                                    try
                                    {
                                        // getMethod throws when the enum has no public getCode;
                                        // that exception is logged and rethrown and ends as a
                                        // SQLException, while a null enum value is stored as SQL
                                        // NULL.
                                        final Method getCode = returnClass.getMethod( "getCode" );
                                        final Object value = method.invoke( bean );
                                        if( value == null )
                                        {
                                            ps.setNull( index++, Types.NULL );
                                        }
                                        else if( getCode != null )
                                        {
                                            // The code's declared type picks the setter: String
                                            // with setString, int with setInt, anything else with
                                            // setObject.
                                            if( getCode.getReturnType().equals( String.class ) )
                                            {
                                                ps.setString( index++, (String)getCode.invoke( value ) );
                                            }
                                            else if( getCode.getReturnType().equals( int.class ) )
                                            {
                                                ps.setInt( index++, (Integer)getCode.invoke( value ) );
                                            }
                                            else
                                            {
                                                ps.setObject( index++, getCode.invoke( value ) );
                                            }
                                        }
                                    }
                                    catch( Exception ex )
                                    {
                                        logError( ex );
                                        throw ex;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }

                // With extraQueryWhere the id is still bound after the SET values and
                // extraWhereParams, so a custom WHERE is expected to end with exactly one "?"
                // taking the id.
                if( !insert && Utils.notBlankString( extraQueryWhere ) && extraWhereParams != null )
                {
                    for( final Object param : extraWhereParams )
                    {
                        setStatementParam( ps, index++, param );
                    }
                }

                if( !insert )
                {
                    // For updates the id is always the final parameter, matching either the
                    // default "WHERE id=?" or the trailing placeholder of a custom WHERE.
                    ps.setInt( index++, (Integer)getIdMethod.invoke( bean ) );
                }

                ps.executeUpdate();

                if( insert )
                {
                    // The generated key is written back into the bean, so a later call on the same
                    // bean, once its id is 1 or more, takes the UPDATE path.
                    Method setIdMethod = clazz.getMethod( "setId", int.class );
                    setIdMethod.invoke( bean, ServerUtils.lastInsertId( ps ) );
                }
            }
        }
        catch( Exception ex )
        {
            // Reflection and JDBC failures alike are wrapped into a new SQLException carrying the
            // original as its cause.
            throw new SQLException( ex );
        }
    }

    /**
     * Chainable holder for the query parts used by listImpl; every string part is put verbatim
     * into the SQL text, while params are bound as JDBC parameters in order.
     */
    public static class ListParams
    {
        private String what;
        private String join;
        private String filter;
        private String orderBy;
        private String sumFieldName;
        private Page page;
        /**
         * Null means nothing is bound; otherwise the entries must match, in order, the
         * placeholders in join and filter, because both the row query and the count query bind the
         * same array.
         */
        private Object[] params;

        public ListParams()
        {
            // Defaults to all columns, so listImplPS always has a column list even when setWhat is
            // never called.
            what = "*";
        }

        public String getWhat()
        {
            return what;
        }

        public String getJoin()
        {
            return join;
        }

        public String getFilter()
        {
            return filter;
        }

        public String getOrderBy()
        {
            return orderBy;
        }

        public String getSumFieldName()
        {
            return sumFieldName;
        }

        public Page getPage()
        {
            return page;
        }

        public Object[] getParams()
        {
            return params;
        }

        public ListParams setWhat( String what )
        {
            this.what = what;
            return this;
        }

        public ListParams setJoin( String join )
        {
            this.join = join;
            return this;
        }

        public ListParams setFilter( String filter )
        {
            this.filter = filter;
            return this;
        }

        public ListParams setOrderBy( String orderBy )
        {
            this.orderBy = orderBy;
            return this;
        }

        public ListParams setSumFieldName( String sumFieldName )
        {
            this.sumFieldName = sumFieldName;
            return this;
        }

        public ListParams setPage( Page page )
        {
            this.page = page;
            return this;
        }

        /**
         * Called with no arguments this stores an empty array, which binds nothing, the same as
         * null.
         */
        public ListParams setParams( Object... params )
        {
            this.params = params;
            return this;
        }
    }
}
