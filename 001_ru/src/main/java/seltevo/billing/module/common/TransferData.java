/*
 * Sends requests to one server URL as a url-encoded form POST, with HTTP Basic credentials if
 * setUser was called. getInputStream performs the actual exchange. getBytes reads the whole reply,
 * getDocument parses those bytes as XML, and HTTPDataSource delays the call until a consumer opens
 * its stream. Each call opens a new connection.
 */
package seltevo.billing.module.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import jakarta.activation.DataSource;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.XMLUtils;

/**
 * Передача запросов XML-действий серверу: форма POST на адрес executer сервера
 * от имени пользователя (HTTP Basic).
 */
public class TransferData
{
	private final URL url;
	/**
	 * Until setUser is called, login is null and no Authorization header is sent.
	 */
	private String login;
	private String password;

	public TransferData( URL url )
	{
		this.url = url;
	}

	public void setUser( String login, String password )
	{
		this.login = login;
		this.password = password;
	}

	public URL getUrl()
	{
		return url;
	}

	/**
	 * Отправляет запрос и возвращает поток ответа; ответ с кодом не 200 даёт IOException.
	 */
	public InputStream getInputStream( Request request )
		throws IOException
	{
		StringBuilder form = new StringBuilder();
		// Parameters are sent in the map's iteration order. For example, {a: 1, b: x y} is encoded
		// as a=1&b=x+y.
		for( Map.Entry<String, String> e : request.getParams().entrySet() )
		{
			if( form.length() > 0 )
			{
				form.append( '&' );
			}
			form.append( URLEncoder.encode( e.getKey(), StandardCharsets.UTF_8 ) ).append( '=' )
				.append( URLEncoder.encode( e.getValue(), StandardCharsets.UTF_8 ) );
		}

		HttpURLConnection con = (HttpURLConnection)url.openConnection();
		con.setRequestMethod( "POST" );
		con.setDoOutput( true );
		con.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded; charset=UTF-8" );
		if( login != null )
		{
			// A null password is sent as empty, so login u with no password encodes the pair u: in
			// Base64.
			String auth = login + ":" + (password != null ? password : "");
			con.setRequestProperty( "Authorization", "Basic " + Base64.getEncoder().encodeToString( auth.getBytes( StandardCharsets.UTF_8 ) ) );
		}
		// Closing the output stream finishes the request body before the response code is read.
		try( OutputStream out = con.getOutputStream() )
		{
			out.write( form.toString().getBytes( StandardCharsets.UTF_8 ) );
		}

		// Reading the response code makes the connection send the request and wait for the reply.
		int code = con.getResponseCode();
		if( code != HttpURLConnection.HTTP_OK )
		{
			throw new IOException( "HTTP " + code + " " + con.getResponseMessage() + " (" + url + ")" );
		}
		// The caller must close the returned stream. getBytes does this with try-with-resources.
		return con.getInputStream();
	}

	public byte[] getBytes( Request request )
		throws IOException
	{
		try( InputStream in = getInputStream( request ) )
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads the reply to its end into memory.
			in.transferTo( out );
			return out.toByteArray();
		}
	}

	public Document getDocument( Request request )
		throws IOException
	{
		return XMLUtils.parseDocument( getBytes( request ) );
	}

	/**
	 * Источник данных, который читает ответ на запрос при каждом открытии потока.
	 */
	public class HTTPDataSource
		implements DataSource
	{
		private final Request request;

		public HTTPDataSource( Request request )
		{
			this.request = request;
		}

		@Override
		public InputStream getInputStream()
			throws IOException
		{
			// Each open sends the request again, so a consumer that reads twice triggers two
			// POSTs.
			return TransferData.this.getInputStream( request );
		}

		@Override
		public OutputStream getOutputStream()
			throws IOException
		{
			throw new IOException( "read only" );
		}

		@Override
		public String getContentType()
		{
			// The content type is fixed, whatever the server actually returns.
			return "application/octet-stream";
		}

		@Override
		public String getName()
		{
			return request.getModule() + "/" + request.getAction();
		}
	}
}
