package ru.seltevo.common;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.sax.SAXResult;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FopFactory;

/**
 * Вывод документов XSL-FO (Apache FOP).
 */
public class FOUtils
{
	/** Относительные ссылки документов (шрифты, картинки) - от рабочего каталога; шрифты - системные (fop.xml). */
	private static final FopFactory fopFactory = newFopFactory();

	private static FopFactory newFopFactory()
	{
		try( InputStream conf = FOUtils.class.getResourceAsStream( "fop.xml" ) )
		{
			// The base URI is the working directory when the class loads, so relative font and
			// image paths depend on where the process was started.
			return FopFactory.newInstance( new File( "." ).toURI(), conf );
		}
		catch( Exception ex )
		{
			// A failure here fails class initialization, and every later use of FOUtils throws.
			throw new IllegalStateException( ex );
		}
	}

	/**
	 * Приёмник XSLT-преобразования, выдающего XSL-FO: документ отрисовывается в out в формате mimeType
	 * (например, "application/pdf").
	 */
	public static Result renderSAXResult( OutputStream out, String mimeType )
		throws FOPException
	{
		// A new Fop is created for each call. It writes into out while the transformation runs,
		// and out is not closed here.
		return new SAXResult( fopFactory.newFop( mimeType, out ).getDefaultHandler() );
	}
}
