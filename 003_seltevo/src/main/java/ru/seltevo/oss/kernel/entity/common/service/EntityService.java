/*
 * Declares the SOAP operations for entity specs (entity types), their attributes, the list items
 * of those attributes and entity address attributes. The operations list, get, update and delete
 * records, and every one of them may throw BGException. @XmlSeeAlso registers EntitySpecDTO with
 * JAXB, so that type can be bound even though it appears only as a list element of
 * entitySpecDtoList. Parameter names in the WSDL come from @WebParam wherever it is given.
 */
package ru.seltevo.oss.kernel.entity.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrListItem;
import ru.seltevo.oss.kernel.entity.common.bean.dto.EntitySpecDTO;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecType;

/**
 * Описание базовых типов сущностей (классификаторов).
 */
@WebService
@XmlSeeAlso(EntitySpecDTO.class)
public interface EntityService {

	// EntitySpec
	@WebMethod
	List<EntitySpec> entitySpecList() throws BGException;

	/**
	 * Returns the lighter EntitySpecDTO form (id, title, comment, title macros) instead of full
	 * EntitySpec objects.
	 */
	@WebMethod
	List<EntitySpecDTO> entitySpecDtoList() throws BGException;

	@WebMethod
	EntitySpec entitySpecGet(
		@WebParam(name="id")
		int id
	) throws BGException;

	/**
	 * Returns an int result from the service implementation, which is not shown here.
	 */
	@WebMethod
	int entitySpecUpdate(
		@WebParam(name="entitySpec")
		EntitySpec entitySpec
	) throws BGException;

	// EntitySpecAttr
	@WebMethod
	List<EntitySpecAttr> entitySpecAttrList() throws BGException;

	/**
	 * Takes the type as a plain int code, while entityAttrAddressGet takes an EntitySpecType
	 * value.
	 */
	@WebMethod
	List<EntitySpecAttr> entitySpecAttrListByType(
		@WebParam(name="type")
		int type
	) throws BGException;

	@WebMethod
	EntitySpecAttr entitySpecAttrGet(
		@WebParam(name="id")
		int id
	) throws BGException;

	@WebMethod
	int entitySpecAttrUpdate(
		@WebParam(name="entitySpecAttr")
		EntitySpecAttr entitySpecAttr
	) throws BGException;

	// EntitySpecAttrListItem
	@WebMethod
	List<EntitySpecAttrListItem> entitySpecAttrListItemList(
		@WebParam(name="entitySpecId")
		int entitySpecId
	) throws BGException;

	@WebMethod
	int entitySpecAttrListItemUpdate(
		int entitySpecAttrId,
		EntitySpecAttrListItem entitySpecAttrListItem
	) throws BGException;

	/**
	 * Deletion takes both the spec id and the item id.
	 */
	@WebMethod
	void entitySpecAttrListItemDelete(
		@WebParam(name="entitySpecId")
		int entitySpecId,
		@WebParam(name="id")
		int id
	) throws BGException;

	// EntitySpecAttr
	@WebMethod
	void entitySpecAttrDelete(
		@WebParam(name="id")
		int id
	) throws BGException;

	/**
	 * The address attribute is looked up by four values together: entity id, spec id, spec type
	 * and module id.
	 */
	@WebMethod
	EntityAttrAddress entityAttrAddressGet(
		@WebParam(name="entityId")
		int entityId,
		@WebParam(name="entitySpecId")
		int entitySpecId,
		@WebParam(name="entitySpecType")
		EntitySpecType entitySpecType,
		@WebParam(name="moduleId")
		int moduleId
	) throws BGException;

}
