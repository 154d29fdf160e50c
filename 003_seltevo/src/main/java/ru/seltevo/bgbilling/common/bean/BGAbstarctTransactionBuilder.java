package ru.seltevo.bgbilling.common.bean;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Абстрактный класс билдера для построения транзакции
 */
public abstract class BGAbstarctTransactionBuilder<B, T extends BGAbstractTransaction> {

    /**
     * Subclasses must assign both fields before any setter runs, or every setter fails on null.
     */
    protected T transaction;

    /**
     * Usually the subclass itself, so chained calls keep the concrete builder type.
     */
    protected B builder;

    protected BGAbstarctTransactionBuilder() {

    }

    /**
     * Устанавливает ID транзакции
     * 
     * @param id ID транзакции
     * @return
     */
    public B setId( int id )
    {
        transaction.setId( id );
        return builder;
    }

    /**
     * Идентификатор договора
     * 
     * @param contractId идентификатор договора
     * @return
     */
    public B setContractId( int contractId )
    {
        transaction.setContractId( contractId );
        return builder;
    }

    /**
     * Номер договора
     * 
     * @param contractTitle номер договора
     * @return
     */
    public B setContractTitle( String contractTitle )
    {
        transaction.setContractTitle( contractTitle );
        return builder;
    }

    /**
     * Сумма транзакции
     * 
     * @param sum сумма транзакции
     * @return
     */
    public B setSum( BigDecimal sum )
    {
        transaction.setSum( sum );
        return builder;
    }

    /**
     * Дата создания транзакции.
     * 
     * @param createDate дата создания транзакции
     * @return
     */
    public B setCreateDate( Date createDate )
    {
        transaction.setCreateDate( createDate );
        return builder;
    }

    /**
     * Дата проведения транзакции.
     * 
     * @param transactionDate дата проведения транзакции
     * @return
     */
    public B setTransactionDate( Date transactionDate )
    {
        transaction.setTransactionDate( transactionDate );
        return builder;
    }

    /**
     * Статус транзакции
     * 
     * @param status статус транзакции
     * @return
     */
    public B setStatus( String status )
    {
        transaction.setStatus( status );
        return builder;
    }

    /**
     * Идентификатор транзакции для идентификации в системе провайдера
     * 
     * @param transactionId идентификатор транзакции для идентификации в системе провайдера
     * @return
     */
    public B setTransactionId( String transactionId )
    {
        transaction.setTransactionId( transactionId );
        return builder;
    }

    /**
     * Транзакция создана как автоплатеж
     * 
     * @param autopayment транзакция создана как автоплатеж
     * @return
     */
    public B setAutopayment( boolean autopayment )
    {
        transaction.setAutopayment( autopayment );
        return builder;
    }

    /**
     * Идентификатор платежа в биллинге
     * 
     * @param paymentId идентификатор платежа в биллинге
     * @return
     */
    public B setPaymentId( int paymentId )
    {
        transaction.setPaymentId( paymentId );
        return builder;
    }

    /**
     * параметры транзакции
     * 
     * @param parameters параметры транзакции
     * @return
     */
    public B setParameters( String parameters )
    {
        transaction.setParameters( parameters );
        return builder;
    }

    /**
     * Комментарий к договору
     * 
     * @param contractComment комментарий к договору
     * @return
     */
    public B setContractComment( String contractComment )
    {
        transaction.setContractComment( contractComment );
        return builder;
    }

    /**
     * Тип транзакции
     * 
     * @param transactionType Тип транзакции
     * @return
     */
    public B setTransactionType( BGTransactionType transactionType )
    {
        transaction.setTransactionType( transactionType );
        return builder;
    }

    /**
     * Возвращает собранный объект
     * 
     * @return
     */
    public T build()
    {
        // Returns the same instance the setters changed, not a copy; further setter calls still
        // alter it.
        return transaction;
    }
}
