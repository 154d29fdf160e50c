/*
 * Declares a JAX-WS web service to list PluginItem objects, fetch one by its int id and update
 * one. Every method may throw BGException.
 */
package ru.seltevo.bgbilling.kernel.admin.plugincfg.common;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;

@WebService
public interface PlugincfgService
{
    @WebMethod
    public List<PluginItem> getPlugins()
        throws BGException
        ;

    @WebMethod
    public PluginItem getPlugin( @WebParam( name = "id" )final int id )
        throws BGException
        ;

    @WebMethod
    public void updatePlugin( @WebParam( name = "plugin" ) final PluginItem plugin )
        throws BGException
        ;

}
