/*
 * Publishes range maps and their items as a web service, checking request arguments before passing
 * the work to RangeMapDao. Most methods share one DAO built at startup and run inside tryCall or
 * tryReturn. Import and export each build their own DAO on the connection current at that call.
 * Export encodes the DAO's text as cp1251 bytes and returns them as an in-memory attachment.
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

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.base.phone.common.service.RangeMapService")
public class RangeMapServiceImpl
        extends AbstractService
        implements RangeMapService
{
    /**
     * Used by the list, get, update, delete and item methods; it stays null until init has run.
     */
    private RangeMapDao rangeMapDao;

    @PostConstruct
    protected void init()
    {
        // Runs once after construction and binds the shared DAO to the connection and moduleId
        // current at that moment.
        this.rangeMapDao = new RangeMapDao( getConnection(), moduleId );
    }

    @Override
    public List<RangeMap> rangeMapList( String order )
            throws BGException
    {
        return tryReturn( ( ) -> rangeMapDao.list( order ) );
    }

    @Override
    public RangeMap rangeMapGet( int id )
            throws BGException
    {
        // Ids start at 1 here: 0 or a negative id is rejected before any database call.
        if( id <= 0 )
            throw new BGIllegalArgumentException();

        return tryReturn( ( ) -> rangeMapDao.get( id ) );
    }

    @Override
    public void rangeMapUpdate( RangeMap rangeMap )
            throws BGException
    {
        tryCall( ( ) -> rangeMapDao.update( rangeMap ) );
    }

    @Override
    public void rangeMapDelete( int id )
            throws BGException
    {
        if( id <= 0 )
            throw new BGIllegalArgumentException();

        tryCall( ( ) -> rangeMapDao.delete( id ) );
    }

    @Override
    public List<RangeMapItem> rangeMapItemList( int id, Date date )
            throws BGException
    {
        if( id <= 0 )
            throw new BGIllegalArgumentException();

        return tryReturn( ( ) -> rangeMapDao.listItems( id, date ) );
    }

    @Override
    public int rangeMapItemUpdate( int rangeMapId, RangeMapItem item )
            throws BGException
    {
        // The item must belong to a positive map id and have non-blank rangeFrom and rangeTo
        // values, or it is rejected before the DAO is reached.
        if( rangeMapId <= 0 || Utils.isBlankString( item.getRangeFrom() ) || Utils.isBlankString( item.getRangeTo() ) )
            throw new BGIllegalArgumentException();

        return tryReturn( ( ) -> {
            rangeMapDao.updateItem( rangeMapId, item );
            // The id is read from the item after updateItem returns, so if the DAO sets an id on
            // the item, that is the id the caller receives.
            return item.getId();
        } );
    }

    @Override
    public void rangeMapItemDelete( int rangeMapId, int id )
            throws BGException
    {
        tryCall( ( ) -> {
            // This check runs inside tryCall and throws BGMessageException with a
            // request-parameter error text, not BGIllegalArgumentException as the other id checks
            // do.
            if( rangeMapId <= 0 || id <=0 )
                throw new BGMessageException( "Ошибка параметра запроса!" );

            rangeMapDao.deleteItem( rangeMapId, id );
        } );
    }

    @Override
    public void rangeMapImport( int rangeMapId, boolean update, String prefix, String data )
            throws BGException
    {
        if( rangeMapId <= 0 || Utils.isBlankString( data ) )
            throw new BGMessageException( "Ошибка параметра запроса!" );

        // A fresh DAO is called outside tryCall, so exceptions from importMap leave the method
        // exactly as the DAO throws them.
        var dao = new RangeMapDao( getConnection(), moduleId );
        dao.importMap( rangeMapId, data, prefix, update );
    }

    @Override
    public void rangeMapExport( int rangeMapId, String code, @XmlMimeType( value = "application/octet-stream" ) Holder<DataHandler> data )
            throws BGException
    {
        if( rangeMapId <= 0 )
            throw new BGMessageException( "Ошибка параметра запроса!" );

        tryCall( ( ) -> {
            var dao = new RangeMapDao( getConnection(), moduleId );
            // The text is encoded as cp1251 before it is wrapped, so the client receives bytes in
            // that encoding.
            byte[] result = dao.exportMap( rangeMapId ).getBytes( "cp1251" );
            // Fills the Holder's out value with a handler whose source serves the bytes as CSV
            // under the name "ranges".
            data.value = new DataHandler( new DataSource( )
            {
                @Override
                public String getContentType( )
                {
                    return "text/csv";
                }

                @Override
                public InputStream getInputStream( ) throws IOException
                {
                    // Each call returns a new stream over the same array, so the attachment can be
                    // read more than once.
                    return new ByteArrayInputStream( result );
                }

                @Override
                public String getName( )
                {
                    return "ranges";
                }

                @Override
                public OutputStream getOutputStream( ) throws IOException
                {
                    return null;
                }
            } );
        } );
    }
}
