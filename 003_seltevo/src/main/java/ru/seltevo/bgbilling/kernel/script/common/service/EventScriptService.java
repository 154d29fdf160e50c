package ru.seltevo.bgbilling.kernel.script.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventScriptLink;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventType;
import ru.seltevo.common.model.IdTitle;

/**
 * Скрипты событий: типы событий, привязки скриптов к событиям, удаление функций.
 */
@WebService
public interface EventScriptService
{
	/**
	 * @param mode 0 - все типы событий, иначе - типы событий модуля с этим кодом
	 * @param onlyNew только типы, к которым не привязан ни один скрипт
	 */
	@WebMethod
	public List<EventType> getEventTypeList( @WebParam(name = "mode") int mode, @WebParam(name = "onlyNew") boolean onlyNew )
		throws BGException;

	@WebMethod
	public List<IdTitle> getScriptList()
		throws BGException;

	@WebMethod
	public List<EventScriptLink> getEventLinksByScript( @WebParam(name = "scriptId") int scriptId )
		throws BGException;

	/**
	 * Takes the whole link bean; single links are read back by event id.
	 */
	@WebMethod
	public void updateEventScriptLink( @WebParam(name = "link") EventScriptLink link )
		throws BGException;

	/**
	 * Looks a link up by an int eventId, unlike getEventTypesByEventId, which takes a String.
	 */
	@WebMethod
	public EventScriptLink getEventScriptLink( @WebParam(name = "eventId") int eventId )
		throws BGException;

	@WebMethod
	public void deleteEventScriptLink( @WebParam(name = "eventId") int eventId )
		throws BGException;

	/**
	 * Here eventId is a String, not the int id used by the link methods.
	 */
	@WebMethod
	public List<EventType> getEventTypesByEventId( @WebParam(name = "eventId") String eventId )
		throws BGException;

	@WebMethod
	public List<EventScriptLink> getEventLinks()
		throws BGException;

	/**
	 * @return имя интерфейса классов скриптов событий
	 */
	@WebMethod
	public String getInterfaceName();

	/**
	 * @return имя базового класса скриптов событий
	 */
	@WebMethod
	public String getSuperclassName();

	/**
	 * Unlike the name getters, this method may throw BGException, so callers must handle failure.
	 */
	@WebMethod
	public void deleteFunction( @WebParam(name = "id") int id )
		throws BGException;
}
