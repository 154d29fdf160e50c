package ru.seltevo.oss.systems.inventory.resource.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.Date;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.oss.systems.inventory.resource.common.bean.PhoneCategory;
import ru.seltevo.oss.systems.inventory.resource.common.bean.PhoneResource;
import ru.seltevo.oss.systems.inventory.resource.common.bean.PhoneResourceSubscription;

@WebService
@XmlSeeAlso({ PhoneResourceSubscription.class, PhoneResource.class })
public interface PhoneResourceService
{
    /**
     * Загружает категории. Результат в виде иерархического дерева.
     * @return корневой узел дерева
     * @throws BGException
     */
    @WebMethod
    PhoneCategory phoneCategoryRoot()
        throws BGException;

    // Returns an int, which callers can take as the saved category's id.
    @WebMethod
    int phoneCategoryUpdate( @WebParam( name = "phoneCategory" ) PhoneCategory category )
        throws BGException;

    // The parameter name "id" is part of the published contract; renaming it changes the service's
    // messages.
    @WebMethod
    void phoneCategoryDelete( @WebParam( name = "id" ) int id )
        throws BGException;

    /**
     * Список телефонных номеров в категории
     * @param phoneCategoryId
     * @return
     * @throws BGException
     */
    @WebMethod
    List<PhoneResource> phoneResourceList( @WebParam( name = "phoneCategoryId" ) int phoneCategoryId )
        throws BGException;

    // Deletes a number by id; same "id" parameter name as phoneResourceGet.
    @WebMethod
    void phoneResourceDelete( @WebParam( name = "id" ) int id )
        throws BGException;

    // Unlike the other methods this one declares Exception, not BGException, so callers must
    // handle any checked exception.
    @WebMethod
    int phoneResourceUpdate( @WebParam( name = "phoneResource" ) PhoneResource resource )
        throws Exception;

    /**
     * Получить описатель телефонного номера
     * @param id
     * @return
     */
    @WebMethod
    PhoneResource phoneResourceGet( @WebParam( name = "id" ) int id )
        throws BGException;

    /**
     * Возвращает список фактических подписок на телефонный номер.
     *
     * @param phoneResourceId
     */
    @WebMethod
    Result<PhoneResourceSubscription> phoneSubscriptionList( @WebParam( name = "id" ) int phoneResourceId,
            @WebParam( name = "dateFrom" ) Date dateFrom,
            @WebParam( name = "dateTo" ) Date dateTo,
            @WebParam( name = "page" ) Page page )
        throws BGException;

    /**
     * Возвращает список свободных телефонных номеров в категории
     * @param categoryId
     * @param ids
     * @param date
     * @param numberFilter
     * @param count
     * @return
     */
    @WebMethod
    List<Long> phoneFreeList( @WebParam( name = "categoryId" ) Integer categoryId,
            @WebParam( name = "resourceIds" ) Set<Integer> ids,
            @WebParam( name = "date" ) Date date,
            @WebParam( name = "numberFilter" ) String numberFilter,
            @WebParam( name = "count" ) int count )
        throws BGException;

    /**
     * Подписать телефонный номер
     * @param phone
     * @param subscriberId
     * @param subscriberTitle
     * @param dateFrom
     * @param dateTo
     * @throws BGException
     */
    @WebMethod
    boolean phoneResourceSubscribe( @WebParam( name = "phone" ) long phone,
            @WebParam( name = "subscriberId" ) int subscriberId,
            @WebParam( name = "subscriberTitle" ) String subscriberTitle,
            @WebParam( name = "dateFrom" ) Date dateFrom,
            @WebParam( name = "dateTo" ) Date dateTo )
        throws BGException;

    /**
     * Отменить подписку телефонного номера
     * @param subscriberId
     * @throws BGException
     */
    @WebMethod
    void phoneResourceUnsubscribe( @WebParam( name = "subscriberId" ) int subscriberId )
        throws BGException;

    /**
     * Загружает список категорий телефонных номеров
     * @return
     * @throws BGException
     */
    @WebMethod
    public List<PhoneCategory> phoneCategoryList()
        throws BGException;

    /**
     * импорт телефонных номеров
     * @param categoryId
     * @param data - импортируемые данные
     * @throws BGException
     */
    @WebMethod
    void phoneResourceImport( @WebParam( name = "categoryId" ) int categoryId, @WebParam( name = "importData" ) String data )
        throws BGException;

}
