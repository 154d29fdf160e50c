/*
 * Holds string settings in a key-value map and arbitrary objects in a second, optional map.
 * Settings come from a bundle file (XML `param` elements or `key=value` lines), a URL stream, a
 * delimited string, an existing map or a module's stored configuration. Every text line passes
 * through loadDataEntry, which expands `{@name}` references against entries already loaded and
 * lets a JVM system property with the same key override the value. inherit builds a layered view
 * in which the argument's values win over this instance's.
 */
package ru.seltevo.common;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.config.server.bean.ConfigDAO;

/**
 * Класс хранения пар ключ <-> значение.
 */
@XmlAccessorType( XmlAccessType.FIELD)
public class Preferences extends ParameterMap
{
	@Override
	public String get( String key, String def )
	{
		return Optional.ofNullable( data.get( key ) ).orElse( def );
	}

	@Override
	public Set<Map.Entry<String, String>> entrySet()
	{
		return data.entrySet();
	}

	@Override
	protected void extract( final Map<String, String> data )
	{
		data.putAll( this.data );
	}

	public void set( String key, String value )
	{
		// ConcurrentHashMap rejects null values, so for the concurrent map a null value removes
		// the key; a plain HashMap stores the null.
		if( value == null && data instanceof ConcurrentHashMap )
		{
			data.remove( key );
			return;
		}
		data.put( key, value );
	}

	public Preferences()
	{
		this( true, true );
	}

	public Preferences( boolean concurrent, boolean objectMap )
	{
		this.data = concurrent ? new ConcurrentHashMap<>() : new HashMap<>();
		// objectMap is null when the second flag is false, so the object methods below then need
		// it to have been true.
		this.objectMap = objectMap ? concurrent ? new ConcurrentHashMap<>() : new HashMap<>() : null;
	}

	/**
	 * @param bundleName полное имя загружаемого бандла конфигурации.
	 */
	public Preferences( String bundleName )
	{
		this( true, true );
		this.bundleName = bundleName;
		// Values go straight into the concurrent map created by this( true, true ) above.
		loadBundle( data );
	}

	public Preferences( URL url )
	{
		this( true, true );

		try
		{
			if( url != null )
			{
				// The bundle name becomes the URL's file part, so it is available to later error
				// messages.
				bundleName = url.getFile();
				loadFromInputStream( url.openStream(), data );
			}
		}
		catch( Exception ex )
		{
			BGLogger.error( ex );
		}
	}

	public Preferences( String data, String delim )
	{
		this( null, data, delim, true, true );
	}

	public Preferences( ParameterMap setup, String data, String delim )
	{
		this( setup, data, delim, true, true );
	}

	public Preferences( ParameterMap setup, String data, String delim, boolean concurrent, boolean objectMap )
	{
		this( concurrent, objectMap );

		// Setup entries are copied before the string is parsed, so parsed lines override them and
		// may reference them through `{@key}`.
		if( setup != null )
		{
			for( Map.Entry<String, String> e : setup.entrySet() )
				set( e.getKey(), e.getValue() );
		}

		loadData( data, delim, this.data );
	}

	public Preferences( Map<String, String> data )
	{
		this( data, true, true );
	}

	public Preferences( Map<String, String> data, boolean concurrent, boolean objectMap )
	{
		this( concurrent, objectMap );
		this.data.putAll( data );
	}

	public final void putObject( String key, Object val )
	{
		// As in set, a null value removes the key only in a ConcurrentHashMap.
		if( val == null && objectMap instanceof ConcurrentHashMap )
		{
			objectMap.remove( key );
			return;
		}
		objectMap.put( key, val );
	}

	public final Object getObject( String key, Object def )
	{
		Object result = objectMap.get( key );

		return result != null ? result : def;
	}

	public final Object getObject( String key )
	{
		return objectMap.get( key );
	}

	public final Object removeObject( String key )
	{
		return objectMap.remove( key );
	}

	/**
	 * Загрузка бандла конфигурации.
	 *
	 * @param data Куда добавлять загруженные пары ключей и значений.
	 */
	protected void loadBundle( Map<String, String> data )
	{
		try
		{
			// Dots become path separators relative to the working directory; for example
			// "a.b.conf" is looked up as "a/b/conf.xml" first and then as "a/b/conf.properties".
			File file = new File( bundleName.replace( '.', '/' ) + ".xml" );
			if( file.exists() )
			{
				Document doc = XMLUtils.parseDocument( new InputSource( new FileInputStream( file ) ), XMLUtils.ErrorShowType.EXCEPTION );
				NodeList nodes = doc.getDocumentElement().getChildNodes();
				int l = nodes.getLength();
				for( int i = 0; i < l; i++ )
				{
					Node node = nodes.item( i );
					if( node.getNodeType() == Node.ELEMENT_NODE && "param".equals( node.getNodeName() ) )
					{
						Element paramElement = (Element)node;
						String name = paramElement.getAttribute( "name" );
						// A value attribute takes precedence over the element's trimmed text; XML
						// values get no `{@...}` expansion.
						String value = paramElement.hasAttribute( "value" ) ?
							paramElement.getAttribute( "value" ) :
							paramElement.getTextContent().trim();
						// A system property named like the parameter replaces the file's value.
						data.put( name, System.getProperty( name, value ) );
					}
				}
			}
			else
			{
				file = new File( bundleName.replace( '.', '/' ) + ".properties" );
				if( file.exists() )
				{
					loadFromInputStream( new FileInputStream( file ), data );
				}
				else
				{
					BGLogger.error( "not found config bundle \"" + bundleName + "\"" );
				}
			}
		}
		catch( Exception ex )
		{
			BGLogger.error( "error load bundle \"" + bundleName + "\"", ex );
		}
	}

	protected void loadFromInputStream( InputStream inputStream, Map<String, String> data )
		throws IOException
	{
		BufferedReader reader = new BufferedReader( new InputStreamReader( inputStream, "UTF-8" ) );
		String line = null;

		while( (line = reader.readLine()) != null )
		{
			// Each trimmed line is parsed on its own, so entries defined on earlier lines are
			// visible to references on later ones.
			loadDataEntry( data, line.trim() );
		}

		// The stream is closed only when reading finishes without an exception.
		inputStream.close();
	}

	private void loadData( String conf, String delim, Map<String, String> data )
	{
		// maskNull lets a null string pass to the tokenizer; consecutive delimiters yield no empty
		// tokens.
		StringTokenizer st = new StringTokenizer( Utils.maskNull( conf ), delim );

		while( st.hasMoreTokens() )
		{
			loadDataEntry( data, st.nextToken().trim() );
		}
	}

	/**
	 * Загрузка строки key=value, разделённые символами delim, в data.
	 */
	public void loadData( String conf, String delim )
	{
		loadData( conf, delim, data );
	}

	private void loadDataEntry( Map<String, String> data, String line )
	{
		// Lines starting with '#' are comments; a line with no '=' is also skipped.
		if( line.startsWith( "#" ) )
			return;

		int pos = line.indexOf( '=' );
		if( pos > -1 )
		{
			// The split is at the first '=', so "a=b=c" gives key "a" and value "b=c"; spaces
			// around '=' stay, so "a = b" gives key "a " and value " b".
			String key = line.substring( 0, pos );
			String value = line.substring( pos + 1 );

			if( key.startsWith( "@" ) )
			{
				// A single leading '@' is dropped, so "@db.url=x" stores key "db.url".
				key = key.substring( 1 );
			}

			// The reference expansion runs even when a system property then replaces the value.
			data.put( key, System.getProperty( key, insertVariablesValues( value, data ) ) );
		}
	}

	/**
	 * Captures a name of word characters and dots inside `{@` and `}`.
	 */
	private static final Pattern variablePattern = Pattern.compile( "\\{@([\\w\\.]+)\\}" );

	/**
	 * Заменяет в значении ссылки вида {&#64;xxx.yyy.zzz} на значение ключа xxx.yyy.zzz из data (без фигурных скобок).
	 * Ссылки на отсутствующие ключи не заменяются.
	 *
	 * @param value Значение переменной, где нужно выполнить замену.
	 *
	 * @return Строка после замены.
	 */
	private String insertVariablesValues( String value, Map<String, String> data )
	{
		Matcher m = variablePattern.matcher( value );

		if( m.find() )
		{
			StringBuffer newValue = new StringBuffer( value.length() + 16 );
			String varName = m.group( 1 );
			String var = data.get( varName );

			if( var != null )
			{
				// quoteReplacement keeps '$' and '\' in the substituted value literal instead of
				// treating them as group references.
				var = Matcher.quoteReplacement( var );
				m.appendReplacement( newValue, var );
			}

			while( m.find() )
			{
				var = data.get( m.group( 1 ) );

				if( var != null )
				{
					var = Matcher.quoteReplacement( var );
					m.appendReplacement( newValue, var );
				}
			}
			m.appendTail( newValue );
			return newValue.toString();
		}
		return value;
	}

	/**
	 * Загрузка настроек из конфигурации системы Биллинга.
	 * @param con Соединение с БД.
	 * @param moduleId Идентификатор модуля.
	 * @param data Куда добавлять загруженные пары ключей и значений.
	 */
	protected void loadModuleSetup( Connection con, int moduleId, Map<String, String> data )
	{
		try
		{
			// The stored module configuration is parsed one `key=value` per line; failures are
			// only logged, leaving data as it was.
			loadData( new ConfigDAO( con ).getActiveModuleConfig( moduleId ), "\n", data );
		}
		catch( Exception ex )
		{
			BGLogger.error( "error load module setup (moduleId=" + moduleId + ")", ex );
		}
	}

	/**
	 * Заменяет информацию. Удаляет те ключи, которых не оказалось в передаваемом параметре.
	 */
	protected void updateData( Map<String, String> data )
	{
		this.data.putAll( data );
		// For example, current {a,b} and argument {b,c} end as {b,c}, with b taking the argument's
		// value.
		this.data.keySet().retainAll( data.keySet() );
	}

	@Override
	public Map<String, String> getMap()
	{
		// The live internal map is returned, so changes made through it affect this instance.
		return data;
	}

	public Preferences inherit( final Preferences preferences )
	{
		return new Preferences()
		{
			@Override
			protected void extract( final Map<String, String> data )
			{
				// The argument's entries are written after this instance's, so its values
				// overwrite duplicates.
				Preferences.this.extract( data );
				preferences.extract( data );
			}

			@Override
			public Set<Map.Entry<String, String>> entrySet()
			{
				// A fresh copy is built on every call, so later changes to either source show up
				// but the returned set is detached.
				Map<String, String> data = new HashMap<>();
				extract( data );
				return data.entrySet();
			}

			@Override
			public String get( final String key, final String def )
			{
				// The argument is consulted first; this instance's value or def is used only when
				// the argument has no value for the key.
				String result = preferences.get( key, null );
				if( result != null ) return result;

				return Preferences.this.get( key, def );
			}
		};
	}

	/**
	 * Имя бандла конфигурации; файл ищется по имени с '.', заменёнными на '/', и расширением '.xml' или '.properties'.
	 */
	protected String bundleName;

	/**
	 * Ключи и значения.
	 */
	protected final Map<String, String> data;

	/**
	 * Ключи и объекты.
	 */
	private final Map<String, Object> objectMap;

}
