/*
 * Holds the reply to packageTaskDataList: JAXB writes every PackageTaskData in the list as its own
 * unqualified return element inside the namespaced packageTaskDataListResponse root.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.task.common.bean.PackageTaskData;

@XmlRootElement(name = "packageTaskDataListResponse", namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "packageTaskDataListResponse", namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/")
public class PackageTaskDataListResponse
{
    /**
     * A null list produces no return elements on output, so callers cannot tell it apart from an
     * empty result.
     */
    @XmlElement(name = "return", namespace = "")
    private List<PackageTaskData> _return;

    public List<PackageTaskData> getReturn()
    {
        return this._return;
    }

    public void setReturn(List<PackageTaskData> _return)
    {
        this._return = _return;
    }

}
