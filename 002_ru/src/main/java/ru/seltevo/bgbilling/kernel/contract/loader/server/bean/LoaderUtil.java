package ru.seltevo.bgbilling.kernel.contract.loader.server.bean;

/**
 * Загрузчик данных договоров (см. LoaderBase): берёт сервисы и соединение из контекста сервера.
 */
public interface LoaderUtil
{
}
