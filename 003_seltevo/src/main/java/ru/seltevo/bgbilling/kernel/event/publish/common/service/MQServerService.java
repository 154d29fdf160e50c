package ru.seltevo.bgbilling.kernel.event.publish.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQServer;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Класс для управление конфигурацией MQ Server
 *
 */
@WebService
public interface MQServerService
{
	/**
	 * Возвращает список MQServer
	 * @throws BGException
	 */
	@WebMethod
	public SearchResult<MQServer> searchMQServerList( @WebParam( name = "page" ) Page page )
		throws BGException;

	/**
	 * Возвращает объект mqServer по идентификатору
	 * @param mqServerId идентификатор mqServer
	 * @return возвращает MQServer
	 * @throws BGException
	 */
	@WebMethod
	public MQServer getMQServer( @WebParam( name = "mqServerId" ) int mqServerId )
		throws BGException;

	/**
	 * Возвращает сохраненный объект mqServer
	 * @param mqServer сохраняемый объект mqServer
	 * @return возвращает MQServer
	 * @throws BGException
	 */
	@WebMethod
	public MQServer updateMQServer( @WebParam( name = "mqServer" ) MQServer mqServer  )
		throws BGException;

	/**
	 * Удаляет объект mqServer
	 * @param mqServerId идентификатор удаляемого объекта mqServer
	 * @throws BGException
	 */
	@WebMethod
	public boolean deleteMQServer( @WebParam( name = "mqServerId" ) int mqServerId )
		throws BGException;
}
