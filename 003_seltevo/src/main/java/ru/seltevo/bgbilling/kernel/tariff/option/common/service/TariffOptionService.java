package ru.seltevo.bgbilling.kernel.tariff.option.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOptionData;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.RowData;

@WebService
@XmlSeeAlso(
    {
        // These types are listed so JAXB can bind subclasses and beans that appear in lists or in
        // polymorphic positions.
        RowData.class,
        ContractTariffOption.class,
        ContractTariffOptionData.class,
        IdTitle.class
    }
)
public interface TariffOptionService
{
    /**
     * Получение данных об услуге
     * @param tariffOptionId - идентификатор услуги
     * @return данные об услуге
     * @throws BGException
     */
    @WebMethod
    TariffOption tariffOptionGet(@WebParam( name = "id" ) int tariffOptionId )
        throws BGException;

    /**
     * Справочник услуг
     *
     * @param groupId группа услуг
     * @param showNoUsed показывать неиспользуемые услуги
     * @return список услуг
     */
    @WebMethod
    List<IdTitle> tariffOptionTitles(
            @WebParam( name = "groupId" ) String groupId,
            @WebParam( name = "showNoUsed" ) boolean showNoUsed
    )
            throws BGException;

    /**
     * Список услуг
     *
     * @param groupId группа услуг
     * @param showNoUsed показывать неиспользуемые услуги
     * @return список услуг
     * @throws BGException
     */
    @WebMethod
    List<TariffOption> tariffOptionList(
            @WebParam( name = "groupId" ) String groupId,
            @WebParam( name = "showNoUsed" ) boolean showNoUsed )
        throws BGException;

    /**
     * Возвращает список подключенных опций для договора и указанного списка доступных.
     *
     * @param contractId - идентификатор договора
     * @param date - валидная дата
     * @param fullOptionList - полный список доступных услуг
     * @return список подключенных опций для договора
     * @throws BGException
     */

    @WebMethod
    List<TariffOption> tariffOptionWebList(
            @WebParam( name = "contractId" ) int contractId,
            @WebParam( name = "date" ) Date date,
            @WebParam( name = "fullOptionList" ) List<TariffOption> fullOptionList )
           throws BGException;

    /**
     * Возвращает список услуг, которые договор может подключить на данную дату. Позволяет получить список,
     * как только видимых контрагенту услуг, так и всех сразу и разделить список на доступные и недоступные.
     *
     * @param contractId - идентификатор договора
     * @param date - валидная дата
     * @param currentContractOptionList - текущий список услуг договора
     * @param onlyAvailable - true - грузить только доступные услуги, иначе все услуги (как доступные, так и нет)
     * @param web - true - грузить только услуги, доступные для контрагента
     * @param showNoUsed - показывать неиспользуемые услуги
     * @return список услуг
     * @throws BGException
     */
    @WebMethod
    List<TariffOption> tariffOptionListAvailable(
            @WebParam( name = "contractId" ) int contractId,
            @WebParam( name = "date" ) Date date,
            @WebParam( name = "currentContractOptionList" ) List<ContractTariffOption> currentContractOptionList,
            @WebParam( name = "onlyAvailable" ) boolean onlyAvailable,
            @WebParam( name = "web" ) boolean web,
            @WebParam( name = "showNoUsed" ) boolean showNoUsed )
        throws BGException;

    /**
     * Добавление/редактирование услуги
     *
     * @param tariffOption - данные об услуге
     * @throws BGException
     */
    @WebMethod
    void tariffOptionUpdate( @WebParam( name = "tariffOption" ) TariffOption tariffOption )
        throws BGException;

    /**
     * Удаление услуги
     *
     * @param tariffOptionId - идентификатор услуги
     * @throws BGException
     */
    @WebMethod
    void tariffOptionDelete( @WebParam( name = "id" ) int tariffOptionId )
        throws BGException;

    /**
     * Список режимов активации для услуги с идентификатором tariffOptionId
     *
     * @param tariffOptionId - идентификатор услуги
     * @param date - валидная дата
     * @return список режимов активации
     * @throws BGException
     */
    @WebMethod
    List<TariffOptionActivateMode> tariffOptionActivateModeList( @WebParam( name = "optionId" ) int tariffOptionId, @WebParam( name = "date" ) Date date )
        throws BGException;

    /**
     * Получение данных для режима активации
     *
     * @param tariffOptionId - идентификатора услуг
     * @param activateModeId - идентификатор режима активации
     * @return режим активации
     * @throws BGException
     */
    @WebMethod
    TariffOptionActivateMode tariffOptionActivateModeGet( @WebParam( name = "optionId" ) int tariffOptionId, @WebParam( name = "modeId" ) int activateModeId )
        throws BGException;

    /**
     * Получение списка услуг, подключенных на договоре
     *
     * @param contractId - идентификатор договора
     * @param date - валидная дата
     * @return список услуг подключенных на договоре
     * @throws BGException
     */
    @WebMethod
    List<ContractTariffOption> contractTariffOptionList( @WebParam( name = "contractId" ) int contractId, @WebParam( name = "date" ) Date date )
        throws BGException;

    /**
     * Список услуг, подключенных на договоре и доступных контрагенту
     *
     * @param contractId - идентификатор договора
     * @param date - валидная дата
     * @param contractTariffOptionList - список услуг подключенных на договоре
     * @return список услуг подключенных на договоре и доступных контрагенту
     * @throws BGException
     */
    @WebMethod
    List<ContractTariffOption> contractTariffOptionListWeb( @WebParam( name = "contractId" ) int contractId, @WebParam( name = "date" ) Date date, @WebParam(
                                                                name = "contractTariffOptionList" ) List<ContractTariffOption> contractTariffOptionList )
       throws BGException;

    /**
     * Активировать услугу
     *
     * @param cto - данные для активации
     * @throws BGException
     */
    @WebMethod
    void contractTariffOptionActivate( @WebParam( name = "contractTariffOptionData" ) ContractTariffOptionData cto )
        throws BGException;

    /**
     * Активировать услугу
     *
     * @param cto - данные для активации
     * @throws BGException
     */
    @WebMethod
    int contractTariffOptionActivateWhithSum( @WebParam( name = "contractTariffOptionData" ) ContractTariffOptionData cto )
            throws BGException;

    /**
     * Деактивировать услугу
     *
     * @param contractId - идентификатор договора
     * @param contractTariffOptionId - идентификатор услуги подключенной на договоре
     * @throws BGException
     */
    @WebMethod
    void contractTariffOptionDeactivate( @WebParam( name = "contractId" ) int contractId, @WebParam( name = "contractOptionId" ) int contractTariffOptionId )
        throws BGException;

    /**
     * Реактивирует услугу, по id договора и id подключенной услуги.
     *
     * @param contractId - идентификатор договора
     * @param contractTariffOptionId - идентификатор услуги подключенной на договоре
     * @throws BGException
     */
    @WebMethod
    void contractTariffOptionReactivate( @WebParam( name = "contractId" ) int contractId, @WebParam( name = "contractOptionId" ) int contractTariffOptionId )
        throws BGException;

    /**
     * История подключенных услуг
     *
     * @param contractId - идентификатор договора
     * @param date - валидная дата
     * @param web - true - только записи, доступные контрагенту
     * @return список история подключенных услуг
     * @throws BGException
     */
    @WebMethod
    List<ContractTariffOption> contractTariffOptionHistory( @WebParam( name = "contractId" ) int contractId, @WebParam( name = "date" ) Date date, @WebParam( name = "web" ) boolean web )
        throws BGException;

    /**
     * Удаляет подключенную услугу с договора
     *
     * @param contractId - идентификатор договора
     * @param contractTariffOptionId - идентификатор подключенной услуги
     * @param customer - true - удаление выполняет покупатель
     * @throws BGException
     */
    @WebMethod
    void contractTariffOptionDelete( @WebParam( name = "contractId" ) int contractId, @WebParam( name = "id" ) int contractTariffOptionId, @WebParam(
                                         name = "customer" ) boolean customer )
        throws BGException;

    // This has no parameters and returns configuration as a single string. The format is defined
    // by the implementation.
    @WebMethod
    String configOption()
            throws BGException;

}
