package ru.seltevo.bgbilling.kernel.container.web.action;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.XMLUtils;

/**
 * Веб-действие личного кабинета абонента (/webexecuter): работает в контексте договора, вошедшего
 * в кабинет. Действие задаёт параметры результата ({@link #setResultParam}) и страницу: XSL
 * &lt;модуль&gt;/&lt;страница&gt;.xsl ({@link #requestDispatcher}) или страницу параметра jspPage
 * (.jsp - та же страница .xsl); параметры результата - XML-документ data, который страница
 * превращает в HTML.
 */
public abstract class AbstractAction
	extends BGLogger
{
	/**
	 * Запрос действия: его параметры.
	 */
	public static class Request
	{
		/**
		 * Held by reference and not copied, so later changes to the caller's map show up in
		 * getParameter.
		 */
		private final Map<String, String> parameters;

		public Request( Map<String, String> parameters )
		{
			this.parameters = parameters;
		}

		public String getParameter( String name )
		{
			return parameters.get( name );
		}
	}

	/**
	 * Контекст выполнения действия: запрос и контекст сервера.
	 */
	public static class ActionContext
	{
		private final Request request;
		private final ServerContext serverContext;

		public ActionContext( Request request, ServerContext serverContext )
		{
			this.request = request;
			this.serverContext = serverContext;
		}

		public Request getRequest()
		{
			return request;
		}

		public ServerContext getServerContext()
		{
			return serverContext;
		}
	}

	protected final String moduleName;
	/**
	 * These fields are all set by init; until it runs they are null or zero.
	 */
	protected ActionContext context;
	protected Connection con;
	protected Setup setup;
	protected int userId;
	protected int contractId;

	/**
	 * A LinkedHashMap keeps data children in the order names were first set; setting the same name
	 * again replaces the value but keeps its place.
	 */
	private final Map<String, Object> result = new LinkedHashMap<>();
	/**
	 * Stays null until requestDispatcher runs. When set, it takes precedence over any jspPage
	 * result value.
	 */
	private String page;

	protected AbstractAction( String moduleName )
	{
		this.moduleName = moduleName;
	}

	/**
	 * Returns this so that creating and initialising an action can be chained in one expression.
	 */
	public AbstractAction init( ActionContext context, Connection con, Setup setup, int userId, int contractId )
	{
		this.context = context;
		this.con = con;
		this.setup = setup;
		this.userId = userId;
		this.contractId = contractId;
		return this;
	}

	/**
	 * Действие по умолчанию (без параметра method).
	 */
	public abstract void execute()
		throws Exception;

	/**
	 * Выполняет метод method действия (публичный, без параметров, объявленный в классе действия)
	 * или, если method не задан, {@link #execute()}.
	 */
	public void perform( String method )
		throws Exception
	{
		// A null, empty or whitespace-only name selects the default action.
		if( method == null || method.isBlank() )
		{
			execute();
			return;
		}
		Method m;
		try
		{
			// getMethod with no parameter types finds only public no-argument methods, inherited
			// ones included, so the next check is needed.
			m = getClass().getMethod( method );
		}
		catch( NoSuchMethodException ex )
		{
			throw new IllegalArgumentException( "Unknown method: " + method );
		}
		// Methods declared by the base classes (for example getPage or toString) are refused with
		// the same message as unknown names. A method a subclass overrides is reported as declared
		// by the subclass and is accepted.
		if( m.getDeclaringClass() == AbstractAction.class || m.getDeclaringClass() == Object.class || m.getDeclaringClass() == BGLogger.class )
		{
			throw new IllegalArgumentException( "Unknown method: " + method );
		}
		try
		{
			m.invoke( this );
		}
		catch( java.lang.reflect.InvocationTargetException ex )
		{
			// Unwraps so the caller sees the action's own exception. If the cause is an Error, the
			// InvocationTargetException itself is thrown.
			throw ex.getCause() instanceof Exception ? (Exception)ex.getCause() : ex;
		}
	}

	protected void setResultParam( String name, Object value )
	{
		result.put( name, value );
	}

	public Map<String, Object> getResult()
	{
		return result;
	}

	/**
	 * Результат показывается страницей page модуля module.
	 */
	protected void requestDispatcher( String module, String page )
	{
		// For example, module "npay" and page "balance" give "npay/balance.xsl".
		this.page = module + "/" + page + ".xsl";
	}

	/**
	 * XSL страницы результата или null - страница не задана.
	 */
	public String getPage()
	{
		if( page != null )
		{
			return page;
		}
		Object jspPage = result.get( "jspPage" );
		// Uses toString of any value; only a trailing ".jsp" is replaced, so "npay/balance.jsp"
		// becomes "npay/balance.xsl" and other names pass unchanged.
		return jspPage != null ? jspPage.toString().replaceAll( "\\.jsp$", ".xsl" ) : null;
	}

	/**
	 * Заголовок страницы pageId модуля module: настройка web.&lt;модуль&gt;.page.&lt;pageId&gt;.title.
	 */
	protected String getPageTitle( int pageId, String module )
	{
		// The second argument, for example "npay 3" for module npay and page 3, is passed to setup
		// as the default value.
		return setup.get( "web." + module + ".page." + pageId + ".title", module + " " + pageId );
	}

	/**
	 * Параметры результата документом data: простые значения - текстом элемента, коллекции -
	 * элементами item, словари - item с атрибутами key и value (значение-бин - его свойствами),
	 * бины - атрибутами свойств.
	 */
	public Document toDocument()
		throws BGException
	{
		Document document = XMLUtils.newDocument();
		Element root = XMLUtils.createElement( document, "data" );
		// Each result entry below becomes a child element named by its key, so keys serve directly
		// as XML element names.
		root.setAttribute( "module", moduleName );
		root.setAttribute( "contractId", String.valueOf( contractId ) );
		for( Map.Entry<String, Object> entry : result.entrySet() )
		{
			write( XMLUtils.createElement( root, entry.getKey() ), entry.getValue() );
		}
		return document;
	}

	private static void write( Element element, Object value )
	{
		// A null value leaves its element empty.
		if( value == null )
		{
			return;
		}
		// Collections and maps are checked before isSimple. Each item recurses, so a list of lists
		// gives nested item elements.
		if( value instanceof Collection<?> collection )
		{
			for( Object item : collection )
			{
				write( XMLUtils.createElement( element, "item" ), item );
			}
		}
		else if( value instanceof Map<?, ?> map )
		{
			for( Map.Entry<?, ?> entry : map.entrySet() )
			{
				Element item = XMLUtils.createElement( element, "item" );
				item.setAttribute( "key", String.valueOf( entry.getKey() ) );
				// Simple map values, null included, go into the value attribute. A null value
				// gives value="" through text.
				if( isSimple( entry.getValue() ) )
				{
					item.setAttribute( "value", text( entry.getValue() ) );
				}
				else
				{
					write( item, entry.getValue() );
				}
			}
		}
		else if( isSimple( value ) )
		{
			XMLUtils.createTextNode( element, text( value ) );
		}
		else
		{
			// Any other object is read as a bean. Each public no-argument getX or isX method not
			// declared by Object is called, and only simple results become attributes; nested
			// beans and collections in properties are dropped.
			for( Method method : value.getClass().getMethods() )
			{
				String name = method.getName();
				if( method.getParameterCount() == 0 && method.getDeclaringClass() != Object.class
					&& (name.startsWith( "get" ) && name.length() > 3 || name.startsWith( "is" ) && name.length() > 2) )
				{
					// A getter that throws is skipped, and the remaining properties are still
					// written.
					try
					{
						Object property = method.invoke( value );
						if( isSimple( property ) )
						{
							String attribute = name.substring( name.startsWith( "is" ) ? 2 : 3 );
							// Only the first letter is lowercased: getContractId gives contractId,
							// isHidden gives hidden, getURL gives uRL.
							element.setAttribute( Character.toLowerCase( attribute.charAt( 0 ) ) + attribute.substring( 1 ), text( property ) );
						}
					}
					catch( ReflectiveOperationException ex )
					{
					}
				}
			}
		}
	}

	private static boolean isSimple( Object value )
	{
		// null counts as simple, so it is written as empty text rather than read as a bean.
		return value == null || value instanceof CharSequence || value instanceof Number || value instanceof Boolean || value instanceof Date
			|| value instanceof Enum;
	}

	private static String text( Object value )
	{
		// Dates use the pattern dd.MM.yyyy HH:mm:ss; everything else uses String.valueOf, which
		// for an enum normally gives its name.
		return value == null ? "" : value instanceof Date ? TimeUtils.format( (Date)value, "dd.MM.yyyy HH:mm:ss" ) : String.valueOf( value );
	}
}
