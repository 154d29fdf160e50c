/*
 * Web service endpoint for range maps: it checks request arguments, then delegates to RangeMapDao
 * to list, read, save and delete maps and their items, and to import and export them as text. Most
 * calls share one DAO created after construction and run inside tryReturn or tryCall. Import and
 * export instead build a fresh DAO from getConnection() on each call. Export returns the text as a
 * cp1251-encoded attachment placed in the Holder.
 */
package ru.seltevo.bgbilling.kernel.base.phone.server.service;

import jakarta.activation.DataHandler;
import jakarta.activation.DataSource;
import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlMimeType;
import jakarta.xml.ws.Holder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMap;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMapItem;
import ru.seltevo.bgbilling.kernel.base.phone.common.service.RangeMapService;
import ru.seltevo.bgbilling.kernel.base.phone.server.bean.RangeMapDao;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.common.Utils;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.base.phone.common.service.RangeMapService")
public class RangeMapServiceImpl
    extends AbstractService
    implements RangeMapService
{
    /**
     * Created once in init after injection, on the connection available at that moment, and shared
     * by the list, get, update and delete methods.
     */
    private RangeMapDao rangeMapDao;

    @PostConstruct
    protected void init()
    {
        rangeMapDao = new RangeMapDao( getConnection(), moduleId );
    }

    @Override
    public List<RangeMap> rangeMapList( String order ) throws BGException
    {
        return tryReturn( () -> rangeMapDao.list( order ) );
    }

    @Override
    public RangeMap rangeMapGet( int id ) throws BGException
    {
        // Ids must be positive; zero or a negative id is rejected before any database access.
        if( id <= 0 )
            throw new BGIllegalArgumentException();
        return tryReturn( () -> rangeMapDao.get( id ) );
    }

    @Override
    public void rangeMapUpdate( RangeMap rangeMap ) throws BGException
    {
        tryCall( () -> rangeMapDao.update( rangeMap ) );
    }

    @Override
    public void rangeMapDelete( int id ) throws BGException
    {
        if( id <= 0 )
            throw new BGIllegalArgumentException();
        tryCall( () -> rangeMapDao.delete( id ) );
    }

    @Override
    public List<RangeMapItem> rangeMapItemList( int id, Date date ) throws BGException
    {
        if( id <= 0 )
            throw new BGIllegalArgumentException();
        return tryReturn( () -> rangeMapDao.listItems( id, date ) );
    }

    @Override
    public int rangeMapItemUpdate( int rangeMapId, RangeMapItem item ) throws BGException
    {
        // Both range ends must be non-blank; the item's own id decides whether the DAO inserts or
        // updates.
        if( rangeMapId <= 0 || Utils.isBlankString( item.getRangeFrom() ) || Utils.isBlankString( item.getRangeTo() ) )
            throw new BGIllegalArgumentException();
        return tryReturn( () ->
        {
            rangeMapDao.updateItem( rangeMapId, item );
            // Returns the id held by the item after the save.
            return item.getId();
        } );
    }

    @Override
    public void rangeMapItemDelete( int rangeMapId, int id ) throws BGException
    {
        tryCall( () ->
        {
            // Unlike the other methods, this check runs inside tryCall, so the BGMessageException
            // is raised within the wrapper.
            if( rangeMapId <= 0 || id <= 0 )
                throw new BGMessageException( "Ошибка параметра запроса!" );
            rangeMapDao.deleteItem( rangeMapId, id );
        } );
    }

    @Override
    public void rangeMapImport( int rangeMapId, boolean update, String prefix, String data ) throws BGException
    {
        if( rangeMapId <= 0 || Utils.isBlankString( data ) )
            throw new BGMessageException( "Ошибка параметра запроса!" );

        // Not wrapped in tryCall, because importMap already turns SQL errors into BGException. A
        // blank prefix is treated as none by the DAO.
        new RangeMapDao( getConnection(), moduleId ).importMap( rangeMapId, data, prefix, update );
    }

    @Override
    public void rangeMapExport( int rangeMapId, String code,
            @XmlMimeType( "application/octet-stream" ) Holder<DataHandler> data )
        throws BGException
    {
        if( rangeMapId <= 0 )
            throw new BGMessageException( "Ошибка параметра запроса!" );

        tryCall( () ->
        {
            // The text is encoded in cp1251 once; each getInputStream call then returns a new
            // stream over the same bytes.
            final byte[] result =
                new RangeMapDao( getConnection(), moduleId ).exportMap( rangeMapId ).getBytes( "cp1251" );
            // The attachment goes into the Holder as an output value, labelled text/csv and named
            // "ranges".
            data.value = new DataHandler( new DataSource()
            {
                @Override
                public String getContentType()
                {
                    return "text/csv";
                }

                @Override
                public InputStream getInputStream() throws IOException
                {
                    return new ByteArrayInputStream( result );
                }

                @Override
                public String getName()
                {
                    return "ranges";
                }

                @Override
                public OutputStream getOutputStream() throws IOException
                {
                    return null;
                }
            } );
        } );
    }
}
