package ru.seltevo.bgbilling.kernel.updater.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTask;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTaskLog;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTaskLogStatus;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Задачи апдейтера и журнал их запусков.
 */
@WebService
@XmlSeeAlso( { UpdaterTask.class } )
public interface UpdaterTaskService
{
	/**
	 * Страница задач; status == null - все задачи.
	 */
	@WebMethod
	public SearchResult<UpdaterTask> searchUpdaterTask( @WebParam(name = "status") UpdaterTaskLogStatus status, @WebParam(name = "page") Page page )
		throws BGException;

	/**
	 * Запуски задачи, новые первыми.
	 */
	@WebMethod
	public List<UpdaterTaskLog> getUpdaterTaskLogList( @WebParam(name = "updateTaskId") int updateTaskId )
		throws BGException;

	/**
	 * Текст журнала запуска или null.
	 */
	@WebMethod
	public String getUpdaterTaskLog( @WebParam(name = "updateTaskLogId") int updateTaskLogId )
		throws BGException;
}
