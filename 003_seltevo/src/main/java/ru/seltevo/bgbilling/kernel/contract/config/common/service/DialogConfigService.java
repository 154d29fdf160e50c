/*
 * Declares the SOAP contract for per-module dialog configuration strings addressed by key: listing
 * them as KeyValue pairs, reading one and storing one. KeyValue is registered through @XmlSeeAlso
 * so that JAXB can bind the list elements.
 */
package ru.seltevo.bgbilling.kernel.contract.config.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyValue;

@WebService
@XmlSeeAlso({ KeyValue.class })
public interface DialogConfigService
{
    @WebMethod
    public List<KeyValue> dialogConfigList(
            @WebParam(name = "moduleId") int moduleId )
        throws BGException;

    // The system flag is sent together with the key; the update method below takes no such flag.
    @WebMethod
    public String dialogConfigGet(
            @WebParam(name = "moduleId") int moduleId,
            @WebParam(name = "key") String key,
            @WebParam(name = "system") boolean system )
        throws BGException;

    @WebMethod
    public void dialogConfigUpdate( @WebParam(name = "moduleId") int moduleId,
            @WebParam(name = "key") String key,
            @WebParam(name = "config") String config )
        throws BGException;
}
