/*
 * Empty JAXB-bound class for the root element tariffOptionGroupList. The request takes no
 * parameters and marshals to an element with no children.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "tariffOptionGroupList", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffOptionGroupList", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
public class TariffOptionGroupList
{
}
