package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Response wrapper for the tariffPlanMtreeDelete operation; carries no value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffPlanMtreeDeleteResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "tariffPlanMtreeDeleteResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffPlanMtreeDeleteResponse {


}
