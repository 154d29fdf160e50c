package ru.seltevo.oss.systems.inventory.service.common.service;

import jakarta.jws.WebService;

/**
 * Веб-сервис спецификаций услуг (сервис справочника {@code ServiceSpec}).
 */
@WebService
public interface ServiceService
{
}
