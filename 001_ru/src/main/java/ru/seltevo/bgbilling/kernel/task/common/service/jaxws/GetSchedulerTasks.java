/*
 * Maps the empty getSchedulerTasks request element in the task service namespace; it has no
 * fields, so JAXB reads and writes it as an element with no children.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getSchedulerTasks", namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSchedulerTasks", namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/")
public class GetSchedulerTasks
{
}
