/*
 * SOAP service contract, declared with JAX-WS annotations, through which a client reads and
 * manages scheduler tasks: their configuration per component, the running and periodic queues,
 * immediate runs, deletion and the task log. Each method declares BGException, so a server-side
 * failure reaches the caller as that checked exception.
 */
package ru.seltevo.bgbilling.kernel.task.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.task.common.bean.PackageTaskData;
import ru.seltevo.bgbilling.kernel.task.common.bean.PeriodicTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.RunningTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.SchedulerTaskLog;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

@WebService
@XmlSeeAlso({
    SchedulerTaskLog.class, KeyValue.class, PackageTaskData.class, IdTitle.class
})
public interface SchedulerService
{
    // Both arguments travel under the names given in @WebParam; renaming them changes the wire
    // contract for existing clients.
    @WebMethod
    List<PackageTaskData> packageTaskDataList(@WebParam(name = "componentId") int componentId, @WebParam(name = "plugin") boolean plugin) throws  BGException;

    @WebMethod
    List<IdTitle> getSchedulerTasks() throws  BGException;


    @WebMethod
    List<KeyValue> getAvailableSchedulerTasks(@WebParam(name = "moduleId") String moduleId) throws  BGException;


    @WebMethod
    List<KeyValue> getModuleAndPluginList() throws  BGException;

    @WebMethod
    int getActiveTaskCount()throws  BGException;

    @WebMethod
    void updateTask(@WebParam(name="task") PackageTaskData task) throws  BGException;

    @WebMethod
    void deleteTask(@WebParam(name="taskId") int taskId) throws  BGException;

    @WebMethod
    void immediateRun(@WebParam(name="task") PackageTaskData task) throws  BGException;

    @WebMethod
    List<RunningTask> getRunningTaskList() throws  BGException;

    @WebMethod
    List<PeriodicTask> getPeriodicTaskList() throws  BGException;


    @WebMethod
    void deleteCurrentRunTask(@WebParam(name = "taskId") int taskId) throws  BGException;

    // Without @WebParam these three arguments get the JAX-WS default names arg0, arg1 and arg2 in
    // the message, so naming them later changes what clients must send.
    @WebMethod
    SearchResult<SchedulerTaskLog> getTaskLog(int id, Period period, Page page)throws BGException;


    @WebMethod
    String getTaskParameters(String taskClass) throws  BGException;
}
