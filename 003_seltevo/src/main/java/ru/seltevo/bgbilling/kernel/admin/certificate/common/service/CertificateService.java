package ru.seltevo.bgbilling.kernel.admin.certificate.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.admin.certificate.common.bean.AliasEntry;
import ru.seltevo.bgbilling.kernel.admin.certificate.common.bean.CertificateHolder;

/**
 * Сервис, управляющий сертификатами.
 */
@WebService
@XmlSeeAlso( { AliasEntry.class } )
public interface CertificateService {

    /**
     * Получить список псевдонимов из key store.
     *
     * @return список псевдонимов
     */
    @WebMethod
    List<AliasEntry> aliasEntryList() throws BGException;

    /**
     * Получить сертификат по псевдониму.
     *
     * @param alias      псевдоним сертификата
     * @param chainIndex индекс сертификата в цепочке
     * @return информация о сертификате
     */
    @WebMethod
    CertificateHolder certificateGet(
            @WebParam( name = "alias" ) String alias,
            @WebParam( name = "chainIndex" ) int chainIndex ) throws BGException;

    /**
     * Установить сертификат.
     *
     * @param alias           псевдоним сертификата
     * @param certificateType тип сертификата
     * @param keyBytes        ключ сертификата
     * @param cerBytes        байты сертификата в base64
     */
    @WebMethod
    void certificateSet(
            @WebParam( name = "alias" ) String alias,
            @WebParam( name = "certificateType" ) String certificateType,
            @WebParam( name = "keyBytes" ) String keyBytes,
            @WebParam( name = "cerBytes" ) String cerBytes ) throws BGException;

    /**
     * Получить ключ для сертификата.
     *
     * @param alias псевдоним сертификата
     * @return ключ для сертификата в base64
     */
    @WebMethod
    String keyGet( @WebParam( name = "alias" ) String alias ) throws BGException;

    /**
     * Удалить запись об удостоверении из key store.
     *
     * @param alias псевдоним сертификата
     */
    @WebMethod
    void aliasEntryDelete( @WebParam( name = "alias" ) String alias ) throws BGException;

    /**
     * Получить список доверительных сертификатов.
     *
     * @return список доверительных сертификатов
     */
    @WebMethod
    List<KeyValue> caCertList() throws BGException;

    /**
     * Установить сертификат из p12 файла.
     *
     * @param alias    псевдоним сертификата
     * @param password пароль
     */
    @WebMethod
    void certificateSetP12( String alias, String password ) throws BGException;

    /**
     * Проверить хранилище сертификатов.
     *
     * @return результат проверки
     */
    @WebMethod
    boolean checkKeystore() throws BGException;

    /**
     * Создать хранилище сертификатов.
     *
     * @return удачно ли прошло создание
     */
    @WebMethod
    boolean createKeystore() throws BGException;
}
