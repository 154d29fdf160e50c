/*
 * Models an object attached to a contract by extending Entity with a contract id, validity dates,
 * a position, a status and a type id. The getters publish these fields as XML attributes. The
 * overrides of Entity setters only narrow their return type to ContractObject, so setters from
 * both levels can be mixed in one chain without casts. Setters store the given references
 * directly, so a Date passed in stays shared with the caller.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Map;

import ru.seltevo.oss.kernel.entity.common.bean.Entity;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;

@SuppressWarnings("restriction")
public class ContractObject extends Entity {

    private int contractId;
    private java.util.Date dateFrom; 
    private java.util.Date dateTo;
    private int position;
    /**
     * Starts at -1 rather than 0, so an object whose status was never set reports -1.
     */
    private int status = -1;
    private int typeId;

    @XmlAttribute
    public int getContractId() {
        return contractId;
    }

    @XmlAttribute
    public java.util.Date getDateFrom() {
        return dateFrom;
    }

    @XmlAttribute
    public java.util.Date getDateTo() {
        return dateTo;
    }

    @XmlAttribute 
    public int getPosition() {
        return position;
    }

    @XmlAttribute
    public int getStatus() {
        return status;
    } 

    @XmlAttribute
    public int getTypeId() {
        return typeId;
    }

    public ContractObject setContractId(int contractId) {
        this.contractId = contractId;
        return this;
    }

    public ContractObject setDateFrom(java.util.Date dateFrom) {
        this.dateFrom = dateFrom;
        return this;
    }

    public ContractObject setDateTo(java.util.Date dateTo) {
        this.dateTo = dateTo;
        return this;
    }

    @Override
	public ContractObject setId(int id) {
        super.setId(id);
        return this;
        
    }

    public ContractObject setPosition(int position) {
        this.position = position;
        return this;
    }

    public ContractObject setStatus(int status) {
        this.status = status;
        return this;
    }

    @Override
	public ContractObject setTitle(String title) {
        super.setTitle(title);
        return this;
        
    }

    public ContractObject setTypeId(int typeId) {
        this.typeId = typeId;
        return this;
        
    }

    /**
     * Hands the map to Entity unchanged and returns this, so setting the spec id or other fields
     * can follow in the same chain.
     */
    @Override
	public ContractObject setEntityAttributes(
            final Map<Integer, EntityAttr> entityAttributes) {
        super.setEntityAttributes(entityAttributes);
        return this;
    }

    @Override
	public ContractObject setEntitySpecId(int entitySpecId) {
        super.setEntitySpecId(entitySpecId);
        return this;
    }
}
