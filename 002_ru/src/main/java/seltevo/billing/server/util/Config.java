package seltevo.billing.server.util;

/**
 * Основа объектов конфигурации модуля. Наследник строится по действующим настройкам модуля
 * (Setup.getConfig) через конструктор (int moduleId, ModuleSetup, Setup).
 */
public abstract class Config
{
}
