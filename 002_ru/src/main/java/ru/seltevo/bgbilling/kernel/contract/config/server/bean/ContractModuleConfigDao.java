package ru.seltevo.bgbilling.kernel.contract.config.server.bean;

import java.sql.Connection;

/**
 * Настройки модуля moduleId для договоров (таблица contract_module_config).
 */
public class ContractModuleConfigDao
	extends AbstractContractConfig
{
	public ContractModuleConfigDao( Connection con, int moduleId )
	{
		// Passes the contract_module_config table and this module id to the shared base.
		super( TABLE_CONTRACT_MODULE_CONFIG, con, moduleId );
	}
}
