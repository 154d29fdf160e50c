package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Request wrapper for the tariffGroupTitles operation; carries no parameters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffGroupTitles", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "tariffGroupTitles", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffGroupTitles {


}
