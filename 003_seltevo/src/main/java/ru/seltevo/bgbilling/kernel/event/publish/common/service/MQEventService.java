package ru.seltevo.bgbilling.kernel.event.publish.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQEvent;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Web service for records of events sent to MQ.
 */
@WebService
public interface MQEventService
{
	/**
	 * Returns one page of records as set by page.
	 */
	@WebMethod
	public SearchResult<MQEvent> searchMQEventList( Page page )
		throws BGException;

	/**
	 * Возвращает запись отправки сообщения по идентификатору
	 * @param mqEventId идентификатор
	 * @return запись отправки сообщения
	 */
	@WebMethod
	public MQEvent getMQEvent( int mqEventId )
		throws BGException;

	/**
	 * Обновляет запись отправки события
	 *
	 * @param mqEvent сохраняемая запись отправки события
	 * @throws BGException
	 */
	@WebMethod
	public MQEvent updateMQEvent( MQEvent mqEvent )
		throws BGException;

	/**
	 * Удаляет запись отправки события по идентификатору
	 * @param mqEventId идентификатор удаляемой записи
	 * @throws BGException
	 */
	@WebMethod
	public boolean deleteMQEvent( int mqEventId )
		throws BGException;

}
