/*
 * Exposes contract objects as a web service: object records on a contract, their typed parameter
 * values and value history, object types, the parameter catalogue, type-to-parameter links and
 * list-parameter values. Each call works over the connection and user id that AbstractService
 * provides, and many bodies run inside tryCall or tryReturn. DAOs and managers are built over
 * getConnection() per call, apart from the ContractObjectDao and ParamValueManager reached through
 * the two getters. Object writes and parameter writes run their checks first: type match and
 * closed period for objects, a before-update event for parameters. They then queue add, update or
 * delete events with publishAfterCommit. Edits of every parameter kind, including address
 * deletion, go through changeObjectParam.
 */
package ru.seltevo.bgbilling.kernel.contract.object.server.service;

import seltevo.billing.server.ApplicationModule;
import seltevo.billing.server.contract.object.bean.ListValueManager;
import seltevo.billing.server.contract.object.bean.ObjectTypeManager;

import jakarta.jws.WebService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.security.server.PermissionOfRoles;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractStatusDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractModuleDao;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ListValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ModuleEntity;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParam;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParamType;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectType;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectTypeParameter;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamAddressValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamDateValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamFlagValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamListValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamTextValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParameterHistoryEntry;
import ru.seltevo.bgbilling.kernel.contract.object.common.dto.ContractObjectModuleDTO;
import ru.seltevo.bgbilling.kernel.contract.object.common.dto.ContractObjectParameterDTO;
import ru.seltevo.bgbilling.kernel.contract.object.common.service.ContractObjectService;
import ru.seltevo.bgbilling.kernel.contract.object.server.bean.ContractObjectDao;
import ru.seltevo.bgbilling.kernel.contract.object.server.bean.ObjectParamDao;
import ru.seltevo.bgbilling.kernel.contract.object.server.bean.ParamValueManager;
import ru.seltevo.bgbilling.kernel.contract.object.server.dao.ObjectParamTypeDao;
import ru.seltevo.bgbilling.kernel.contract.object.server.utils.ObjectUtils;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.ContractAddObjectEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractDeleteObjectEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractObjectParameterBeforeUpdateEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractObjectParameterUpdateEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractUpdateObjectEvent;
import ru.seltevo.bgbilling.kernel.event.events.system.ObjectMoveEvent;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.server.util.ClosedDateChecker;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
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
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.contract.object.common.service.ContractObjectService")
public class ContractObjectServiceImpl
    extends AbstractService
    implements ContractObjectService
{
    /**
     * DAO built over the service connection and the current userId, which it receives at
     * construction; reached through getContractObjectDao.
     */
    private ContractObjectDao contractObjectDao;
    /**
     * Manager for stored parameter values, built over the service connection; reached through
     * getParamValueManager.
     */
    private ParamValueManager paramValueManager;

    private ParamValueManager getParamValueManager() {
        return Optional.ofNullable(paramValueManager)
            .orElse(paramValueManager = new ParamValueManager(getConnection()));
    }

    private ContractObjectDao getContractObjectDao() {
        return Optional.ofNullable(contractObjectDao)
            .orElse(contractObjectDao = new ContractObjectDao(getConnection(), userId));
    }

    @Override
    public List<ContractObject> contractObjectList(int contractId)
        throws BGException
    {
        return getContractObjectDao().list(contractId);
    }

    /**
     * Wraps the caller's Page in a SearchResult that the DAO fills in place with the rows matching
     * the title and type filters, then returns it.
     */
    @Override
    public SearchResult<ContractObject> contractObjectTable(int contractId,
            String filterTitle, int filterType, Page page)
        throws BGException
    {
        SearchResult<ContractObject> searchResult = new SearchResult<>(page);
        getContractObjectDao().contractObjectTable(searchResult, contractId, filterTitle, filterType);
        return searchResult;
    }

    @Override
    public ContractObject contractObjectGet(int contractId, int objectId)
        throws BGException
    {
        return getContractObjectDao().get(objectId);
    }

    @Override
    public int contractObjectUpdate(int contractId, ContractObject contractObject)
        throws BGException
    {
        // Both checks run before tryReturn, so a null object or a non-positive contractId fails
        // before any database work.
        Objects.requireNonNull(contractObject, "contractObject must be not null");
        if (contractId < 1) {
            throw new BGMessageException("contractId must be > 0");
        }
        return tryReturn( () -> {
            Date dateFromOld = null;
            Date dateToOld = null;

            // A non-positive id marks an object not yet stored; update then creates it and an add
            // event is queued instead of an update event.
            boolean isNewObject = contractObject.getId() <= 0;

            // For an existing object the stored copy supplies the old period, and its type must
            // equal the incoming one, so an update cannot change an object's type.
            if( !isNewObject) {
                ContractObject old = getContractObjectDao().get( contractObject.getId());
                if( old.getTypeId() != contractObject.getTypeId()) {
                    throw new BGMessageException("Передан неверный тип объекта!" );
                }

                dateFromOld = old.getDateFrom();
                dateToOld = old.getDateTo();
            }

            Calendar closedDate = null;

            // A closed-period date comes back only when the check is active for
            // ActionObjectUpdate; then both the old and the new period are tested against it. For
            // a new object both old dates are null, so only the new period is tested.
            if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionObjectUpdate", 0, userId)) != null) {
                ClosedDateChecker.checkDatesForUpdate(closedDate, dateFromOld, dateToOld, contractObject.getDateFrom(), contractObject.getDateTo());
            }

            // The contractId argument overrides whatever contract id the incoming object carried,
            // so the object is always stored under the contract named in the call.
            contractObject.setContractId(contractId);
            getContractObjectDao().update( contractObject);

            if( isNewObject) {
                context.publishAfterCommit(new ContractAddObjectEvent(userId, contractObject) );
            } else {
                context.publishAfterCommit( new ContractUpdateObjectEvent(userId, contractObject));
            }
            // Returns the id the object carries after update, which is how a caller learns the id
            // of a newly created object.
            return contractObject.getId();
        });
    }

    @Override
    public void contractObjectDelete(int contractId, int objectId)
        throws BGException
    {
        tryCall( () -> {
            // An id that finds no object makes the whole delete a no-op, with no error and no
            // events.
            ContractObject object = getContractObjectDao().get( objectId );

            if( object != null) {
                // удаляем его статус на договоре
                new ContractStatusDao(getConnection()).deleteContractObjectStatus( contractId, object.getId());

                getContractObjectDao().delete( object.getId());

                // удаление значений параметров
                getParamValueManager().deleteActivityParamValues( object.getId());

                // This move event goes through EventProcessor.request and so runs right away
                // inside the call, unlike the delete event below, which waits for commit.
                EventProcessor.getInstance().request( new ObjectMoveEvent( userId, object.getContractId(), object.getId(), 0 ) );

                context.publishAfterCommit( new ContractDeleteObjectEvent( userId, object) );
            }
        });

    }

    @Override
    public void contractObjectClone(int contractId, int objectId, boolean clonePeriod)
        throws BGException
    {
        tryCall( () -> {
            ContractObject original = getContractObjectDao().get(objectId);

            if (original == null) {
                throw new BGMessageException( "Объект не найден" );
            }

            // The copy is a fresh ContractObject that takes the contract, title, entity spec, type
            // and entity attributes from the original; it takes no id from the original.
            ContractObject copy = new ContractObject()
                .setContractId(original.getContractId())
                .setTitle(original.getTitle())
                .setEntitySpecId(original.getEntitySpecId())
                .setTypeId(original.getTypeId())
                .setEntityAttributes(original.getEntityAttributes());

            // Without clonePeriod the copy's dates are left at whatever a new ContractObject
            // holds.
            if (clonePeriod) {
                copy.setDateFrom(original.getDateFrom());
                copy.setDateTo(original.getDateTo());
            }
            // update has to run first so that copy.getId() holds the new object's id before
            // parameter values are copied onto it.
            getContractObjectDao().update(copy);

            getParamValueManager().copyObjectParams( objectId, copy.getId());
        } );
    }

    @Override
    public void contractObjectOrder(int contractId, int objectId,
            boolean up)
        throws BGException
    {
        // up selects the direction in which the DAO moves the object within the ordering.
        tryCall( () -> getContractObjectDao().orderObject( objectId, up) );
    }

    @Override
    public List<ContractObjectParameterDTO> contractObjectParameters(int contractId, int objectId) throws BGException {

        // Returns one DTO for each parameter linked to the object's type, in the order the type
        // lists them; the list is empty when the object or its type is not found.
        return tryReturn( () -> {
            List< ContractObjectParameterDTO> list = new ArrayList<>();
            Connection con = getConnection();
            ContractObject object =  getContractObjectDao().get(objectId);
            if (object == null) return list;

            ObjectType type = new ObjectTypeManager(con).getType(object.getTypeId());
            if (type == null) return list;

            // All lookups are loaded up front as maps: list values by id, parameters by id, and
            // this object's stored values by parameter id. The loop below then needs no further
            // queries.
            Map<Integer, ListValue> listValuesMap = new ListValueManager(con).getValuesMap();
            Map<Integer, ObjectParam> paramMap = new ObjectParamDao(con).getParamMap();
            List<ObjectParamType> typeParamList = new ObjectParamTypeDao(con).getTypeParamList(type.getId());
            Map<Integer, ParamValue> valuesMap = new ParamValueManager(con).getObjectParamMap(objectId);



            for (ObjectParamType typeParam : typeParamList) {
                ObjectParam objectParam = paramMap.get(typeParam.getParamId());
                // A type link whose parameter no longer exists in the catalogue is skipped, not
                // reported.
                if (objectParam == null) continue;

                String valueData = "";
                ParamValue value = valuesMap.get(objectParam.getId());

                // If the user may not read the parameter, a fixed placeholder text is sent instead
                // of the value. If the user may read it but no value is stored, valueData stays
                // empty.
                boolean parameterAllowed = PermissionOfRoles.checkReadObjectParameter(objectParam.getId(), userId);
                if (parameterAllowed) {
                    if (value != null) {
                        // The parameter's type code picks the cast and the formatting. For
                        // example, a DATE value is formatted by TimeUtils.formatDate, and a LIST
                        // value stores a list-value id that is looked up in listValuesMap to get
                        // its title, giving an empty string if that id is unknown.
                        switch (EntitySpecAttrType.optEntitySpecAttrType(objectParam.getTypeId()).get()) {
                            case TEXT -> valueData = ((ParamTextValue)value).getValue();
                            case BOOLEAN -> valueData = String.valueOf(((ParamFlagValue)value).getValue());
                            case ADDRESS -> valueData = ((ParamAddressValue)value).getAddress();
                            case DATE -> valueData = TimeUtils.formatDate(((ParamDateValue)value).getValue());
                            case LIST -> {
                                var listValue = listValuesMap.get(((ParamListValue)value).getValue());
                                valueData = listValue != null ? listValue.getTitle() : "";
                            }
                            default -> {
                            }
                        }
                    }
                } else {
                    valueData = "<СКРЫТО>";
                }

                // The fourth DTO argument is one of two fixed strings, chosen by whether the
                // parameter keeps history.
                list.add(new ContractObjectParameterDTO(objectParam.getId(), objectParam.getTypeId(), objectParam.getTitle(),
                        objectParam.isHistory() ? "loopa" : "loopa_fade", valueData));
            }
            return list;
        });
    }

    @Override
    public List<ContractObjectModuleDTO> contractObjectModuleList(int contractId, int objectId) throws BGException {

        // Lists the modules that the object's type names and that are also enabled on the object's
        // contract. A module missing from ModuleCache is skipped.
        return tryReturn( () -> {
            List<ContractObjectModuleDTO> modules = new ArrayList<>();

            ContractObject object = getContractObjectDao().get(objectId);
            if( object != null) {
                ObjectTypeManager typeManager = new ObjectTypeManager(getConnection());

                ObjectType type = typeManager.getType(object.getTypeId());
                if( type != null) {
                    ContractModuleDao contractModuleManager = new ContractModuleDao(getConnection());

                    Set< Integer> contractModuleIds = contractModuleManager.getContractModuleSet(object.getContractId());

                    for( Integer moduleId : type.getModuleList()) {
                        if( ! contractModuleIds.contains(moduleId)) continue;

                        BGModule module = ModuleCache.getInstance().getModule(moduleId);
                        if (module == null ) continue;

                        ContractObjectModuleDTO moduleDTO = new ContractObjectModuleDTO()
                            .setModuleId(moduleId)
                            .setTitle(module.getTitle())
                            .setModule(module.getName())
                            .setClientPackage(module.getInstalledModule().getPackageClient());

                        // A module that has an application bean gets the entities that bean
                        // reports for this object. If the bean returns null, the module is left
                        // out entirely, because continue skips modules.add. A module without a
                        // bean is added without entities.
                        ApplicationModule moduleBean =  ModuleCache.getInstance().getApplicationModule(module.getName());
                        if (moduleBean != null) {
                            List<ModuleEntity> entityList = moduleBean.getObjectEntities(getConnection(), module.getId(), objectId);
                            if (entityList == null) continue;
                            moduleDTO.setModuleEntities(entityList);
                        }
                        modules.add(moduleDTO);
                    }
                }
            }

            return modules;
        });
    }
    @Override
    public EntityAttr objectParameterGet(int contractId, int objectId, int parameterId) throws BGException {
        return tryReturn( () -> {
            // Uses its own ContractObjectDao, which try-with-resources closes on exit, rather than
            // the DAO held in the field.
            try( ContractObjectDao contractObjectDao = new ContractObjectDao( getConnection(), userId )) {
                return contractObjectDao.getObjectParameter( objectId, parameterId );
            }
        });
    }

    @Override
    public AddressStruct objectParameterAddressStructGet(int contractId, int objectId, int parameterId) throws BGException {
        return tryReturn( () -> {
            // A non-positive object or parameter id is rejected inside tryReturn, before any
            // query.
            if( objectId <= 0 || parameterId <= 0) throw new BGIllegalArgumentException();

            AddressStruct address = null;
            // LEFT JOINs keep the address row even when its house, street, city, area, quarter or
            // country row is missing; the titles from the missing rows then read as null.
            final String query = "SELECT "
                    + "address.hid, country.title as country, street.cityid as cityid, city.title as city, area.title as area, quarter.title as quarter, "
                    + "house.street_id as street_id, street.title as street, house.frac, house.box_index, house.house, "
                    + "address.pod, address.floor, address.flat, address.room, address.comment, "
                    + "address.format_key, address.address "
                    + "FROM object_param_value_address AS address "
                    + "LEFT JOIN address_house as house on address.hid=house.id "
                    + "LEFT JOIN address_area as area ON house.areaid=area.id "
                    + "LEFT JOIN address_quarter as quarter ON house.quarterid=quarter.id "
                    + "LEFT JOIN address_street as street ON house.street_id=street.id "
                    + "LEFT JOIN address_city as city ON street.cityid=city.id "
                    + "LEFT JOIN address_country as country ON city.country_id=country.id "
                    + "WHERE address.object_id=? AND address.param_id=? ";

            try( PreparedStatement ps = getConnection().prepareStatement( query) ) {
                ps.setInt( 1, objectId );
                ps.setInt( 2, parameterId );

                try( ResultSet rs = ps.executeQuery()) {
                    // Only the first matching row is used, and the result is null when the object
                    // has no address for this parameter.
                    if( rs.next()) {
                        address = getAddressStruct(rs);
                    }
                }
            }
            return address;
        });
    }

    /**
     * Maps the current row of the address query into an AddressStruct; the caller must already
     * have moved the cursor onto a row.
     */
    private AddressStruct getAddressStruct( ResultSet rs )
    throws BGException
    {
        return tryReturn( () -> {
            String area = rs.getString("area");
            String quarter = rs.getString("quarter");

            return new AddressStruct()
                .setHouseId(rs.getInt("hid"))
                .setIndex(rs.getString("box_index"))
                .setCountry(rs.getString("country"))
                .setCity(rs.getString("city"))
                .setArea( area != null ? area : null )
                .setQuarter(quarter != null ? quarter : null)
                .setStreet(rs.getString("street"))
                .setHouse(String.valueOf(rs.getInt("house")))
                .setFrac(rs.getString("frac"))
                .setFlat(rs.getString("flat"))
                .setRoom(rs.getString("room"))
                .setPod(rs.getInt("pod") == 0 ? "" : rs.getString("pod"))
                .setFloor(rs.getInt("floor") == 0 ? "" : rs.getString("floor"))
                .setFullAddress(rs.getString("address"))
                .setComment(rs.getString("comment"))
            ;
        });
    }

    @Override
    public void objectParameterAddressUpdate(int contractId, EntityAttrAddress entityAttrAddress) throws BGException {
        // Like the other typed update methods, this one rejects null before changeObjectParam and
        // so before any database work.
        if (entityAttrAddress == null) throw new BGIllegalArgumentException();

        changeObjectParam(entityAttrAddress);
    }

    @Override
    public void objectParameterAddressDelete(int contractId, int objectId, int parameterId) throws BGException {
        if( objectId <= 0 || parameterId <= 0) throw new BGIllegalArgumentException();

        // Deletion is sent as an address attribute with house id -1 through the same
        // changeObjectParam path as an edit, so the before-update and update events fire for it
        // too.
        EntityAttrAddress entityAttrAddress = new EntityAttrAddress(objectId, parameterId);
        entityAttrAddress.setHouseId(-1);

        changeObjectParam(entityAttrAddress);
    }

    /**
     * Shared write path for every typed parameter change: it finds the owning object, lets
     * listeners veto the change, writes the value and queues the update event.
     */
    private void changeObjectParam(EntityAttr entityAttr) throws BGException {
        tryCall( () -> {
            ContractObject contractObject = getContractObjectDao().get(entityAttr.getEntityId());
            if (contractObject == null) {
                throw new BGMessageException( "Объект с кодом " + entityAttr.getEntityId() + " не найден" );
            }

            // The contract id for both events is taken from the stored object, not from the
            // caller.
            int contractId = contractObject.getContractId();

            ContractObjectParameterBeforeUpdateEvent beforeUpdate = new ContractObjectParameterBeforeUpdateEvent(userId, contractId, entityAttr);
            // The before-update event is processed right away, and a listener can place an error
            // on it; any non-blank error aborts the call with that message before anything is
            // written.
            beforeUpdate = EventProcessor.getInstance().request(beforeUpdate);
            String error = beforeUpdate.getError();
            if (Utils.notBlankString(error)) {
                throw new BGMessageException(error);
            }

            getContractObjectDao().updateObjectParameter(entityAttr.getEntityId(), entityAttr);

            // The after-update event carries the same attribute and is only queued, to be
            // published once the transaction commits.
            ContractObjectParameterUpdateEvent afterUpdate = new ContractObjectParameterUpdateEvent(userId, contractId, entityAttr);
            context.publishAfterCommit(afterUpdate);
        });
    }

    @Override
    public void objectParameterTextUpdate(int contractId, EntityAttrText entityAttrText) throws BGException {
        if (entityAttrText == null) throw new BGIllegalArgumentException();

        changeObjectParam(entityAttrText);
    }

    @Override
    public void objectParameterFlagUpdate(int contractId, EntityAttrBoolean entityAttrBoolean) throws BGException {
        if (entityAttrBoolean == null) throw new BGIllegalArgumentException();

        changeObjectParam(entityAttrBoolean);
    }

    @Override
    public void objectParameterDateUpdate(int contractId, EntityAttrDate entityAttrDate) throws BGException {
        if (entityAttrDate == null) throw new BGIllegalArgumentException();

        changeObjectParam(entityAttrDate);
    }

    @Override
    public void objectParameterListUpdate(int contractId, EntityAttrList entityAttrList) throws BGException {
        if (entityAttrList == null) throw new BGIllegalArgumentException();

        changeObjectParam(entityAttrList);
    }

    @Override
    public List<ParameterHistoryEntry> objectParameterHistoryList(int contractId, int objectId, int parameterId, int parameterType) throws BGException {
        return tryReturn( () -> {
            // Ids are checked inside tryReturn. parameterType is passed on to the manager
            // unchanged, together with the object and parameter ids.
            if( objectId <= 0 || parameterId <= 0) throw new BGIllegalArgumentException();

            return getParamValueManager().getParameterHistory(objectId, parameterId, parameterType);
        });
    }

    @Override
    public void objectParameterHistoryClear(int contractId, int objectId, int parameterId, int parameterType) throws BGException {
        tryCall( () -> {
            if (objectId <= 0 || parameterId <= 0) throw new BGIllegalArgumentException();

            // Clears the stored history for this object parameter; the same id check as in the
            // history query runs first.
            getParamValueManager().clearParameterHistory(objectId, parameterId, parameterType);
        });
    }

    public List<ObjectType> objectTypeList( boolean onlyVisible ) throws BGException
    {
        // onlyVisible is passed unchanged to the manager's type list query.
        return new ObjectTypeManager(getConnection()).getTypeList( onlyVisible );
    }

    public List<IdTitle> objectTypeTitles( boolean onlyVisible ) throws BGException
    {
        // Same query as objectTypeList, reduced to id and title pairs.
        return new ObjectTypeManager(getConnection()).getTypeList( onlyVisible ).stream()
                .map(IdTitle::toIdTitle)
                .toList();
    }

    public int objectTypeUpdate( ObjectType objectType ) throws BGException
    {
        // Returns the int that ObjectTypeManager.updateType returns for the saved type.
        return new ObjectTypeManager(getConnection()).updateType( objectType );
    }

    public ObjectType objectTypeGet( int typeId ) throws BGException
    {
        return new ObjectTypeManager(getConnection()).getType( typeId );
    }

    public void objectTypeDelete( int typeId ) throws BGException
    {
        new ObjectTypeManager(getConnection()).deleteType( typeId );
    }

    public SearchResult<ObjectParameterGroupAttr> objectParamSearch() throws BGException {
        return tryReturn( () -> {
            // The SearchResult is built without a Page, so all catalogue parameters are returned
            // in one list.
            SearchResult<ObjectParameterGroupAttr> searchResult = new SearchResult<>();

            List<ObjectParameterGroupAttr> list = new ArrayList<>();
            // The list is attached before it is filled; because the result holds this same list,
            // the entries added below appear in it.
            searchResult.setList( list );

            for (ObjectParam param : new ObjectParamDao(getConnection()).getParamList()) {
                list.add(new ObjectParameterGroupAttr()
                        .setId(param.getId())
                        .setTitle(param.getTitle())
                        .setType(param.getTypeId())
                        .setComment(param.getComment())
                        .setHistory(param.isHistory())
                );
            }
            return searchResult;
        });
    }

    public ObjectParameterGroupAttr objectParamGet( int id ) throws BGException {
        return tryReturn( () ->
                ObjectUtils.convertObjectParamToContractObjectParam(new ObjectParamDao(getConnection()).getParameter(id)));
    }

    public void objectParamUpdate( ObjectParameterGroupAttr contractObjectParam ) throws BGException {
        tryCall( () -> {

            // When the conversion yields null, nothing is written and the call ends without an
            // error.
            ObjectParam parameter = ObjectUtils.convertContractObjectParamToObjectParam(contractObjectParam);
            if (parameter != null) {
                new ObjectParamDao(getConnection()).updateParam(parameter);
            }
        });
    }

    public void objectParamDelete( int id ) throws BGException {
        tryCall( () -> new ObjectParamDao(getConnection()).deleteParam(id));
    }

    public List<ObjectTypeParameter> objectTypeParameterList( int objectTypeId ) throws BGException {

        // Builds one row per parameter linked to the type, in the DAO's link order, each with the
        // parameter's title and type title.
        return tryReturn( () -> {
            List<ObjectTypeParameter> objectTypeParameters = new ArrayList<>();

            Map<Integer, ObjectParam> paramMap = new ObjectParamDao(getConnection()).getParamMap();
            for (ObjectParamType typeParam : new ObjectParamTypeDao(getConnection()).getTypeParamList(objectTypeId)) {
                ObjectTypeParameter objectTypeParameter = new ObjectTypeParameter();
                objectTypeParameter.setParameterId(typeParam.getParamId());
                ObjectParam param = paramMap.get(typeParam.getParamId());
                // A link whose parameter is missing from the catalogue shows "???" as its title
                // and its type title. A type code with no EntitySpecAttrType shows "???" as its
                // type title only.
                objectTypeParameter.setParameterTitle(param != null ? param.getTitle() : "???");
                objectTypeParameter.setParameterTypeTitle(param != null ?
                        EntitySpecAttrType.optEntitySpecAttrType(param.getTypeId()).map(type -> type.getTypeTitle()).orElse("???") : "???");
                objectTypeParameters.add(objectTypeParameter);
            }
            return objectTypeParameters;
        });
    }

    public List<IdTitle> getAvailableTypeForObjectType(int objectTypeId) throws BGException {
        // Returns the catalogue parameters not yet linked to the type. For example, with
        // parameters 1, 2 and 3 and only 2 linked, the ids 1 and 3 come back, in the order the
        // parameter map iterates them.
        return tryReturn( () -> {

            Set<Integer> typeParamSet = new ObjectParamTypeDao(getConnection()).getTypeParamList(objectTypeId)
                    .stream().mapToInt(ObjectParamType::getParamId).boxed().collect(Collectors.toSet());

            return new ObjectParamDao(getConnection()).getParamMap().entrySet().stream()
                    .filter(entry -> !typeParamSet.contains(entry.getKey()))
                    .map(entry -> new IdTitle(entry.getKey(), entry.getValue().getTitle()))
                    .toList();
        });
    }

    /**
     * add chooses between creating and removing the link between the type and the parameter; the
     * same type and parameter pair drives both actions.
     */
    public void updateLinkParameterWithObjectType(int objectTypeId, int parameterId, boolean add) throws BGException{
        tryCall( () -> {
            ObjectParamType typeParam = new ObjectParamType()
                    .setTypeId(objectTypeId)
                    .setParamId(parameterId);

            if( add ) {
                new ObjectParamTypeDao(getConnection()).addTypeParam(typeParam);
            } else {
                new ObjectParamTypeDao(getConnection()).deleteTypeParam(typeParam);
            }
        });
    }

    /**
     * objectTypeParameterId is used as the type id of the link to move, and moveToUp picks the
     * direction.
     */
    public void parameterMoving(int objectTypeParameterId, int parameterId, boolean moveToUp) throws BGException {
        tryCall( () -> {
            ObjectParamType typeParam = new ObjectParamType()
                    .setTypeId( objectTypeParameterId )
                    .setParamId( parameterId );

            if( moveToUp) {
                new ObjectParamTypeDao(getConnection()).moveUp( typeParam );
            } else {
                new ObjectParamTypeDao(getConnection()).moveDown( typeParam );
            }
        } );
    }

    public List<ListValue> getValuesForListParameter(int parameterId) throws BGException {
        return tryReturn( () -> new ListValueManager(getConnection()).getValues(parameterId));
    }

    public List<ObjectParameterGroupAttr> getListParameters() throws BGException {
        // Only catalogue parameters whose type code is LIST are returned, each converted to the
        // group-attribute form used by objectParamGet.
        return tryReturn( () -> new ObjectParamDao(getConnection()).getParamList(EntitySpecAttrType.LIST.getCode())
                .stream()
                .map(o -> ObjectUtils.convertObjectParamToContractObjectParam(o))
                .toList());
    }

    public void updateListParameterValue(ListValue listValue) throws BGException {
        // Saving and deleting list values go straight to ListValueManager; no events are published
        // for either.
        tryCall( () -> new ListValueManager(getConnection()).updateValue(listValue));
    }

    public void deleteListParameterValue(int valueId) throws BGException {
        tryCall( () -> new ListValueManager(getConnection()).deleteValue(valueId));
    }

}
