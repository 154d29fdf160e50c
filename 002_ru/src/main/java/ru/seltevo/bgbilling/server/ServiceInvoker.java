/*
 * Runs each web method call for a logged-in user. invoke reads the principal from the context that
 * inject stored, so inject must run first. It then makes an implementation instance with
 * AbstractService.newInstance, using the request context and moduleId, and calls the method on it
 * inside ServerRequest.call. Failures are rethrown either as the reflection exceptions invoke
 * declares or wrapped in InvocationTargetException.
 */
package ru.seltevo.bgbilling.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Principal;
import java.util.Arrays;

import jakarta.xml.ws.WebServiceContext;
import jakarta.xml.ws.spi.Invoker;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;

/**
 * Вызов метода опубликованного веб-сервиса: новый экземпляр реализации на каждый вызов, в контексте
 * запроса авторизованного пользователя (см. {@link ServerRequest#call}).
 */
public class ServiceInvoker
	extends Invoker
{
	private final Class<?> implClass;
	private final int moduleId;
	/**
	 * Set by inject and read on every invoke; stays null until inject has been called.
	 */
	private WebServiceContext webServiceContext;

	public ServiceInvoker( Class<?> implClass, int moduleId )
	{
		this.implClass = implClass;
		this.moduleId = moduleId;
	}

	@Override
	public void inject( WebServiceContext webServiceContext )
	{
		this.webServiceContext = webServiceContext;
	}

	@Override
	public Object invoke( Method method, Object... args )
		throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
	{
		Principal principal = webServiceContext.getUserPrincipal();
		// Any principal other than UserPrincipal is refused, including none at all, since
		// instanceof is false for null.
		if( !(principal instanceof UserAuthenticator.UserPrincipal) )
		{
			throw new IllegalAccessException( "User is not authenticated" );
		}
		try
		{
			return ServerRequest.call( ((UserAuthenticator.UserPrincipal)principal).getUserId(), ( context, con ) -> method.invoke( AbstractService.newInstance( implClass, context, moduleId ), args ) );
		}
		catch( InvocationTargetException ex )
		{
			// веб-метод объявляет BGException, и только его клиент получает своим исключением:
			// наследники (BGMessageException и т.п.) передаются как BGException с их сообщением
			Throwable cause = ex.getCause();
			// Example: a method declares BGException, and its body throws a subclass of it. The
			// client then gets a plain BGException with the same message, and the original is kept
			// as its cause. A BGException itself, or any exception from a method without
			// BGException in its throws, is rethrown unchanged.
			if( cause instanceof BGException && cause.getClass() != BGException.class && Arrays.asList( method.getExceptionTypes() ).contains( BGException.class ) )
			{
				throw new InvocationTargetException( new BGException( cause.getMessage(), cause ) );
			}
			throw ex;
		}
		catch( IllegalAccessException | IllegalArgumentException ex )
		{
			throw ex;
		}
		catch( Exception ex )
		{
			// Any other exception out of ServerRequest.call is wrapped, so invoke keeps its
			// declared throws clause.
			throw new InvocationTargetException( ex );
		}
	}
}
