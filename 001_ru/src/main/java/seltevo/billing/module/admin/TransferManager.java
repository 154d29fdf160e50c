/*
 * Static helpers that send a request to the server of a DBInfo and return the answer as a parsed
 * document, raw bytes, a stream or a lazy data source. By default the active DBInfo from
 * DBInfoManager is used. Every helper resolves the TransferData through getTransferData. Any
 * exception, including a missing connection, is shown in an error dialog and turned into a null
 * result, so callers must check for null.
 */
package seltevo.billing.module.admin;

import seltevo.billing.module.common.DBInfoManager;
import seltevo.billing.module.common.TransferData;

import java.io.InputStream;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;

/**
 * Отправка запросов XML-действий на сервер, к которому подключен клиент.
 * Ошибка передачи показывается пользователю, а вызывающий получает null.
 */
public class TransferManager
{
	public static Document getDocument( Request request )
	{
		return getDocument( request, DBInfoManager.getManager().getActiveDBInfo() );
	}

	public static Document getDocument( Request request, DBInfo dbInfo )
	{
		try
		{
			return getTransferData( dbInfo ).getDocument( request );
		}
		catch( Exception ex )
		{
			ClientUtils.showErrorMessageDialog( ex );
			return null;
		}
	}

	public static byte[] getBytes( Request request )
	{
		try
		{
			return getTransferData( DBInfoManager.getManager().getActiveDBInfo() ).getBytes( request );
		}
		catch( Exception ex )
		{
			ClientUtils.showErrorMessageDialog( ex );
			return null;
		}
	}

	public static InputStream getInputStream( Request request )
	{
		try
		{
			return getTransferData( DBInfoManager.getManager().getActiveDBInfo() ).getInputStream( request );
		}
		catch( Exception ex )
		{
			ClientUtils.showErrorMessageDialog( ex );
			return null;
		}
	}

	public static TransferData.HTTPDataSource getDataSource( Request request )
	{
		try
		{
			// Creating the inner class binds the data source to this TransferData. The request is
			// only sent when its stream is opened, so transfer errors at that point reach the
			// reader, not this catch block.
			return getTransferData( DBInfoManager.getManager().getActiveDBInfo() ).new HTTPDataSource( request );
		}
		catch( Exception ex )
		{
			ClientUtils.showErrorMessageDialog( ex );
			return null;
		}
	}

	private static TransferData getTransferData( DBInfo dbInfo )
		throws BGException
	{
		// A null dbInfo and a DBInfo without transfer data are both reported as no connection.
		TransferData data = dbInfo != null ? dbInfo.getTransferData() : null;
		if( data == null )
		{
			throw new BGException( "Нет подключения к серверу" );
		}
		return data;
	}
}
