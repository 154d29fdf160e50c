/*
 * Base for contract loaders. It gives subclasses the setup, the database connection of the current
 * thread's server context, lazily fetched kernel services, and a way to clear a contract
 * parameter's stored values. Services are looked up through the ServerContext captured when the
 * instance is created, each with 0 as the second argument. deleteParameter relies on getTableName
 * to find where a parameter's values live; when no table is known, nothing is deleted.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.server.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Optional;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter.ContractParameterGroupAttrDao;
import ru.seltevo.bgbilling.kernel.contract.loader.server.bean.LoaderUtil;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPrefType;
import ru.seltevo.bgbilling.kernel.contract.param.common.service.ContractParameterServiceOld;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.worker.ThreadContext;
import ru.seltevo.oss.kernel.entity.common.service.EntityService;

public abstract class LoaderBase extends BGLogger implements LoaderUtil {

    /**
     * Captured during field initialization, before the constructor body runs; all service lookups
     * go through it.
     */
    protected ServerContext context = (ServerContext) ServerContext.get();
    protected Setup setup = null;
    protected Connection con = null;
    private EntityService entityService = null;
    private ContractService contractService = null;
    private ContractParameterService contractParameterService = null;
    private ContractParameterServiceOld contractParameterService2 = null;

    protected LoaderBase() {
        setup = Setup.getSetup();
        // The connection comes from the thread that constructs the loader, so every statement this
        // loader runs uses that thread's connection set.
        con = ((ServerContext) ThreadContext.get()).getConnectionSet().getConnection();
    }

    protected EntityService getEntityService() throws BGException {
        return Optional.ofNullable(entityService).orElse((entityService = context.getService(EntityService.class, 0)));
    }

    protected ContractService getContractService() throws BGException {
        return Optional.ofNullable(contractService).orElse((contractService = context.getService(ContractService.class, 0)));
    }

    protected ContractParameterService getContractParameterService() throws BGException {
        return Optional.ofNullable(contractParameterService).orElse((contractParameterService = context.getService(ContractParameterService.class, 0)));
    }

    /**
     * Looked up on the first call and kept in the field for later calls.
     */
    protected ContractParameterServiceOld getContractParameterService2() throws BGException {
        if (contractParameterService2 == null) {
            contractParameterService2 = context.getService(ContractParameterServiceOld.class, 0);
        }
        return contractParameterService2;
    }

    protected void deleteParameter(int parameterId) throws Exception {
        String tableName = getTableName(parameterId);
        if (tableName != null) {
            // Removes this parameter's values from its type's table for all contracts, not for
            // one.
            String query = "DELETE FROM " + tableName + " WHERE pid=?";
            try (PreparedStatement psDelete = con.prepareStatement(query)) {
                psDelete.setInt(1, parameterId);
                psDelete.executeUpdate();
            }
        }
    }

    /**
     * Returns null for any attribute type other than 1 or 5, which turns deleteParameter into a
     * no-op. For example, an attribute of type 5 resolves to the table of preference type 6.
     */
    protected String getTableName(int parameterId) throws Exception {
        String tableName = null;
        ContractParameterGroupAttrDao contractParameterGroupAttrDao = new ContractParameterGroupAttrDao(con);
        ContractParameterGroupAttr contractParameterGroupAttr = contractParameterGroupAttrDao.get(parameterId);
        // attribute type mapped to the parameter type whose table holds its values
        switch (contractParameterGroupAttr.getType()) {
            case 1:
                tableName = ContractParameterPrefType.getType(1).getTableName();
                break;
            case 5:
                tableName = ContractParameterPrefType.getType(6).getTableName();
                break;
            default:
                break;
        }
        return tableName;
    }

}
