package ru.seltevo.oss.systems.order.product.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.oss.systems.inventory.product.common.bean.Product;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductOffering;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpecActivationMode;

@WebService
public interface ProductOrderService
{
    /**
     * Возвращает список {@link ProductOffering} доступных для договора.
     * @param moduleId идентификатор биллинга
     * @param contractId идентификатор договора/лицевого счета
     * @param accountId идентификатор договора, для которого необходимо создание продукта
     * @param rootSpecId спецификация, иерархию которой необходимо рассматривать
     * @param availableOnly признак: true - возвращаются только доступные для активации элементы, false - возвращаются все элементы (в том числе и не доступные)
     * @param time дата на которую формируется предложение
     * @return список предложений
     * @throws BGException
     */
    List<ProductOffering> productOfferingList(
            @WebParam( name = "moduleId" ) Integer moduleId,
            @WebParam( name = "contractId" ) int contractId,
            @WebParam( name = "accountId" ) int accountId,
            @WebParam( name = "productSpecId" ) int rootSpecId,
            @WebParam( name = "time" ) Date time,
            @WebParam( name = "availableOnly" ) boolean availableOnly,
            @WebParam( name = "customer" ) boolean customer )
        throws BGException;

    /**
     * То же, что и {@link #productOfferingList}, но формирует оферты из назначенных шаблонов. Cписок офферов для указанного шаблона.
     * @param moduleId
     * @param tariffId шаблон
     * @param time дата для отбора шаблона
     * @param availableOnly только активные шаблоны
     * @return
     * @throws BGException
     */
    List<ProductOffering> productTariffOfferingList( @WebParam( name = "moduleId" ) Integer moduleId,
            @WebParam( name = "tariffId" ) int tariffId, @WebParam( name = "time" ) Date time,
            @WebParam( name = "availableOnly" ) boolean availableOnly )
        throws BGException;

    /**
     *
     * @param product
     * @param customer
     * @param sync
     * @return
     * @throws BGException
     */
    @WebMethod( operationName = "productActivateOld" )
    @RequestWrapper( className = "ru.seltevo.oss.systems.order.product.common.jaxws.ProductActivateOldRequest" )
    @ResponseWrapper( className = "ru.seltevo.oss.systems.order.product.common.jaxws.ProductActivateOldResponse" )
    @Deprecated
    int productActivate( @WebParam( name = "product" ) Product product, @WebParam( name = "customer" )
    boolean customer, @WebParam( name = "sync" ) boolean sync )
            throws BGException;

    /**
     * Current activation overload; the deprecated one keeps its old wire operation name,
     * productActivateOld, through its own request and response wrappers so both overloads can
     * coexist.
     */
    int productActivate( @WebParam( name = "product" ) Product product, @WebParam( name = "time" ) Date now, @WebParam( name = "customer" ) boolean customer, @WebParam( name = "sync" ) boolean sync )
            throws BGException;

    /**
     * @param contractId
     * @param productId - не используется при массовой деактивации.
     * @param deactivateTime
     * @param customer
     * @param sync
     */
    @WebMethod( operationName = "productDeactivateOld" )
    @RequestWrapper( className = "ru.seltevo.oss.systems.order.product.common.jaxws.ProductDeactivateOldRequest" )
    @ResponseWrapper( className = "ru.seltevo.oss.systems.order.product.common.jaxws.ProductDeactivateOldResponse" )
    @Deprecated
    void productDeactivate( @WebParam( name = "contractId" ) int contractId,
            @WebParam( name = "productId" ) int productId,
            @WebParam( name = "time" ) Date deactivateTime,
            @WebParam( name = "customer" ) boolean customer,
            @WebParam( name = "sync" ) boolean sync)
        throws BGException;

    /**
     * @param contractId
     * @param productId - не используется при массовой деактивации.
     * @param deactivateTime
     * @param customer
     * @param sync
     * @param now
     */
    void productDeactivate( @WebParam( name = "contractId" ) int contractId,
            @WebParam( name = "productId" ) int productId,
            @WebParam( name = "time" ) Date deactivateTime,
            @WebParam( name = "customer" ) boolean customer,
            @WebParam( name = "sync" ) boolean sync,
            @WebParam( name = "now" ) boolean now)
        throws BGException;

    /**
     * Сбрасывает состояние продукта с блокировкой в активное.
     *
     * @param contractId
     * @param productId
     */
    void productReactivate( @WebParam( name = "contractId" ) final int contractId,
            @WebParam( name = "productId" ) final int productId,
            @WebParam( name = "sync" ) final boolean sync )
        throws BGException;

    
    /**
     *  Возвращает предложение для активации торговой услуги (возможность ее активации).
     *  @param moduleId идентификатор биллинга
     *  @param contractId идентификатор договора
     *  @param accountId привязка по договору
     *  @param productSpecId спецификация, для которой рассчитывается предложение
     *  @param activationModeId код его активации
     *  @param time дата активации
     */
    ProductOffering productOfferingGet(
            @WebParam( name = "moduleId" ) Integer moduleId,
            @WebParam( name = "contractId" ) int contractId,
            @WebParam( name = "accountId" ) int accountId,
            @WebParam( name = "productSpecId" ) int productSpecId,
            @WebParam( name = "activationModeId" ) int activationModeId,
            @WebParam( name = "time" ) Date time,
            @WebParam( name = "availableOnly" ) boolean availableOnly,
            @WebParam( name = "customer" ) boolean customer )
        throws BGException;

    /**
     * Возвращает список активных продуктов.
     *
     * @param accountId
     * @param contractId
     * @param time
     * @return
     * @throws BGException
     */
    List<Product> activeProductList( int accountId, int contractId, Date time )
        throws BGException;

    /**
     * Указанное назначение получает значение времени длительности согласно спецификации услуги поданной на вход если оно не установлено и не задано.
     *
     * @param product
     */
    void adjustProductPeriod( @WebParam( name = "product" ) final Product product, @WebParam( name = "activationMode" ) final ProductSpecActivationMode activationMode,
            @WebParam( name = "timeFromSet" ) final boolean timeFromSet );

    /**
     * Проверить возможность заказа услуги
     *
     * @param moduleId
     * @param contractId
     * @throws BGException
     */
    void isAllowProductActivate( @WebParam( name = "moduleId" ) int moduleId, @WebParam( name = "contractId" ) int contractId ) throws BGException;

    /**
     * Проверить возможность активации услуги в этот день
     *
     * @param activationTime
     * @return true or false
     */
    boolean validateActivationTime( @WebParam( name = "productActivateDate" ) Date activationTime );


}
