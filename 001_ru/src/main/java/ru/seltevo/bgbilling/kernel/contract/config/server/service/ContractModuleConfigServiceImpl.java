/*
 * Web-service endpoint for per-contract module configuration: it lists the configuration keys of a
 * module and searches contract configurations. Each call opens a new ContractModuleConfigDao on
 * the current connection for the given module, and the work runs inside the base class's
 * tryReturn.
 */
package ru.seltevo.bgbilling.kernel.contract.config.server.service;

import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.config.common.bean.ContractModuleConfig;
import ru.seltevo.bgbilling.kernel.contract.config.common.service.ContractModuleConfigService;
import ru.seltevo.bgbilling.kernel.contract.config.server.bean.ContractModuleConfigDao;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.contract.config.common.service.ContractModuleConfigService" )
public class ContractModuleConfigServiceImpl
    extends AbstractService
    implements ContractModuleConfigService
{
    @Override
    public List<String> getKeyList( int moduleId )
        throws BGException
    {
        return tryReturn(
            () -> new ContractModuleConfigDao( getConnection(), moduleId ).getKeyList() );
    }

    /**
     * Builds a SearchResult from the caller's page and sort, lets the DAO fill it by contract
     * title and key list, and returns that same object.
     */
    @Override
    public SearchResult<ContractModuleConfig> searchContractModuleConfig( int moduleId, String contractTitle,
                                                                          List<String> keys, String[] sort, Page page )
        throws BGException
    {
        return tryReturn( () -> {
            ContractModuleConfigDao configDao =
                new ContractModuleConfigDao( getConnection(), moduleId );

            SearchResult<ContractModuleConfig> searchResult =
                new SearchResult<>( page, sort );
            configDao.searchContractModuleConfig( searchResult, contractTitle, keys );

            return searchResult;
        } );
    }
}
