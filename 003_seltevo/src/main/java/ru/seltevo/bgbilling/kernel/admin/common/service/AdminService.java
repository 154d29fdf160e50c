package ru.seltevo.bgbilling.kernel.admin.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.apps.common.bean.AppInfo;
import ru.seltevo.bgbilling.kernel.admin.common.bean.FieldNameSQL;
import ru.seltevo.bgbilling.kernel.admin.errorlog.common.bean.PeriodicProcessErrorMessage;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

/**
 * SOAP administration service. XmlSeeAlso registers the listed classes with JAXB, which is needed
 * for types that appear only in generic or nested positions such as SearchResult elements and
 * AppInfo items.
 */
@WebService
@XmlSeeAlso( { IdTitle.class, BGModule.class, PeriodicProcessErrorMessage.class, AppInfo.AppInfoItem.class } )
public interface AdminService {

    /**
     * Список лицевых счетов, ключ которых соответствует заданным значениям.
     * 
     * @param values список ключей лицевых счетов
     * @param byTitle если true, то значения обрабатывается как номера лицевых счетов,
     * если false, то как ключи
     * @return список {@link IdTitle}
     * @throws BGException
     */
    @WebMethod
    List<IdTitle> getContractEntries( @WebParam( name = "values" ) String values, @WebParam( name = "byTitle" ) boolean byTitle ) throws BGException;

    /**
     * Получить список установленных в панели администрирования модулей.
     *
     * @return список модулей
     */
    @WebMethod
    List<BGModule> getModules() throws BGException;

    /**
     * Значения поля, полученные SQL-запросом.
     *
     * @param query SQL-запрос
     * @param fieldNameSQL поле, значения которого возвращаются
     * @return список значений
     */
    @WebMethod
    List<String> getContractEntriesFromSqlQuery(
            @WebParam( name = "query" ) String query,
            @WebParam( name = "fieldNameSQL" ) FieldNameSQL fieldNameSQL) throws BGException;

    /**
     * Удалить ошибки периодических процессов.
     *
     * @param periodicErrorIds ид ошибок для удаления
     */
    @WebMethod
    void periodicErrorDelete(@WebParam( name = "periodicErrorIds" ) List<Integer> periodicErrorIds) throws BGException;

    /**
     * Поиск по логу ошибок, вызванных периодическими процессами.
     * @param contains искомая строка
     * @param month месяц поиска
     * @param period период поиска
     * @param page страница результата
     * @return результат поиска
     */
    @WebMethod
    SearchResult<PeriodicProcessErrorMessage> periodicProcessErrorMessageSearch(@WebParam( name = "contains" ) String contains,
            @WebParam( name = "month" ) Date month, @WebParam( name = "period" ) Period period,
            @WebParam( name = "page" ) Page page) throws BGException;

    /**
     * Список информации об приложениях.
     *
     * @return список приложений
     * @throws BGException
     */
    @WebMethod
    List<AppInfo.AppInfoItem> appInfoItemList() throws BGException;

    /**
     * Информация о приложении.
     *
     * @param appId ид приложения
     * @return информация о приложении
     * @throws BGException
     */
    @WebMethod
    AppInfo appInfoGet(@WebParam( name = "appId" ) int appId) throws BGException;

}
