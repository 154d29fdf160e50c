/*
 * Declares a JAX-WS web service for mail settings, and each operation may throw BGException.
 * mailComponentList yields the components, and a componentId from them selects the MailDto list. A
 * MailConfig is fetched by componentId, moduleId and key, and is written back through
 * mailConfigUpdate. configList and configParamUpdate work on generic KeyValue pairs.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.admin.mail.common.bean.MailConfig;
import ru.seltevo.bgbilling.kernel.admin.mail.common.dto.MailComponentDto;
import ru.seltevo.bgbilling.kernel.admin.mail.common.dto.MailDto;

@WebService
@XmlSeeAlso( {MailDto.class, MailComponentDto.class} )
public interface MailService
{
    @WebMethod
    List<MailComponentDto> mailComponentList()
        throws BGException;

    @WebMethod
    List<MailDto> mailList( @WebParam( name = "componentId" )
    final String componentId )
        throws BGException;

    @WebMethod
    MailConfig mailConfigGet(@WebParam( name = "componentId" )
    final String componentId, @WebParam( name = "moduleId" )
    final int moduleId, @WebParam( name = "key" )
    final String key )
        throws BGException;

    @WebMethod
    void mailConfigUpdate( @WebParam( name = "mailConfig" )
    final MailConfig mailConfig )
        throws BGException;

    @WebMethod
    List<KeyValue> configList() throws BGException;

    @WebMethod
    void configParamUpdate(@WebParam( name = "keyValue" )
                           final KeyValue keyValue ) throws BGException;
}
