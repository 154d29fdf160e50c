package ru.seltevo.oss.systems.inventory.resource.common.bean;

/**
 * Ресурс инвентаря (интерфейс устройства, его индекс и т.п.), который можно выдать абоненту.
 */
public interface Resource
{
}
