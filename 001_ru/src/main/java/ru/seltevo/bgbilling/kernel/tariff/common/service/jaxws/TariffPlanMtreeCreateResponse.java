package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Response wrapper for the tariffPlanMtreeCreate operation; carries no value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffPlanMtreeCreateResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "tariffPlanMtreeCreateResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffPlanMtreeCreateResponse {


}
