package seltevo.billing.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.Page;

/**
 * Базовый класс XML-действия: обрабатывает один запрос executer (module + action),
 * заполняя ответ под корневым элементом data.
 */
public abstract class ActionBase
{
	/** Соединение запроса, фиксируется после doAction и откатывается при ошибке. */
	protected Connection con;
	/** Корневой элемент ответа. */
	protected Element rootNode;
	/** Код пользователя, выполняющего запрос. */
	protected int userId;
	/**
	 * The request's server context, used by actions to get services and publish events.
	 */
	protected ServerContext context;

	/**
	 * Every parameter getter reads this map, so init must run before doAction.
	 */
	private Map<String, String> parameters;

	public abstract void doAction()
		throws Exception;

	public ActionBase init( ServerContext context, Connection con, int userId, Map<String, String> parameters, Element rootNode )
	{
		this.context = context;
		this.con = con;
		this.userId = userId;
		this.parameters = parameters;
		this.rootNode = rootNode;
		return this;
	}

	protected String getParameter( String name )
	{
		return parameters.get( name );
	}

	protected String getParameter( String name, String defaultValue )
	{
		String value = parameters.get( name );
		return value != null ? value : defaultValue;
	}

	protected int getIntParameter( String name, int defaultValue )
	{
		String value = parameters.get( name );
		try
		{
			// Surrounding spaces are trimmed, so " 12 " gives 12. "12a" or a value outside the int
			// range gives defaultValue.
			return value != null ? Integer.parseInt( value.trim() ) : defaultValue;
		}
		catch( NumberFormatException ex )
		{
			return defaultValue;
		}
	}

	/**
	 * "1" и "true" - истина, другое значение - ложь, без параметра - defaultValue.
	 */
	protected boolean getBooleanParameter( String name, boolean defaultValue )
	{
		String value = parameters.get( name );
		if( value == null || value.isBlank() )
		{
			return defaultValue;
		}
		// The comparison is made after trimming and ignores case only for "true". So " TRUE " is
		// true, while "yes" and "0" are false.
		value = value.trim();
		return "1".equals( value ) || "true".equalsIgnoreCase( value );
	}

	protected Date getDateParameter( String name )
	{
		return getDateParameter( name, null );
	}

	/**
	 * Дата в формате dd.MM.yyyy; пустое или неразобранное значение даёт defaultValue.
	 */
	protected Date getDateParameter( String name, Date defaultValue )
	{
		String value = parameters.get( name );
		if( value == null || value.isBlank() )
		{
			return defaultValue;
		}
		// When parseDate returns null, the method falls back to defaultValue instead of failing
		// the request.
		Date result = TimeUtils.parseDate( value.trim(), "dd.MM.yyyy" );
		return result != null ? result : defaultValue;
	}

	/**
	 * Код договора запроса (параметр cid), -1 - не указан.
	 */
	protected int getContractId()
	{
		return getIntParameter( "cid", -1 );
	}

	/**
	 * Страница из параметров pageIndex (с 1) и pageSize (-1 - без ограничения).
	 */
	protected Page getPage()
	{
		// Missing or non-numeric values give page 1 with no size limit.
		return new Page( getIntParameter( "pageIndex", 1 ), getIntParameter( "pageSize", -1 ) );
	}

	protected void setPageAttribute( Element element, Page page )
	{
		XMLUtils.setPageAttribute( element, page );
	}

	/**
	 * Создаёт элемент в документе ответа и добавляет его к parent;
	 * при parent == null элемент создаётся без родителя.
	 */
	protected Element createElement( Element parent, String name )
	{
		// Without a parent, the element belongs to the response document but is not attached; the
		// caller must append it.
		return parent != null ? XMLUtils.createElement( parent, name ) : rootNode.getOwnerDocument().createElement( name );
	}

	protected Element addListItem( Element parent, int id, String title )
	{
		return XMLUtils.addListItem( parent, id, title );
	}

	/**
	 * Добавляет к ответу элемент name с пунктами item (id, title) из первых двух колонок запроса.
	 */
	protected Element buildListItem( String query, String name )
		throws SQLException
	{
		Element list = createElement( rootNode, name );
		try( PreparedStatement ps = con.prepareStatement( query );
			 ResultSet rs = ps.executeQuery() )
		{
			while( rs.next() )
			{
				// Both columns are read as strings, so the id and title may be of any column type.
				XMLUtils.addListItem( list, rs.getString( 1 ), rs.getString( 2 ) );
			}
		}
		return list;
	}

	protected void stringToLines( Element node, String text )
	{
		XMLUtils.stringToLines( node, text );
	}
}
