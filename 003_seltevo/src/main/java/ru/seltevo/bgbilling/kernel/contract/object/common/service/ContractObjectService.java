/*
 * Declares the SOAP service over contract objects, which covers four areas. The first is the
 * objects of a contract. The second is the typed parameter values of an object, with their
 * history. The third is the directory of object types, with their parameter links and order. The
 * fourth is the directory of parameters and the values of list parameters. Object-level calls take
 * contractId, often with objectId; directory calls take no contract. Every call may throw
 * BGException. @XmlSeeAlso lists the EntityAttr subclasses so that JAXB can send them where a
 * signature declares only the base EntityAttr.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ListValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectType;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectTypeParameter;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParameterHistoryEntry;
import ru.seltevo.bgbilling.kernel.contract.object.common.dto.ContractObjectModuleDTO;
import ru.seltevo.bgbilling.kernel.contract.object.common.dto.ContractObjectParameterDTO;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.entity.common.bean.AddressStruct;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;

/**
 * Объекты договоров: объекты, значения их параметров (с историей), типы объектов, параметры
 * объектов и значения параметров-списков.
 */
@WebService
@XmlSeeAlso( { ContractObject.class, ObjectParameterGroupAttr.class, EntityAttrText.class, EntityAttrBoolean.class, EntityAttrDate.class, EntityAttrList.class, EntityAttrAddress.class } )
public interface ContractObjectService
{
	// Returns all objects of the contract as a plain list with no paging, unlike
	// contractObjectTable.
	@WebMethod
	List<ContractObject> contractObjectList( @WebParam( name = "contractId" ) int contractId )
		throws BGException;

	/**
	 * Страница объектов договора: filterTitle - регулярное выражение названия, filterType &gt; 0 - тип.
	 */
	@WebMethod
	SearchResult<ContractObject> contractObjectTable( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "filterTitle" ) String filterTitle,
		@WebParam( name = "filterType" ) int filterType,
		@WebParam( name = "page" ) Page page )
		throws BGException;

	// Reads one object; the contract id is sent alongside objectId.
	@WebMethod
	ContractObject contractObjectGet( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "objectId" ) int objectId )
		throws BGException;

	/**
	 * @return код объекта
	 */
	@WebMethod
	int contractObjectUpdate( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "contractObject" ) ContractObject contractObject )
		throws BGException;

	// Takes the same contractId and objectId pair as contractObjectGet.
	@WebMethod
	void contractObjectDelete( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "objectId" ) int objectId )
		throws BGException;

	// Clones an existing object of the contract; the boolean clonePeriod is the only option the
	// caller controls.
	@WebMethod
	void contractObjectClone( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "objectId" ) int objectId,
		@WebParam( name = "clonePeriod" ) boolean clonePeriod )
		throws BGException;

	// Shifts the object in the contract's ordering: toward the top when up is true, the other way
	// when it is false.
	@WebMethod
	void contractObjectOrder( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "objectId" ) int objectId,
		@WebParam( name = "up" ) boolean up )
		throws BGException;

	// Returns the parameters of one object as ContractObjectParameterDTO rows, with their values
	// already given as strings.
	@WebMethod
	List<ContractObjectParameterDTO> contractObjectParameters( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "objectId" ) int objectId )
		throws BGException;

	// Returns the module entries linked to the object as ContractObjectModuleDTO rows.
	@WebMethod
	List<ContractObjectModuleDTO> contractObjectModuleList( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "objectId" ) int objectId )
		throws BGException;

	// Declared to return the base EntityAttr, so the object received may be any of the subclasses
	// listed in @XmlSeeAlso.
	@WebMethod
	EntityAttr objectParameterGet( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "objectId" ) int objectId,
		@WebParam( name = "parameterId" ) int parameterId )
		throws BGException;

	// Address values have a separate read that returns the AddressStruct form instead of an
	// EntityAttr.
	@WebMethod
	AddressStruct objectParameterAddressStructGet( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "objectId" ) int objectId,
		@WebParam( name = "parameterId" ) int parameterId )
		throws BGException;

	// Address, text, flag, date and list values each have their own update, which takes the
	// matching EntityAttr subclass.
	@WebMethod
	void objectParameterAddressUpdate( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "entityAttrAddress" ) EntityAttrAddress entityAttrAddress )
		throws BGException;

	// A delete call is declared only for address values; the other kinds have only an update here.
	@WebMethod
	void objectParameterAddressDelete( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "objectId" ) int objectId,
		@WebParam( name = "parameterId" ) int parameterId )
		throws BGException;

	// Only contractId is passed beside the attribute, so the attribute itself must say which
	// object and parameter it targets.
	@WebMethod
	void objectParameterTextUpdate( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "entityAttrText" ) EntityAttrText entityAttrText )
		throws BGException;

	@WebMethod
	void objectParameterFlagUpdate( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "entityAttrBoolean" ) EntityAttrBoolean entityAttrBoolean )
		throws BGException;

	@WebMethod
	void objectParameterDateUpdate( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "entityAttrDate" ) EntityAttrDate entityAttrDate )
		throws BGException;

	@WebMethod
	void objectParameterListUpdate( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "entityAttrList" ) EntityAttrList entityAttrList )
		throws BGException;

	// Unlike the typed reads, the history read also takes parameterType as an int code.
	@WebMethod
	List<ParameterHistoryEntry> objectParameterHistoryList( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "objectId" ) int objectId,
		@WebParam( name = "parameterId" ) int parameterId,
		@WebParam( name = "parameterType" ) int parameterType )
		throws BGException;

	// Clears that history and takes the same four arguments as objectParameterHistoryList.
	@WebMethod
	void objectParameterHistoryClear( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "objectId" ) int objectId,
		@WebParam( name = "parameterId" ) int parameterId,
		@WebParam( name = "parameterType" ) int parameterType )
		throws BGException;

	// Returns object types as full beans; onlyVisible limits the list.
	@WebMethod
	List<ObjectType> objectTypeList( @WebParam( name = "onlyVisible" ) boolean onlyVisible )
		throws BGException;

	// Uses the same filter as objectTypeList but returns only id and title pairs.
	@WebMethod
	List<IdTitle> objectTypeTitles( @WebParam( name = "onlyVisible" ) boolean onlyVisible )
		throws BGException;

	// Saves an object type and returns an int code, as contractObjectUpdate does for objects.
	@WebMethod
	int objectTypeUpdate( @WebParam( name = "objectType" ) ObjectType objectType )
		throws BGException;

	@WebMethod
	ObjectType objectTypeGet( @WebParam( name = "typeId" ) int typeId )
		throws BGException;

	@WebMethod
	void objectTypeDelete( @WebParam( name = "typeId" ) int typeId )
		throws BGException;

	// Takes no filter, sort or page, so the search covers the whole parameter directory.
	@WebMethod
	SearchResult<ObjectParameterGroupAttr> objectParamSearch()
		throws BGException;

	@WebMethod
	ObjectParameterGroupAttr objectParamGet( @WebParam( name = "id" ) int id )
		throws BGException;

	// Unlike objectTypeUpdate, this returns nothing, so a caller that needs the new id must read
	// it back.
	@WebMethod
	void objectParamUpdate( @WebParam( name = "contractObjectParam" ) ObjectParameterGroupAttr contractObjectParam )
		throws BGException;

	@WebMethod
	void objectParamDelete( @WebParam( name = "id" ) int id )
		throws BGException;

	// Returns the parameters attached to an object type as ObjectTypeParameter rows, with titles
	// for display.
	@WebMethod
	List<ObjectTypeParameter> objectTypeParameterList( @WebParam( name = "objectTypeId" ) int objectTypeId )
		throws BGException;

	/**
	 * Параметры, ещё не привязанные к типу объекта.
	 */
	@WebMethod
	List<IdTitle> getAvailableTypeForObjectType( @WebParam( name = "objectTypeId" ) int objectTypeId )
		throws BGException;

	// Links the parameter to the object type when add is true and unlinks it when add is false.
	@WebMethod
	void updateLinkParameterWithObjectType( @WebParam( name = "objectTypeId" ) int objectTypeId,
		@WebParam( name = "parameterId" ) int parameterId,
		@WebParam( name = "add" ) boolean add )
		throws BGException;

	// Moves a parameter within a type's list: toward the top when moveToUp is true, the other way
	// when it is false.
	@WebMethod
	void parameterMoving( @WebParam( name = "objectTypeParameterId" ) int objectTypeParameterId,
		@WebParam( name = "parameterId" ) int parameterId,
		@WebParam( name = "moveToUp" ) boolean moveToUp )
		throws BGException;

	// Returns the values allowed for one list parameter; each ListValue carries its own paramId.
	@WebMethod
	List<ListValue> getValuesForListParameter( @WebParam( name = "parameterId" ) int parameterId )
		throws BGException;

	// Returns the list-kind parameters, from which a parameterId for getValuesForListParameter can
	// be picked.
	@WebMethod
	List<ObjectParameterGroupAttr> getListParameters()
		throws BGException;

	// Saves one ListValue; its paramId field names the parameter it belongs to.
	@WebMethod
	void updateListParameterValue( @WebParam( name = "listValue" ) ListValue listValue )
		throws BGException;

	// Deletes a list value by its own id alone, with no parameter id.
	@WebMethod
	void deleteListParameterValue( @WebParam( name = "valueId" ) int valueId )
		throws BGException;
}
