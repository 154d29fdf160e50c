/*
 * Holds the reply to getSchedulerTasks: JAXB writes each IdTitle in the list as an unqualified
 * return child of the namespaced getSchedulerTasksResponse element. With FIELD access it reads and
 * writes the private field directly.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.common.model.IdTitle;

@XmlRootElement(name = "getSchedulerTasksResponse", namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSchedulerTasksResponse", namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/")
public class GetSchedulerTasksResponse
{
    /**
     * The leading underscore keeps the field clear of the Java keyword return; the XML name comes
     * from the annotation.
     */
    @XmlElement(name = "return", namespace = "")
    private List<IdTitle> _return;

    public List<IdTitle> getReturn()
    {
        return this._return;
    }

    public void setReturn(List<IdTitle> _return)
    {
        this._return = _return;
    }

}
