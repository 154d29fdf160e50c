/*
 * Base class for web service implementations. newInstance creates an implementation by reflection,
 * gives it the calling ServerContext, user and module, then runs its PostConstruct methods
 * starting from the base class. Subclasses reach the context's connection, setup and contracts
 * through helpers. Kernel directories come through the context's cache, so repeated calls within
 * one context share one directory.
 */
package ru.seltevo.bgbilling.kernel.container.service.server;

import jakarta.annotation.PostConstruct;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.function.TryServerCall;
import ru.seltevo.common.function.TryServerReturn;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.sql.ConnectionSet;

/**
 * Основа реализаций веб-сервисов. Экземпляр создаётся на каждый вызов ({@link #newInstance}) и
 * работает в контексте вызова: его пользователь, модуль и соединение.
 */
public abstract class AbstractService
	extends BGLogger
{
	/** Значение "не выбрано" в списках выбора (например, класса). */
	protected static final String NO_SELECT = IdTitle.NO_SELECT.getTitle();

	/**
	 * These three fields are filled only by newInstance, before any PostConstruct method runs, so
	 * such methods can already use the connection.
	 */
	protected int moduleId;
	protected int userId;
	protected ServerContext context;

	/**
	 * Создаёт экземпляр реализации сервиса в контексте context для модуля moduleId и выполняет его
	 * методы {@link PostConstruct}.
	 */
	public static <S> S newInstance( Class<S> implClass, ServerContext context, int moduleId )
		throws BGException
	{
		try
		{
			// The implementation needs a no-argument constructor that can be called from here;
			// otherwise the ReflectiveOperationException is turned into a BGException.
			S service = implClass.getDeclaredConstructor().newInstance();
			// Classes that do not extend AbstractService are still created and have their
			// PostConstruct methods run, but they receive no context, user or module.
			if( service instanceof AbstractService )
			{
				AbstractService abstractService = (AbstractService)service;
				abstractService.context = context;
				abstractService.userId = context.getUserId();
				abstractService.moduleId = moduleId;
			}
			// методы PostConstruct: сначала базовых классов
			List<Class<?>> classes = new ArrayList<>();
			for( Class<?> c = implClass; c != null && c != Object.class; c = c.getSuperclass() )
			{
				classes.add( c );
			}
			// The class chain is collected from implClass up to Object and then reversed. So for C
			// extends B extends AbstractService, methods run in AbstractService, then B, then C.
			// Within one class, getDeclaredMethods gives no defined order.
			Collections.reverse( classes );
			for( Class<?> c : classes )
			{
				for( Method method : c.getDeclaredMethods() )
				{
					// Annotated methods that take parameters are ignored; private ones are made
					// accessible first.
					if( method.isAnnotationPresent( PostConstruct.class ) && method.getParameterCount() == 0 )
					{
						method.setAccessible( true );
						method.invoke( service );
					}
				}
			}
			return service;
		}
		catch( java.lang.reflect.InvocationTargetException ex )
		{
			Throwable cause = ex.getCause();
			// An exception thrown by the constructor or by a PostConstruct method arrives wrapped.
			// Its cause is rethrown as is if it is already a BGException, and wrapped otherwise.
			throw cause instanceof BGException ? (BGException)cause : new BGException( cause );
		}
		catch( ReflectiveOperationException ex )
		{
			throw new BGException( ex );
		}
	}

	protected Connection getConnection()
	{
		return context.getConnection();
	}

	protected ConnectionSet getConnectionSet()
	{
		return context.getConnectionSet();
	}

	/**
	 * Договор contractId или null, если его нет.
	 */
	protected Contract getContract( int contractId )
		throws BGException
	{
		return tryReturn( () -> ContractDao.getContract( getConnection(), contractId ) );
	}

	protected Setup getSetup()
	{
		return Setup.getSetup();
	}

	/**
	 * Выполняет действие, превращая его ошибку в BGException.
	 */
	protected <T> T tryReturn( TryServerReturn<T> function )
		throws BGException
	{
		return function.call();
	}

	/**
	 * Выполняет действие, превращая его ошибку в BGException.
	 */
	protected void tryCall( TryServerCall function )
		throws BGException
	{
		function.call();
	}

	@SuppressWarnings( "rawtypes" )
	protected Directory getChargeTypeDirectory()
		throws BGException
	{
		return getDirectory( "ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType" );
	}

	@SuppressWarnings( "rawtypes" )
	protected Directory getPaymentTypeDirectory()
		throws BGException
	{
		return getDirectory( "ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType" );
	}

	@SuppressWarnings( "rawtypes" )
	protected Directory getServiceDirectory()
		throws BGException
	{
		return getDirectory( "ru.seltevo.bgbilling.kernel.module.common.bean.Service" );
	}

	@SuppressWarnings( "rawtypes" )
	protected Directory getUserInfoDirectory()
		throws BGException
	{
		return getDirectory( "ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo" );
	}

	/**
	 * Справочник ядра (модуль 0) элементов класса className.
	 */
	@SuppressWarnings( "rawtypes" )
	private Directory getDirectory( String className )
		throws BGException
	{
		try
		{
			// Module 0 is the kernel. ServerContext caches the directory by class name and module,
			// so each getter returns the same instance on repeated calls within one context. A
			// class that is not a subtype of Id makes asSubclass throw ClassCastException, which
			// is not converted.
			return context.getDirectory( Class.forName( className ).asSubclass( Id.class ), 0 );
		}
		catch( ClassNotFoundException ex )
		{
			throw new BGException( ex );
		}
	}
}
