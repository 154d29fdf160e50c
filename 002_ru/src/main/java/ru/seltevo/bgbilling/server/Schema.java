package ru.seltevo.bgbilling.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.server.util.ServerUtils;

/**
 * Схема БД сервера: schema.sql рядом с этим классом. Запросы разделены ";" в конце строки. Запрос
 * "CREATE TABLE IF NOT EXISTS &lt;таблица&gt;" выполняется, если таблицы нет, и тогда же выполняются
 * следующие за ним запросы (начальные данные таблицы) до следующего CREATE TABLE. Строка
 * "-- @module &lt;имя&gt; [&lt;имя&gt;...]" открывает таблицы модулей с этими именами: они создаются для
 * каждой строки таблицы module с таким именем, {mid} в запросах заменяется кодом модуля;
 * "-- @kernel" возвращает к таблицам ядра.
 */
public class Schema
{
	private static final Logger logger = LogManager.getLogger();

	private static final String RESOURCE = "schema.sql";

	/**
	 * With no MULTILINE flag, ^ matches only the start of the statement; read has already dropped
	 * whole-line comments. Group 1 is the table name without backticks.
	 */
	private static final Pattern CREATE_TABLE = Pattern.compile( "^\\s*CREATE\\s+TABLE\\s+IF\\s+NOT\\s+EXISTS\\s+`?(\\w+)`?", Pattern.CASE_INSENSITIVE );

	/**
	 * Запросы одного раздела схемы: ядра (modules == null) или модулей с этими именами.
	 */
	private static class Section
	{
		final List<String> modules;
		final List<String> statements = new ArrayList<>();

		Section( List<String> modules )
		{
			this.modules = modules;
		}
	}

	/**
	 * Создаёт недостающие таблицы ядра, затем - таблицы модулей, перечисленных в таблице module.
	 */
	public static void update( Connection con )
		throws IOException, SQLException
	{
		List<Section> sections = read();
		for( Section section : sections )
		{
			// All kernel sections run first, in file order, wherever they stand. Module sections
			// run only afterwards.
			if( section.modules == null )
			{
				execute( con, section.statements, null );
			}
		}

		try( PreparedStatement ps = con.prepareStatement( "SELECT id, name FROM module ORDER BY id" ); ResultSet rs = ps.executeQuery() )
		{
			while( rs.next() )
			{
				// One pass per row of module, in id order. A section applies when its name list
				// holds this exact name.
				updateModule( con, sections, rs.getString( 2 ), rs.getInt( 1 ) );
			}
		}
	}

	/**
	 * Создаёт недостающие таблицы экземпляра moduleId модуля name (например, добавленного).
	 */
	public static void updateModule( Connection con, String name, int moduleId )
		throws IOException, SQLException
	{
		updateModule( con, read(), name, moduleId );
	}

	private static void updateModule( Connection con, List<Section> sections, String name, int moduleId )
		throws SQLException
	{
		for( Section section : sections )
		{
			if( section.modules != null && section.modules.contains( name ) )
			{
				execute( con, section.statements, String.valueOf( moduleId ) );
			}
		}
	}

	private static void execute( Connection con, List<String> statements, String moduleId )
		throws SQLException
	{
		// skip stays set until the next CREATE TABLE, so a table's data statements run only when
		// the table was just created. Statements before the first CREATE TABLE in a section always
		// run.
		boolean skip = false;
		try( Statement st = con.createStatement() )
		{
			for( String statement : statements )
			{
				// {mid} is replaced before matching, so the existence check uses the real name:
				// table_{mid} for module 3 is looked up as table_3.
				String query = moduleId != null ? statement.replace( "{mid}", moduleId ) : statement;
				Matcher m = CREATE_TABLE.matcher( query );
				if( m.find() )
				{
					skip = ServerUtils.tableExists( con, m.group( 1 ) );
					if( !skip )
					{
						logger.info( "Create table " + m.group( 1 ) );
					}
				}
				if( !skip )
				{
					st.execute( query );
				}
			}
		}
	}

	private static List<Section> read()
		throws IOException
	{
		List<Section> result = new ArrayList<>();
		// Lines before any marker belong to the kernel.
		Section section = new Section( null );
		result.add( section );

		try( InputStream in = Schema.class.getResourceAsStream( RESOURCE ) )
		{
			if( in == null )
			{
				throw new IOException( "Schema " + RESOURCE + " not found" );
			}
			BufferedReader reader = new BufferedReader( new InputStreamReader( in, StandardCharsets.UTF_8 ) );
			StringBuilder statement = new StringBuilder();
			String line;
			while( (line = reader.readLine()) != null )
			{
				String trimmed = line.trim();
				// Only whole-line comments are recognised, and they are dropped even inside a
				// multi-line statement.
				if( trimmed.startsWith( "--" ) )
				{
					String marker = trimmed.substring( 2 ).trim();
					if( marker.startsWith( "@module " ) )
					{
						// 8 is the length of "@module "; the names that follow are separated by
						// whitespace.
						section = new Section( Arrays.asList( marker.substring( 8 ).trim().split( "\\s+" ) ) );
						result.add( section );
					}
					else if( marker.equals( "@kernel" ) )
					{
						section = new Section( null );
						result.add( section );
					}
					continue;
				}
				if( trimmed.isEmpty() )
				{
					continue;
				}
				statement.append( line ).append( '\n' );
				// A statement ends only where a line ends with ";", so a ";" inside a line does
				// not split it. Text left without a closing ";" at end of file is not added.
				if( trimmed.endsWith( ";" ) )
				{
					String text = statement.toString().trim();
					section.statements.add( text.substring( 0, text.length() - 1 ) );
					statement.setLength( 0 );
				}
			}
		}
		return result;
	}
}
