package ru.seltevo.bgbilling.server;

import jakarta.jws.WebService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;

/**
 * Веб-сервисы сервера: список services.txt рядом с этим классом, по строке на реализацию -
 * "&lt;класс реализации&gt; [&lt;имя модуля&gt;]". Сервис с именем модуля публикуется для каждого модуля
 * с этим именем в таблице module (с его кодом в адресе; * - для каждого модуля), без имени - один раз,
 * как сервис ядра.
 * Строки, начинающиеся с #, и пустые строки пропускаются; класс, которого нет в сборке, тоже.
 */
public class ServiceList
{
	private static final String RESOURCE = "services.txt";

	public static class Entry
	{
		/** Класс реализации. */
		public final Class<?> implClass;
		/** Интерфейс веб-сервиса (endpointInterface реализации). */
		public final Class<?> iface;
		/** Имя модуля или null - сервис ядра. */
		public final String module;

		Entry( Class<?> implClass, Class<?> iface, String module )
		{
			this.implClass = implClass;
			this.iface = iface;
			this.module = module;
		}
	}

	/**
	 * Volatile is needed for the double-checked locking in getEntries; the list is loaded once and
	 * never reloaded.
	 */
	private static volatile List<Entry> entries;

	/**
	 * @return сервисы из списка, классы которых есть в сборке
	 */
	public static List<Entry> getEntries()
	{
		if( entries == null )
		{
			synchronized( ServiceList.class )
			{
				if( entries == null )
				{
					// load never returns null. A missing or unreadable resource gives an empty
					// list, and that list is cached like any other.
					entries = Collections.unmodifiableList( load() );
				}
			}
		}
		return entries;
	}

	/**
	 * @return класс реализации сервиса с интерфейсом iface или null
	 */
	public static Class<?> getImplementation( Class<?> iface )
	{
		for( Entry entry : getEntries() )
		{
			// The first match in file order wins, and iface may be any supertype of the
			// implementation, not only its endpoint interface.
			if( iface.isAssignableFrom( entry.implClass ) )
			{
				return entry.implClass;
			}
		}
		return null;
	}

	private static List<Entry> load()
	{
		List<Entry> result = new ArrayList<>();
		try( InputStream in = ServiceList.class.getResourceAsStream( RESOURCE ) )
		{
			if( in == null )
			{
				BGLogger.error( "Service list " + RESOURCE + " not found" );
				return result;
			}
			BufferedReader reader = new BufferedReader( new InputStreamReader( in, StandardCharsets.UTF_8 ) );
			String line;
			while( (line = reader.readLine()) != null )
			{
				line = line.trim();
				if( line.isEmpty() || line.startsWith( "#" ) )
				{
					continue;
				}
				// Fields after the second are ignored.
				String[] parts = line.split( "\\s+" );
				Class<?> implClass;
				try
				{
					implClass = Class.forName( parts[0] );
				}
				catch( ClassNotFoundException | LinkageError ex )
				{
					BGLogger.error( "Service " + parts[0] + " is not in the build: " + ex );
					continue;
				}
				Class<?> iface = getInterface( implClass );
				if( iface == null )
				{
					BGLogger.error( "Service " + parts[0] + " has no web service interface" );
					continue;
				}
				result.add( new Entry( implClass, iface, parts.length > 1 ? parts[1] : null ) );
			}
		}
		catch( IOException ex )
		{
			BGLogger.error( ex );
		}
		return result;
	}

	private static Class<?> getInterface( Class<?> implClass )
	{
		WebService webService = implClass.getAnnotation( WebService.class );
		// A named endpointInterface takes precedence. If that class cannot be loaded, the result
		// is null with no fallback to implemented interfaces.
		if( webService != null && !webService.endpointInterface().isEmpty() )
		{
			try
			{
				return Class.forName( webService.endpointInterface() );
			}
			catch( ClassNotFoundException ex )
			{
				return null;
			}
		}
		// Only interfaces declared directly on the class are checked, not those inherited from
		// superclasses.
		for( Class<?> iface : implClass.getInterfaces() )
		{
			if( iface.isAnnotationPresent( WebService.class ) )
			{
				return iface;
			}
		}
		return null;
	}
}
