/*
 * Links a contract to a module by their two integer ids, both 0 until set, with setters that
 * return this for chaining.
 */
package ru.seltevo.bgbilling.kernel.module.common.bean;

public class ContractModule
{
    private int contractId;
    private int moduleId;

    public int getContractId()
    {
        return contractId;
    }

    public int getModuleId()
    {
        return moduleId;
    }

    public ContractModule setContractId( int contractId )
    {
        this.contractId = contractId;
        return this;
    }

    public ContractModule setModuleId( int moduleId )
    {
        this.moduleId = moduleId;
        return this;
    }
}
