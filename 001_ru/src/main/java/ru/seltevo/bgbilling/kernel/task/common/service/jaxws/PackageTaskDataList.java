/*
 * Carries the request for packageTaskDataList: a component id and a plugin flag. propOrder fixes
 * the element order to componentId then plugin, and its entries must keep matching the field
 * names.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "packageTaskDataList", namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "packageTaskDataList", namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/", propOrder = {
    "componentId",
    "plugin"
})
public class PackageTaskDataList
{
    // Because both fields are primitives, an absent element unmarshals as 0 or false rather than
    // null.
    @XmlElement(name = "componentId", namespace = "")
    private int componentId;
    @XmlElement(name = "plugin", namespace = "")
    private boolean plugin;

    public int getComponentId()
    {
        return this.componentId;
    }

    public void setComponentId(int componentId)
    {
        this.componentId = componentId;
    }

    public boolean isPlugin()
    {
        return this.plugin;
    }

    public void setPlugin(boolean plugin)
    {
        this.plugin = plugin;
    }

}
