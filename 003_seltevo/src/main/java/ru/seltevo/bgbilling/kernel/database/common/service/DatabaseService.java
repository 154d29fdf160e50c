package ru.seltevo.bgbilling.kernel.database.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Сервис предоставляет методы управления базой данных ядра и модулей.
 */
@WebService
public interface DatabaseService {

    /**
     * Получение списка модулей.
     */
    @WebMethod
    List<String> getModulePluginList() throws BGException;

    /**
     * Получение списка таблиц модуля с именем, соответствующим шаблону.
     * @param moduleId идентификатор модуля
     * @param tableNameMask шаблон имени таблицы
     * @param sort сортировка
     * @param page постраничка
     * @return список таблиц
     */
    @WebMethod
    SearchResult<String> searchTableNames( @WebParam(name = "moduleId") int moduleId,
                                           @WebParam(name = "tableNameMask") String tableNameMask,
                                           @WebParam(name = "sort") String[] sort,
                                           @WebParam(name = "page") Page page)
            throws BGException;

    /**
     * Возвращает информацию о таблице.
     * @param tableName название таблицы
     * @return список, содержащий информацию о таблице
     */
    @WebMethod
    List<String> getTableInfo( @WebParam(name = "tableName") String tableName)
            throws BGException;

    /**
     * Возвращает содержимое одной записи таблицы.
     * @param tableName название таблицы
     * @param recordIndex номер записи
     * @return содержимое записи под указанным номером
     */
    @WebMethod
    List<String> getTableDataRecord( @WebParam(name = "tableName") String tableName,
                                     @WebParam(name = "recordIndex") int recordIndex)
            throws BGException;

    /**
     * Возвращает заголовки (название полей) таблицы.
     * @param tableName название таблицы
     * @return заголовок таблицы в виде списка
     */
    @WebMethod
    List<String> getTableDataHeaders( @WebParam(name = "tableName") String tableName)
            throws BGException;

    /**
     * Возвращает данные таблицы с учётом установленной постраничной разбивки.
     * @param tableName название таблицы
     * @param page постраничная разбивка
     * @return данные таблицы
     */
    @WebMethod
    List<String> getTableData( @WebParam(name = "tableName") String tableName,
                               @WebParam(name = "page") Page page)
            throws BGException;

    /**
     * Удаляет таблицы из списка.
     * @param tableNames список таблиц
     */
    @WebMethod
    void dropTables( @WebParam(name = "tableNames") List<String> tableNames)
            throws BGException;



}
