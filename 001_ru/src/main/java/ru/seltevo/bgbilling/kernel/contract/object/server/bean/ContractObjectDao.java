/*
 * Stores and reads contract objects in the "object" table and computes their display titles from
 * the object type's name macro. Listing pages through one contract's objects. Insert sets pos to
 * the new id, and orderObject swaps pos with a neighbour. The typed parameter getters narrow the
 * parent's optEntityAttribute result by attribute class. generateTitle and processMacros use those
 * getters and ParamValueManager to fill each ${...} placeholder. updateObjectParameter saves an
 * attribute and then calls saveTitleByMacros, so a title is recomputed and stored after every
 * parameter update through this path.
 */
package ru.seltevo.bgbilling.kernel.contract.object.server.bean;

import static java.sql.Statement.RETURN_GENERATED_KEYS;

import seltevo.billing.server.contract.object.bean.ListValueManager;
import seltevo.billing.server.contract.object.bean.ObjectTypeManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObjectType;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ListValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParam;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectType;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamAddressValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamDateValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamFlagValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamListValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamTextValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamValue;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.directory.api.server.ServerDirectoryFactory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.entity.common.bean.AbstractSpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;
import ru.seltevo.oss.kernel.entity.server.bean.AbstractEntityAttrDao;

/**
 * Управление объектами договора
 */
public class ContractObjectDao extends AbstractEntityAttrDao<ContractObject> {

	/**
	 * Конструктор с явным указанием таблицы БД в которой хранятся данные
	 * @param con соединение с БД
	 */
	public ContractObjectDao(Connection con, int userId) {
		super(con, "object", "object", CONTRACT_OBJECT_SUPPORT, 0, userId);
	}

	public EntityAttr getObjectParameter(final int objectId, final int parameterId) throws Exception {
		return super.getEntityAttribute(objectId, parameterId);
	}

	public boolean updateObjectParameter(final int objectId, EntityAttr entityAttr) throws Exception {
		// The attribute is saved first so that the title regeneration below reads the new value.
		// The object is reloaded by the attribute's own entity id, not by objectId.
		final boolean result = super.updateEntityAttribute(objectId, entityAttr);
		saveTitleByMacros(get(entityAttr.getEntityId()));
		return result;
	}

	public Optional<EntityAttrText> optObjectParameterText(final int objectId, final int parameterId) throws Exception {
		// Gives an empty Optional when the attribute is absent or is of another attribute class.
		// The other opt* getters follow the same pattern.
		return super.optEntityAttribute(objectId, parameterId).filter(a -> a instanceof EntityAttrText).map(a -> ((EntityAttrText)a));
	}

	public Optional<String> optObjectParameterTextAsString(final int objectId, final int parameterId) throws Exception {
		return optObjectParameterText(objectId, parameterId).map(EntityAttrText::getValue);
	}

	public Optional<EntityAttrBoolean> optObjectParameterBoolean(final int objectId, final int parameterId) throws Exception {
		return super.optEntityAttribute(objectId, parameterId).filter(a -> a instanceof EntityAttrBoolean).map(a -> ((EntityAttrBoolean)a));
	}

	public Optional<Boolean> optObjectParameterBooleanAsBoolean(final int objectId, final int parameterId) throws Exception {
		return optObjectParameterBoolean(objectId, parameterId).map(EntityAttrBoolean::getValue);
	}

	public Optional<EntityAttrDate> optObjectParameterDate(final int objectId, final int parameterId) throws Exception {
		return super.optEntityAttribute(objectId, parameterId).filter(a -> a instanceof EntityAttrDate).map(a -> ((EntityAttrDate)a));
	}

	public Optional<Date> optObjectParameterDateAsDate(final int objectId, final int parameterId) throws Exception {
		return optObjectParameterDate(objectId, parameterId).map(EntityAttrDate::getValue);
	}

	public Optional<EntityAttrList> optObjectParameterList(final int objectId, final int parameterId) throws Exception {
		return super.optEntityAttribute(objectId, parameterId).filter(a -> a instanceof EntityAttrList).map(a -> ((EntityAttrList)a));
	}

	public Optional<String> optObjectParameterListAsString(final int objectId, final int parameterId) throws Exception {
		final EntityAttrList attrList = optObjectParameterList(objectId, parameterId).orElse(null);
		if (attrList == null) {
			return Optional.empty();
		}
		// A positive value is a list item id, and its title is found among this parameter's list
		// values. For example, value 3 returns the title of the item with id 3, or empty if no
		// item has that id. A value of zero or less falls back to the attribute's own title, which
		// gives empty when it is null.
		if (attrList.getValue() > 0) {
			return new ListValueManager(con).getValues(parameterId).stream().filter(a -> a.getId() == attrList.getValue()).findFirst().map(IdTitle::getTitle);
		} else {
			return Optional.ofNullable(attrList.getTitle());
		}
	}

	public Optional<EntityAttrAddress> optObjectParameterAddress(final int objectId, final int parameterId) throws Exception {
		return super.optEntityAttribute(objectId, parameterId).filter(a -> a instanceof EntityAttrAddress).map(a -> ((EntityAttrAddress)a));
	}

	/**
	 * The first argument is passed on as the object id.
	 */
	public Optional<String> getObjectParameterAddressAsString(final int contractId, final int parameterId) throws Exception {
		return optObjectParameterAddress(contractId, parameterId).map(EntityAttrAddress::getTitle);
	}

	public Directory<? extends EntitySpec> getEntitySpecDirectory() throws BGException {
		// Built on first call and kept in the field, so later calls on this DAO reuse the same
		// directory.
		if (entitySpecDirectory == null) {
			entitySpecDirectory = ServerDirectoryFactory.newUnmodifiableDirectory(ContractObjectType.class, con, 0, true);
		}
		return entitySpecDirectory;
	}

	protected Directory<? extends AbstractSpecAttr> getEntitySpecAttrDirectory() throws BGException {
		if (entitySpecAttrDirectory == null) {
			entitySpecAttrDirectory = ServerDirectoryFactory.newUnmodifiableDirectory(ObjectParameterGroupAttr.class, con, 0, true);
		}
		return entitySpecAttrDirectory;
	}

	public void contractObjectTable(SearchResult<ContractObject> searchResult, int contractId, String titleFilter, int typeId) throws BGException {
		final List<ContractObject> list = searchResult.getList();
		final Page page = searchResult.getPage();

		// The count query and the page query share this WHERE fragment, so setParams must bind in
		// the same order the clauses are appended. A typeId of zero or less, or a blank filter,
		// drops that clause. For example, typeId 5 and filter "abc" give " WHERE cid=? AND
		// type_id=? AND title REGEXP ?" bound as contractId, 5, "abc".
		String query = " FROM " + tableName + " WHERE cid=?";
		query += typeId > 0? " AND type_id=?" : "";
		query += Utils.notBlankString(titleFilter) ? " AND title REGEXP ?" : "";

		try(PreparedStatement ps = con.prepareStatement("SELECT COUNT(*)" + query)) {
			setParams(ps, contractId, titleFilter, typeId);
			try(ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					// The total count of matching rows goes to the page before the limited query
					// runs.
					Page.setRecordCount(page, rs.getInt(1));
				}
			}
		} catch (SQLException ex) {
			throw new BGException(ex);
		}

		// Rows are ordered by pos and cut to the page's limit. They are appended to the list
		// already held by searchResult.
		query = "SELECT *" + query + " ORDER BY pos" + Page.toSqlLimit(page);
		try {
			try(PreparedStatement ps = con.prepareStatement(query)) {
				setParams(ps, contractId, titleFilter, typeId);
				try(ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						list.add(getFromRS(rs));
					}
				}
			}
		} catch (SQLException ex) {
			throw new BGException(ex);
		}
	}

	/**
	 * The binding order must mirror the clause order in contractObjectTable: cid, then type_id,
	 * then the title pattern.
	 */
	private void setParams(PreparedStatement ps, int contractId, String titleFilter, int typeId) throws SQLException {
		int index = 1;
		ps.setInt(index++, contractId);
		if(typeId > 0) ps.setInt(index++, typeId);
		if(Utils.notBlankString(titleFilter)) ps.setString(index++, titleFilter);
	}

	@Override
	protected ContractObject getFromRS(ResultSet rs, boolean loadAttributes) throws SQLException {
		// Maps only the table columns, with pos going into position. No attributes are read here,
		// whichever value loadAttributes has.
		return new ContractObject()
				.setId(rs.getInt("id"))
				.setContractId(rs.getInt("cid"))
				.setStatus(rs.getInt("status"))
				.setTitle(rs.getString("title"))
				.setTypeId(rs.getInt("type_id"))
				.setDateFrom(rs.getDate("date1"))
				.setDateTo(rs.getDate("date2"))
				.setPosition(rs.getInt("pos"));
	}

	@Override
	protected void updateImpl(ContractObject contractObject) throws BGException, SQLException {
		// A positive id means the row exists and is updated. Otherwise a new row is inserted.
		// Neither statement writes status or pos.
		boolean update = contractObject.getId() > 0;

		String query = update
				? "UPDATE " + tableName + " SET title=?, date1=?, date2=?, cid=?, type_id=? WHERE id=?"
				: "INSERT INTO " + tableName + " (title, date1, date2, cid, type_id) VALUES (?, ?, ?, ?, ?)";

		// Generated keys are requested so that ServerUtils.lastInsertId can read the new id after
		// an insert.
		try(PreparedStatement ps = con.prepareStatement(query, RETURN_GENERATED_KEYS)) {
			// A null title is stored as an empty string, and any other title is trimmed.
			ps.setString(1, contractObject.getTitle() != null ? contractObject.getTitle().trim() : "");
			ps.setDate(2, TimeUtils.convertDateToSqlDate(contractObject.getDateFrom()));
			ps.setDate(3, TimeUtils.convertDateToSqlDate(contractObject.getDateTo()));
			ps.setInt(4, contractObject.getContractId());
			ps.setInt(5, contractObject.getTypeId());

			if (update) {
				// Only the UPDATE has a sixth placeholder, the id in the WHERE clause.
				ps.setInt(6, contractObject.getId());
			}

			ps.executeUpdate();
			if (!update) {
				contractObject.setId(ServerUtils.lastInsertId(ps));
			}
		}

		// Only new rows get a position. On update the stored pos is left as it was.
		if (!update) {
			updateSortPosition(contractObject);
		}

	}

	/**
	 * Sets the object's pos equal to its own id, so a new object's position is taken from the id
	 * the insert produced.
	 */
	private void updateSortPosition(ContractObject contractObject) throws SQLException {
		String query = "UPDATE " + tableName + " SET pos=? WHERE id=?";
		try (PreparedStatement ps = con.prepareStatement(query)) {
			ps.setInt(1, contractObject.getId());
			ps.setInt(2, contractObject.getId());
			ps.executeUpdate();
		}
	}

	/**
	 * Получает список объектов контракта
	 * @param contractId идентификатор контракта
	 * @return список объектов контракта
	 * @throws BGException ошибка выполнения запроса
	 */
	public List<ContractObject> list(int contractId) throws BGException {
		return super.list("cid=?", "pos", contractId);
	}

	/**
	 * Перемещает объект контракта
	 * @param id идентификатор перемещаемого объекта
	 * @param up тип перемещения вверх или вниз
	 * @throws Exception ошибка выполнения SQL запроса
	 */
	public void orderObject(int id, boolean up) throws Exception {
		// Moving up looks for the nearest row of the same contract with a smaller pos. Moving down
		// looks for the nearest row with a larger one.
		String query;
		if (up){
			query = "SELECT id, pos FROM " + tableName + " WHERE cid=? AND pos<? AND id!=? ORDER BY pos DESC LIMIT 1";
		} else {
			query = "SELECT id, pos FROM " + tableName + " WHERE cid=? AND pos>? AND id!=? ORDER BY pos LIMIT 1";

		}
		boolean update = false;
		int contrObjectId = 0;
		int contrObjectPos = 0;

		// The object's contract and current position bound the neighbour search.
		ContractObject contractObject = get(id);
		try (PreparedStatement ps = con.prepareStatement(query)){
			ps.setInt(1, contractObject.getContractId());
			ps.setInt(2, contractObject.getPosition());
			ps.setInt(3, id);
			try(ResultSet rs = ps.executeQuery()){
				if (rs.next()){
					contrObjectId = rs.getInt(1);
					contrObjectPos = rs.getInt(2);
					update = true;
				}
			}
		}

		// When no neighbour exists, the object is already first or last and nothing changes.
		// Otherwise the two positions are swapped. For example, the object at pos 10 with a
		// neighbour at pos 7 becomes 7, and the neighbour becomes 10.
		if (update){
			query = "UPDATE " + tableName + " SET pos=? WHERE id=?";
			try (PreparedStatement ps = con.prepareStatement(query)){
				ps.setInt(1, contractObject.getPosition());
				ps.setInt(2, contrObjectId);
				ps.executeUpdate();
				// The same statement is rebound for the second half of the swap.
				ps.setInt(1, contrObjectPos);
				ps.setInt(2, id);
				ps.executeUpdate();
			}
		}
	}

	/**
	 * Gives a parameter value as text, or null when the object, the parameter definition or the
	 * value is missing.
	 */
	public String getObjectParamTitle(int objectId, int paramId) throws Exception {
		final ContractObject object = get(objectId);
		final ObjectParam objectParam = new ObjectParamDao(con).getParameter(paramId);
		final Map<Integer, ParamValue> valuesMap = new ParamValueManager(con).getObjectParamMap(objectId);
		final ParamValue value = valuesMap.get(paramId);
		if (object != null && objectParam != null && value != null) {
			// The cast for each case relies on the stored value class matching the parameter's
			// type code.
			switch (EntitySpecAttrType.optEntitySpecAttrType(objectParam.getTypeId()).get()){
				case TEXT:
					return ((ParamTextValue)value).getValue();
				case BOOLEAN:
					return String.valueOf(((ParamFlagValue)value).getValue());
				case ADDRESS:
					return ((ParamAddressValue)value).getAddress();
				case DATE:
					return TimeUtils.formatDate(((ParamDateValue)value).getValue());
				case LIST:
					// A list value is resolved through the map of list values by its stored item
					// id. An unknown id yields the literal "???".
					Map<Integer, ListValue> listValuesMap = new ListValueManager(con).getValuesMap();
					ListValue listValue = listValuesMap.get(((ParamListValue) value).getValue());
					if (listValue!=null){
						return listValue.getTitle();
					} else {
						return "???";
					}
			}
		}
		// Also reached for any type code that none of the cases covers.
		return null;
	}

	/**
	 * Сохраняет заголовок объекта по макросу
	 * @param object сам объект
	 * @throws Exception если возникли ошибки при расчете
	 */
	public void saveTitleByMacros(ContractObject object) throws Exception {
		String generateTitle = generateTitle(object);
		// The update runs only when the computed title differs from the stored one, so an
		// unchanged title causes no write.
		if (!object.getTitle().equals(generateTitle)) {
			object.setTitle(generateTitle);
			this.update(object);
		}
	}

	public String generateTitle(ContractObject object) throws Exception {
		String title = object.getTitle();

		// A missing type is an error even when no macro would be applied.
		ObjectType type = new ObjectTypeManager(con).getType(object.getTypeId());
		if (type == null) {
			throw new BGRuntimeException("Не найден тип объекта!");
		}
		String macros = type.getNameMakros();
		// With a blank macro the current title is returned unchanged.
		if (Utils.isBlankString(macros)) {
			return title;
		}

		// Placeholders look like ${name}, where name holds word characters and colons. The text
		// between placeholders is copied verbatim. For example, "${type} #${id}" for type "Router"
		// and id 42 gives "Router #42". Appending by hand instead of using appendReplacement keeps
		// any $ or \ in a value from being read as a group reference.
		Pattern pattern = Pattern.compile("\\$\\{([\\w:]+)\\}");
		Matcher m = pattern.matcher(macros);
		StringBuffer result = new StringBuffer();
		int end = 0;
		while (m.find()) {
			int start = m.start();
			result.append(macros.substring(end, start));
			result.append(processMacros(m.group(1), type, object));
			end = m.end();
		}
		result.append(macros.substring(end, macros.length()));
		title = result.toString();
		return title;
	}

	/**
	 * Supported names are "type", "id" and the prefixes address:, date:, text: and list: followed
	 * by a parameter id. Any other name, or a missing value, yields an empty string.
	 */
	private String processMacros(String macros, ObjectType type, ContractObject object) throws Exception {
		String result = "";
		ParamValueManager valueManager = new ParamValueManager(con);

		if (macros.equals("type")) {
			result = type.getTitle();
		} else if (macros.equals("id")) {
			result = String.valueOf(object.getId());
		} else if (macros.startsWith("address:")) {
			ParamAddressValue value = valueManager.getAddressParamValue(object.getId(), getParamId(macros));
			if (value != null) {
				result = value.getAddress();
			}
		} else if (macros.startsWith("date:")) {
			result = optObjectParameterDateAsDate(object.getId(), getParamId(macros)).map(a -> TimeUtils.formatDate(a)).orElse(result);
		} else if (macros.startsWith("text:")) {
			result = optObjectParameterTextAsString(object.getId(), getParamId(macros)).orElse(result);
		} else if (macros.startsWith("list:")) {
			result = optObjectParameterListAsString(object.getId(), getParamId(macros)).orElse(result);
		}
		return result;
	}

	/**
	 * Reads the parameter id after the first colon, so "text:12" gives 12. It returns 0 when there
	 * is no colon, the colon comes first or last, or the rest does not parse under
	 * Utils.parseInt's default of 0.
	 */
	private int getParamId(String value) {
		int result = 0;
		int pos = value.indexOf(':');
		if (pos > 0 && pos < value.length() - 1) {
			result = Utils.parseInt(value.substring(pos + 1), 0);
		}
		return result;
	}
}
