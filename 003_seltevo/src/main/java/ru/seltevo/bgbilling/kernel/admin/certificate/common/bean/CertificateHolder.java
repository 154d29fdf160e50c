/*
 * Holds one certificate of a keystore chain for JAXB transfer. The alias, chain position and
 * length, subject, issuer, serial number and validity dates are attributes, and the encoded
 * certificate is the data element. Each setter returns this, so one holder is built in a single
 * chain of calls. Nothing here checks the fields against each other.
 */
package ru.seltevo.bgbilling.kernel.admin.certificate.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.Date;

/**
 * Сведения об одном сертификате цепочки; data - сертификат в base64.
 */
public class CertificateHolder
{
    private String alias;
    /**
     * chainIndex and chainLength are set independently, and nothing keeps the index within the
     * length.
     */
    private int chainIndex;
    private int chainLength;
    private String subject;
    private String issuer;
    /**
     * Kept as a string, so the format the producer chose passes through unchanged.
     */
    private String serialNumber;
    /**
     * notBefore and notAfter bound the validity period. Both stay null until set and are stored by
     * reference.
     */
    private Date notBefore;
    private Date notAfter;
    private String data;

    @XmlAttribute
    public String getAlias()
    {
        return alias;
    }

    @XmlAttribute
    public int getChainIndex()
    {
        return chainIndex;
    }

    @XmlAttribute
    public int getChainLength()
    {
        return chainLength;
    }

    @XmlAttribute
    public String getSubject()
    {
        return subject;
    }

    @XmlAttribute
    public String getIssuer()
    {
        return issuer;
    }

    @XmlAttribute
    public String getSerialNumber()
    {
        return serialNumber;
    }

    @XmlAttribute
    public Date getNotBefore()
    {
        return notBefore;
    }

    @XmlAttribute
    public Date getNotAfter()
    {
        return notAfter;
    }

    /**
     * The only child element here; every other property is an attribute.
     */
    @XmlElement
    public String getData()
    {
        return data;
    }

    public CertificateHolder setAlias( String alias )
    {
        this.alias = alias;
        return this;
    }

    public CertificateHolder setChainIndex( int chainIndex )
    {
        this.chainIndex = chainIndex;
        return this;
    }

    public CertificateHolder setChainLength( int chainLength )
    {
        this.chainLength = chainLength;
        return this;
    }

    public CertificateHolder setSubject( String subject )
    {
        this.subject = subject;
        return this;
    }

    public CertificateHolder setIssuer( String issuer )
    {
        this.issuer = issuer;
        return this;
    }

    public CertificateHolder setSerialNumber( String serialNumber )
    {
        this.serialNumber = serialNumber;
        return this;
    }

    public CertificateHolder setNotBefore( Date notBefore )
    {
        this.notBefore = notBefore;
        return this;
    }

    public CertificateHolder setNotAfter( Date notAfter )
    {
        this.notAfter = notAfter;
        return this;
    }

    public CertificateHolder setData( String data )
    {
        this.data = data;
        return this;
    }
}
