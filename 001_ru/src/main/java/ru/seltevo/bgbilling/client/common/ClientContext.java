package ru.seltevo.bgbilling.client.common;

import seltevo.billing.module.admin.DBInfo;
import seltevo.billing.module.common.DBInfoManager;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.handler.Handler;
import jakarta.xml.ws.handler.HandlerResolver;
import jakarta.xml.ws.handler.MessageContext;
import jakarta.xml.ws.handler.soap.SOAPHandler;
import jakarta.xml.ws.handler.soap.SOAPMessageContext;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.ws.common.WSLinkedClient;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.model.Id;

/**
 * Контекст, в котором работает компонента клиента: модуль, договор, клиент (контрагент)
 * и доступ к веб-сервисам и справочникам сервера, к которому подключен клиент.
 * Запросы к сервисам идут от имени пользователя (HTTP Basic).
 */
public class ClientContext
	extends WSLinkedClient
{
	/**
	 * One stack per thread, so nested components can push their own context and pop back to the
	 * outer one.
	 */
	private static final ThreadLocal<Deque<ClientContext>> STACK = ThreadLocal.withInitial( LinkedList::new );

	private final String module;
	private final int moduleId;
	private final int contractId;
	private final String rbName;
	private final Document moduleDoc;

	private int objectId;
	private Object customer;
	private int customerId;
	private String customerAccount;

	public ClientContext( String module, int moduleId, int contractId, String rbName )
	{
		this( module, moduleId, contractId, rbName, null );
	}

	public ClientContext( String module, int moduleId, int contractId, int objectId, String rbName )
	{
		// objectId is set after delegation; the other constructors leave it at 0.
		this( module, moduleId, contractId, rbName, null );
		this.objectId = objectId;
	}

	public ClientContext( String module, int moduleId, int contractId, String rbName, Document moduleDoc )
	{
		this.module = module;
		this.moduleId = moduleId;
		this.contractId = contractId;
		this.rbName = rbName;
		this.moduleDoc = moduleDoc;
	}

	/**
	 * Текущий контекст потока (последний помещённый {@link #push(ClientContext)}, может быть null)
	 * или null.
	 */
	public static ClientContext get()
	{
		// peek on an empty stack returns null.
		return STACK.get().peek();
	}

	public static void push( ClientContext context )
	{
		STACK.get().push( context );
	}

	public static ClientContext pop()
	{
		// poll returns null instead of throwing when the stack is empty.
		return STACK.get().poll();
	}

	/**
	 * Адрес сервера, к которому подключен клиент.
	 */
	@Override
	public String getUrl()
	{
		// Looked up on every call, so a change of the active server takes effect without a new
		// context. Returns null when no server is active.
		DBInfo dbInfo = DBInfoManager.getManager().getActiveDBInfo();
		return dbInfo != null ? dbInfo.getDbServerURL() : null;
	}

	/**
	 * Порт сервиса для модуля контекста.
	 */
	public <T> T getPort( Class<T> iface )
	{
		// Uses this context's module id; the overloads that take a moduleId reach another module.
		return getPort( iface, moduleId );
	}

	public <T> T getWebService( Class<T> iface )
	{
		return getPort( iface );
	}

	public <T> T getWebService( Class<T> iface, int moduleId )
	{
		return getPort( iface, moduleId );
	}

	public <K extends Id> Directory<K> getDirectory( Class<K> clazz )
		throws BGException
	{
		return getDirectory( clazz, moduleId );
	}

	/**
	 * Обработчик, добавляющий к каждому запросу учётные данные пользователя активного сервера.
	 */
	@Override
	public HandlerResolver newHandlerResolver( Service source )
	{
		List<Handler> chain = new ArrayList<>();
		chain.add( new AuthHandler() );
		// Every port of the service gets the same single-handler chain.
		return portInfo -> chain;
	}

	private static class AuthHandler
		implements SOAPHandler<SOAPMessageContext>
	{
		@Override
		@SuppressWarnings("unchecked")
		public boolean handleMessage( SOAPMessageContext context )
		{
			DBInfo dbInfo = DBInfoManager.getManager().getActiveDBInfo();
			// Only outbound requests are changed and responses pass through. With no active
			// server, no header is added.
			if( Boolean.TRUE.equals( context.get( MessageContext.MESSAGE_OUTBOUND_PROPERTY ) ) && dbInfo != null )
			{
				Map<String, List<String>> headers = (Map<String, List<String>>)context.get( MessageContext.HTTP_REQUEST_HEADERS );
				// The headers are copied into a new map, so the map from the context is not
				// changed in place.
				headers = headers != null ? new HashMap<>( headers ) : new HashMap<>();
				// A null password becomes empty, giving "login:" as the credential.
				String auth = dbInfo.getDbServerLogin() + ":" + (dbInfo.getDbServerPassword() != null ? dbInfo.getDbServerPassword() : "");
				// The credentials are UTF-8 encoded, then Base64, as HTTP Basic requires. Any
				// Authorization header already present is replaced.
				headers.put( "Authorization", Collections.singletonList( "Basic " + Base64.getEncoder().encodeToString( auth.getBytes( StandardCharsets.UTF_8 ) ) ) );
				context.put( MessageContext.HTTP_REQUEST_HEADERS, headers );
			}
			// Returning true lets the rest of the handler chain run.
			return true;
		}

		@Override
		public boolean handleFault( SOAPMessageContext context )
		{
			// Faults pass on unchanged.
			return true;
		}

		@Override
		public void close( MessageContext context )
		{}

		@Override
		public Set<QName> getHeaders()
		{
			// This handler claims no SOAP headers as understood.
			return Collections.emptySet();
		}
	}

	public String getModule()
	{
		return module;
	}

	public int getModuleId()
	{
		return moduleId;
	}

	public int getContractId()
	{
		return contractId;
	}

	public String getRbName()
	{
		return rbName;
	}

	public Document getModuleDoc()
	{
		return moduleDoc;
	}

	public int getObjectId()
	{
		return objectId;
	}

	public void setObjectId( int objectId )
	{
		this.objectId = objectId;
	}

	public Object getCustomer()
	{
		return customer;
	}

	public void setCustomer( Object customer )
	{
		this.customer = customer;
	}

	public int getCustomerId()
	{
		return customerId;
	}

	public void setCustomerId( int customerId )
	{
		this.customerId = customerId;
	}

	public String getCustomerAccount()
	{
		return customerAccount;
	}

	public void setCustomerAccount( String customerAccount )
	{
		this.customerAccount = customerAccount;
	}
}
