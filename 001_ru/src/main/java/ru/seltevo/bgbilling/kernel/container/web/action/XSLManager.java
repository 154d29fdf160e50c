/*
 * Compiles XSL stylesheets, caches them by name and applies them. transform fetches the compiled
 * Templates and makes a fresh Transformer for each call. getTemplates prefers the file
 * webroot/xsl/<name> relative to the working directory and falls back to the classpath resource of
 * the same path. Each cache entry keeps the file's modification time, so an edited or removed file
 * is recompiled on the next call. One shared instance serves all callers.
 */
package ru.seltevo.bgbilling.kernel.container.web.action;

import java.io.File;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

/**
 * XSL-преобразования веб-страниц и печатных форм. Таблица стилей name берётся из файла
 * webroot/xsl/name рабочего каталога сервера, а если его нет - из ресурса /webroot/xsl/name;
 * скомпилированная таблица хранится, пока не изменится её файл.
 */
public class XSLManager
{
	private static final XSLManager INSTANCE = new XSLManager();

	/**
	 * One factory is reused for every compilation.
	 */
	private final TransformerFactory factory = TransformerFactory.newInstance();

	private final Map<String, Entry> templates = new ConcurrentHashMap<>();

	private static class Entry
	{
		final Templates templates;
		/**
		 * Zero for a stylesheet loaded from the classpath.
		 */
		final long modified;

		Entry( Templates templates, long modified )
		{
			this.templates = templates;
			this.modified = modified;
		}
	}

	public static XSLManager getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Преобразует source таблицей стилей name в result.
	 */
	public void transform( Source source, String name, Result result )
		throws TransformerException
	{
		// Templates is reusable across calls, while a Transformer is made per call because it
		// holds the state of one run.
		getTemplates( name ).newTransformer().transform( source, result );
	}

	private Templates getTemplates( String name )
		throws TransformerException
	{
		// Names containing ".." are refused so a name cannot climb out of webroot/xsl.
		if( name == null || name.contains( ".." ) )
		{
			throw new TransformerException( "Wrong stylesheet name: " + name );
		}
		File file = new File( new File( "webroot", "xsl" ), name );
		// Zero when there is no such file, which switches loading to the classpath below.
		long modified = file.isFile() ? file.lastModified() : 0;
		Entry entry = templates.get( name );
		// A classpath entry stores 0 and keeps matching 0, so it compiles once. Two threads that
		// miss at the same time both compile, and the later put stays in the cache.
		if( entry == null || entry.modified != modified )
		{
			Source xsl;
			if( modified > 0 )
			{
				xsl = new StreamSource( file );
			}
			else
			{
				URL url = XSLManager.class.getResource( "/webroot/xsl/" + name );
				if( url == null )
				{
					throw new TransformerException( "Stylesheet not found: " + name );
				}
				xsl = new StreamSource( url.toExternalForm() );
			}
			entry = new Entry( factory.newTemplates( xsl ), modified );
			templates.put( name, entry );
		}
		return entry.templates;
	}
}
