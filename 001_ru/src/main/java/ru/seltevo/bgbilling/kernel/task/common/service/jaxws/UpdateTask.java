/*
 * Wraps the request for updateTask: a single PackageTaskData under an unqualified task element
 * inside the namespaced updateTask root. It has the same shape as ImmediateRun; only the element
 * and type names differ.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.task.common.bean.PackageTaskData;

@XmlRootElement(name = "updateTask", namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateTask", namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/")
public class UpdateTask
{
    @XmlElement(name = "task", namespace = "")
    private PackageTaskData task;

    public PackageTaskData getTask()
    {
        return this.task;
    }

    public void setTask(PackageTaskData task)
    {
        this.task = task;
    }

}
