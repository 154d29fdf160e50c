package ru.seltevo.bgbilling.kernel.module.common.service;

import jakarta.activation.DataHandler;
import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlMimeType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.Holder;
import jakarta.xml.ws.soap.MTOM;

import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.Service;

/**
 * MTOM lets the binary packet in installedClientModulePacketGet go as an attachment instead of
 * inline base64.
 */
@MTOM
@WebService
@XmlSeeAlso( Service.class )
public interface ModuleService
{
    /**
     *  Добавление модуля
     *
     * @param module - обозначение модуля в системе, а также его уникальный идентификатор
     * @param title - описание модуля
     * @return - идентификатор созданного модуля
     * @throws BGException
     */
    @WebMethod
    public int moduleAdd( @WebParam( name = "module" ) String module, @WebParam( name = "title" ) String title ) throws BGException;

    /**
     * Обновление    модуля
     * @param module
     * @throws BGException
     */
    @WebMethod
    public void moduleUpdate( @WebParam( name = "module" ) BGModule module ) throws BGException;

    /**
     * Удаление модуля
     *
     * @param id - идентификатор модуль
     * @throws BGException
     */
    @WebMethod
    public void moduleDelete( @WebParam( name = "id" ) int id ) throws BGException;

    /**
     * Список модулей
     *
     * @return
     * @throws BGException
     */
    @WebMethod
    public List<BGModule> moduleList() throws BGException;

    /**
     *  Список модулей по имени
     *
     * @param name
     * @return
     * @throws BGException
     */
    @WebMethod
    public List<BGModule> moduleByNameList( @WebParam( name = "name" ) String name ) throws BGException;

    /**
     * Список установленых модулей
     *
     * @return
     * @throws BGException
     */
    @WebMethod
    public List<BGInstalledModule> installedModuleList() throws BGException;

    /**
     * Получение списка установленных плагинов. Плагин в вожно представлении это установленный модуль
     *
     * @return
     * @throws BGException
     */
    @WebMethod
    public List<BGInstalledModule> installedPluginList() throws BGException;

    /**
     * Получение списка ИД модулей, доступных для контракта.
     *
     * @param contractId
     * @return
     * @throws BGException
     */
    @WebMethod
    public Set<Integer> contractModuleIds( @WebParam( name = "contractId" ) int contractId ) throws BGException;

    /**
     * Получение списка модулей, доступных для контракта.
     * @param contractId
     * @return
     * @throws BGException
     */
    @WebMethod
    public List<BGModule> contractModules( @WebParam( name = "contractId" ) int contractId ) throws BGException;

    /**
     * Список пакетов клиенских модулей.
     *
     * @return
     * @throws BGException
     */
    @WebMethod
    public List<BGInstalledModule> installedClientModuleList() throws BGException;

    /**
     * Получение клиентского модуля
     * @param module
     * @param data
     * @throws BGException
     */
    @WebMethod
    public void installedClientModulePacketGet(
            String module,
            @XmlMimeType( "application/octet-stream" )
            @WebParam( name = "data", mode = WebParam.Mode.OUT ) Holder<DataHandler> data )
            throws BGException;

    /**
     * Установка компонента
     *
     * @param name
     * @throws BGException
     */
    @WebMethod
    public void componentInstall( @WebParam( name = "name" ) String name ) throws BGException;

    /**
     * удаление компонента
     *
     * @param name
     * @throws BGException
     */
    @WebMethod
    public void componentUninstall( @WebParam( name = "name" ) String name ) throws BGException;

    /**
     * получение списка доступных компонентов
     *
     * @return
     * @throws BGException
     */
    @WebMethod
    public List<String> componentAvailable() throws BGException;

    /**
     * переустаовка компонента
     * @param id
     * @throws BGException
     */
    @WebMethod
    public void componentReinstall( @WebParam( name = "id" ) int id ) throws BGException;

    /**
     * получение списка услуг для модуля
     *
     * @param moduleId
     * @return
     * @throws BGException
     */
    @WebMethod
    public List<Service> moduleServiceList( @WebParam( name = "moduleId" ) int moduleId ) throws BGException;

    /**
     * получение списка используемых в данный момент услуг
     *
     * @param moduleId
     * @return
     * @throws BGException
     */
    @WebMethod
    public List<Service> moduleUsedServiceList( @WebParam( name = "moduleId" ) int moduleId ) throws BGException;

    /**
     * получение услуги по идентификатору
     *
     * @param serviceId
     * @return
     * @throws BGException
     */
    @WebMethod
    public Service serviceGet( @WebParam( name = "serivceId" ) int serviceId ) throws BGException;

    /**
     * удаление услуги из БД
     * @param id
     * @throws BGException
     */
    @WebMethod
    public void serviceDelete( @WebParam( name = "id" ) int id ) throws BGException;

    /**
     * редактирование услуги
     *
     * @param service
     * @return
     * @throws BGException
     */
    @WebMethod
    public int serviceUpdate( @WebParam( name = "service" ) Service service ) throws BGException;

    /**
     * получение списка услуг по ИД модуля
     *
     * @param moduleId
     * @return
     * @throws BGException
     */
    @WebMethod
    public List<Service> serviceList( @WebParam( name = "moduleId" ) int moduleId ) throws BGException;
}
