package ru.seltevo.bgbilling.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.math.BigDecimal;
import java.util.Date;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.ContractIdable;
import ru.seltevo.common.model.Id;

/**
 * Объект транзакции для создания платежа в биллинге
 */
public class BGAbstractTransaction extends Id implements ContractIdable {
    /**
     * -1 marks "not set" for both ids, since real ids are positive ints.
     */
    private int paymentId = -1;
    private int contractId = -1;
    private Date createDate = null;
    private Date transactionDate = null;
    private String status = null;
    private String transactionId = null;
    private String contractTitle = null;
    private String contractComment = null;
    /**
     * Sum starts at zero rather than null, but setSum accepts null and toString handles it.
     */
    private BigDecimal sum = BigDecimal.ZERO;
    private boolean autopayment = false;
    private BGTransactionType transactionType = BGTransactionType.CARD;
    private String parameters = "";

    /**
     * Base transaction has no card data; both card getters return empty strings, never null.
     */
    public String getCardholderName() {
        return "";
    }

    public String getContractComment() {
        return contractComment;
    }

    /**
     * Идентификатор договора
     * 
     * @return
     */
    @XmlAttribute
    @Override
    public int getContractId() {
        return contractId;
    }

    /**
     * Номер договора
     */
    @XmlAttribute
    public String getContractTitle() {
        return contractTitle;
    }

    /**
     * Дата создания транзакции.
     * В возвращаемом объекте значение может быть null
     * 
     */
    @XmlAttribute
    public Date getCreateDate() {
        return createDate;
    }

    public String getPan() {
        return "";
    }

    /**
     * Reads "key=value" style lines split on newline; the first line starting with key wins and
     * its value is cut one character past the key and trimmed. Example: key "pan", line "pan=1234"
     * gives "1234". Null parameters or no match give "". A key that is a prefix of another key
     * matches that longer line too.
     */
    protected String getParameter( String parameters, String key )
    {
        String result = "";

        if( parameters != null )
        {
            String[] lines = parameters.split( "\n" );
            for( String line : lines )
            {
                if( line.startsWith( key ) )
                {
                    // Throws if the matching line is exactly the key with nothing after it, since
                    // the start index passes the line end.
                    result = line.substring( key.length() + 1 ).trim();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * параметры транзакции
     * 
     * @return
     */
    @XmlAttribute
    public String getParameters() {
        return parameters;
    }

    /**
     * Идентификатор платежа в биллинге
     * 
     * @return
     */
    @XmlAttribute
    public int getPaymentId() {
        return paymentId;
    }

    /**
     * Статус транзакции
     * 
     * @return
     */
    @XmlAttribute
    public String getStatus() {
        return status;
    }

    /**
     * Сумма транзакции
     * 
     * @return
     */
    @XmlAttribute
    public BigDecimal getSum() {
        return sum;
    }

    /**
     * Дата проведения транзакции.
     * В возвращаемом объекте значение может быть null
     * 
     * @return
     */
    @XmlAttribute
    public Date getTransactionDate() {
        return transactionDate;
    }

    /**
     * Идентификатор транзакции для идентификации в системе провайдера
     * 
     * @return
     */
    @XmlAttribute
    public String getTransactionId() {
        return transactionId;
    }

    /**
     * тип транзакции
     * 
     * @return
     */
    @XmlAttribute
    public BGTransactionType getTransactionType() {
        return transactionType;
    }

    /**
     * Транзакция создана как автоплатеж
     * 
     * @return
     */
    @XmlAttribute
    public boolean isAutopayment() {
        return autopayment;
    }

    /**
     * Транзакция создана как автоплатеж
     * 
     * @param autopayment
     * @return
     */
    public BGAbstractTransaction setAutopayment( boolean autopayment )
    {
        this.autopayment = autopayment;
        return this;
    }

    public BGAbstractTransaction setContractComment( String contractComment )
    {
        this.contractComment = contractComment;
        return this;
    }

    /**
     * Идентификатор договора
     * 
     * @param contractId
     * @return
     */
    public BGAbstractTransaction setContractId( int contractId )
    {
        this.contractId = contractId;
        return this;
    }

    /**
     * Номер договора
     * 
     * @param contractTitle
     * @return
     */
    public BGAbstractTransaction setContractTitle( String contractTitle )
    {
        this.contractTitle = contractTitle;
        return this;
    }

    /**
     * Дата создания транзакции.
     * В возвращаемом объекте значение может быть null
     * 
     * @param createDate
     * @return
     */
    public BGAbstractTransaction setCreateDate( Date createDate )
    {
        // Milliseconds are cleared so stored and compared dates agree at one-second precision.
        this.createDate = createDate != null ? TimeUtils.clear_MILLISECOND( createDate ) : null;
        return this;
    }

    /**
     * параметры транзакции
     * 
     * @param parameters
     * @return
     */
    public BGAbstractTransaction setParameters( String parameters )
    {
        this.parameters = parameters;
        return this;
    }

    /**
     * Идентификатор платежа в биллинге
     * 
     * @param paymentId
     * @return
     */
    public BGAbstractTransaction setPaymentId( int paymentId )
    {
        this.paymentId = paymentId;
        return this;
    }

    /**
     * Статус транзакции
     * 
     * @param status
     * @return
     */
    public BGAbstractTransaction setStatus( String status )
    {
        this.status = status;
        return this;
    }

    /**
     * Сумма транзакции
     * 
     * @param sum
     * @return
     */
    public BGAbstractTransaction setSum( BigDecimal sum )
    {
        this.sum = sum;
        return this;
    }

    /**
     * Дата проведения транзакции.
     * В возвращаемом объекте значение может быть null
     * 
     * @param transactionDate
     * @return
     */
    public BGAbstractTransaction setTransactionDate( Date transactionDate )
    {
        // Same millisecond clearing as the creation date.
        this.transactionDate = transactionDate != null ? TimeUtils.clear_MILLISECOND( transactionDate ) : null;
        return this;
    }

    /**
     * Идентификатор транзакции для идентификации в системе провайдера
     * 
     * @param transactionId
     * @return
     */
    public BGAbstractTransaction setTransactionId( String transactionId )
    {
        this.transactionId = transactionId;
        return this;
    }

    /**
     * тип транзакции
     * 
     * @param transactionType
     * @return
     */
    public BGAbstractTransaction setTransactionType( BGTransactionType transactionType )
    {
        this.transactionType = transactionType;
        return this;
    }

    @Override
    public String toString()
    {
        // Relies on the parent string ending with two characters (the closing " }") which are cut
        // off so more fields can be appended inside the same object.
        StringBuilder buf = new StringBuilder( super.toString() );
        buf.setLength( buf.length() - 2 );
        buf.append( ", \"paymentId\" : " );
        buf.append( getPaymentId() );
        buf.append( ", \"contractId\" : " );
        buf.append( getContractId() );
        buf.append( ", \"contractTitle\" : " );
        buf.append( contractTitle == null ? "null" : "\"" + contractTitle + "\"" );
        buf.append( ", \"createDate\" : " );
        buf.append( createDate == null ? "null" : "\"" + createDate + "\"" );
        buf.append( ", \"transactionId\" : " );
        // Transaction id is written without quotes, unlike the other string fields.
        buf.append( getTransactionId() );
        buf.append( ", \"transactionDate\" : " );
        buf.append( transactionDate == null ? "null" : "\"" + transactionDate + "\"" );
        buf.append( ", \"sum\" : " );
        buf.append( sum == null ? "null" : "\"" + sum + "\"" );
        buf.append( ", \"status\" : " );
        buf.append( status == null ? "null" : "\"" + status + "\"" );
        buf.append( " }" );
        return buf.toString();
    }
}
