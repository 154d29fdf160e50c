/*
 * Declares a JAX-WS web service over license records, and every operation may throw BGException.
 * licenseDataList returns only LicenseDataDTO metadata, whereas licenseDataGet and licenseDataLoad
 * return full LicenseData objects. licenseDataActivate and licenseDataDelete take the same
 * licenseId. @XmlSeeAlso adds both bean classes to the JAXB context.
 */
package ru.seltevo.bgbilling.kernel.admin.license.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.license.common.bean.LicenseData;
import ru.seltevo.bgbilling.kernel.admin.license.common.bean.LicenseDataDTO;
import ru.seltevo.bgbilling.kernel.admin.license.common.bean.LicenseItemData;

@WebService
@XmlSeeAlso( {LicenseData.class, LicenseDataDTO.class} )
public interface LicenseService
{
    @WebMethod
    void init()
        throws BGException;

    @WebMethod
    List<LicenseDataDTO> licenseDataList()
        throws BGException;

    @WebMethod
    LicenseData licenseDataGet( @WebParam( name = "licenseId" )
    final int licenseId )
        throws BGException;

    @WebMethod
    LicenseData licenseDataLoad( @WebParam( name = "licenseId" )
    final int licenseId )
        throws BGException;

    @WebMethod
    void licenseDataActivate( @WebParam( name = "licenseId" )
    final int licenseId )
        throws BGException;

    @WebMethod
    void licenseDataDelete( @WebParam( name = "licenseId" )
    final int licenseId )
        throws BGException;

    @WebMethod
    List<LicenseItemData> currentLicenseList()
        throws BGException;

    @WebMethod
    String aboutGet()
        throws BGException;
}
