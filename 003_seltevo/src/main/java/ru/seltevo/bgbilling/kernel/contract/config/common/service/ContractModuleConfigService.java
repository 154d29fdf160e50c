package ru.seltevo.bgbilling.kernel.contract.config.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.config.common.bean.ContractModuleConfig;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Настройки модулей, заданные договорам.
 */
@WebService
@XmlSeeAlso( { ContractModuleConfig.class } )
public interface ContractModuleConfigService
{
	/**
	 * Ключи настроек модуля moduleId, заданные хотя бы одному договору.
	 */
	@WebMethod
	List<String> getKeyList( @WebParam( name = "moduleId" ) int moduleId )
		throws BGException;

	/**
	 * Настройки модуля moduleId: договоры с номером, содержащим contractTitle, и ключами keys
	 * (пустой список - все ключи).
	 */
	@WebMethod
	SearchResult<ContractModuleConfig> searchContractModuleConfig( @WebParam( name = "moduleId" ) int moduleId,
		@WebParam( name = "contractTitle" ) String contractTitle,
		@WebParam( name = "keys" ) List<String> keys,
		@WebParam( name = "sort" ) String[] sort,
		@WebParam( name = "page" ) Page page )
		throws BGException;
}
