/*
 * Maps contract parameter definitions between rows of contract_parameters_pref and
 * ContractParameterGroupAttr beans, on top of the generic id-directory DAO. Reading turns the
 * stored pt code into an EntitySpecAttrType code and unpacks four flag bits. Saving packs the bits
 * back and either inserts the row with the next sort value or updates it in place. Group
 * membership is stored in contract_parameter_group as gid/pid pairs: list(int) reads them,
 * updateLink rewrites them and deleteImpl checks them so that a linked parameter cannot be
 * removed.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter;

import seltevo.billing.server.contract.bean.ContractParameterManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Параметры договора (таблица contract_parameters_pref)
 */
public class ContractParameterGroupAttrDao extends AbstractDirectoryIdDao<ContractParameterGroupAttr> {
    public ContractParameterGroupAttrDao(Connection con) {
        super(con, "contract_parameters_pref", 0);
    }

    /**
     * Maps the stored pt code to an EntitySpecAttrType code, so pt 7 becomes the LIST code. Any
     * code outside 1 to 11 yields 0, which list(int) uses to skip the row.
     */
    private static int toEntityType(int pt) {
        switch(pt) {
            case 1: return EntitySpecAttrType.TEXT.getCode();
            case 2: return EntitySpecAttrType.ADDRESS.getCode();
            case 3: return EntitySpecAttrType.EMAIL.getCode();
            case 4: return EntitySpecAttrType.SERVICING_PERSON.getCode();
            case 5: return EntitySpecAttrType.BOOLEAN.getCode();
            case 6: return EntitySpecAttrType.DATE.getCode();
            case 7: return EntitySpecAttrType.LIST.getCode();
            case 8: return EntitySpecAttrType.CONTRACT.getCode();
            case 9: return EntitySpecAttrType.PHONE.getCode();
            case 10: return EntitySpecAttrType.SEPARATOR.getCode();
            case 11: return EntitySpecAttrType.MULTILIST.getCode();
            default: return 0;
        }
    }

    /**
     * Inverse of toEntityType. An id with no matching EntitySpecAttrType makes get() on the empty
     * optional throw.
     */
    private static int toParameterType(int entitySpecAttrTypeId) {
        // The codes match toEntityType case by case, so a type read by getFromRS is saved back as
        // the same pt. An enum value outside these eleven cases gives 0.
        switch(
            EntitySpecAttrType
                .optEntitySpecAttrType(entitySpecAttrTypeId)
                .get()
        ) {
            case TEXT: return 1;
            case ADDRESS: return 2;
            case DATE: return 6;
            case LIST: return 7;
            case EMAIL: return 3;
            case SERVICING_PERSON: return 4;
            case CONTRACT: return 8;
            case BOOLEAN: return 5;
            case PHONE: return 9;
            case SEPARATOR: return 10;
            case MULTILIST: return 11;

            default: return 0;
        }
    }

    @Override
    protected ContractParameterGroupAttr getFromRS(ResultSet rs)
            throws SQLException {
        // The flag bits are 0x1 history, 0x2 customer write, 0x4 customer read and 0x8 always
        // visible. updateImpl writes the same layout, so a stored 5 reads as history plus customer
        // read.
        int flags = rs.getInt("flags");
        return new ContractParameterGroupAttr()
                .setId(rs.getInt("id"))
                .setTitle(rs.getString("title"))
                .setType(toEntityType(rs.getInt("pt")))
                .setOrder(rs.getInt("sort"))
                .setComment("") // В БД поле отсутствует
                .setHistory((flags & 0x1) > 0)
                .setCustomerWrite((flags & 0x2) > 0)
                .setCustomerRead((flags & 0x4) > 0)
                .setAlwaysVisible((flags & 0x8) > 0)
                ;
    }

    @Override
    protected void updateImpl(ContractParameterGroupAttr contractParameterGroupAttr) throws SQLException {
        // Packs the four booleans into the bit layout that getFromRS reads; the largest value, 15,
        // fits in the byte written below.
        int flags = contractParameterGroupAttr.isHistory() ? 0x1 : 0;
        flags |= contractParameterGroupAttr.isCustomerWrite() ? 0x2 : 0;
        flags |= contractParameterGroupAttr.isCustomerRead()  ? 0x4 : 0;
        flags |= contractParameterGroupAttr.isAlwaysVisible() ? 0x8 : 0;

        if (contractParameterGroupAttr.getId() <= 0) {
            // Порядок нового параметра - следующий после максимального значения поля sort
            String query = "SELECT if ( isnull( max(sort) ), 1, max(sort) + 1 ) FROM " + tableName;
            // The computed sort replaces any order the caller set and places the new parameter
            // last. An empty table gives 1, and a highest sort of 7 gives 8.
            try (PreparedStatement ps = con.prepareStatement(query);
                 ResultSet rs = ps.executeQuery())
            {
                if(rs.next()) {
                    contractParameterGroupAttr.setOrder(rs.getInt(1));
                }
            }

            // вставка новой строки
            query = "INSERT INTO " + tableName + " (title, sort, script, pt, flags) VALUES (?, ?, ?, ?, ?)";
            // script is stored empty and pt is the reverse-mapped type. The generated key is
            // copied back into the bean, so the caller sees the new id.
            try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
                ps.setString(1, contractParameterGroupAttr.getTitle());
                ps.setInt(2, contractParameterGroupAttr.getOrder());
                ps.setString(3, "");
                ps.setInt(4, toParameterType(contractParameterGroupAttr.getType()));
                ps.setByte(5, (byte) flags);
                ps.executeUpdate();
                contractParameterGroupAttr.setId(
                    ServerUtils.lastInsertId(ps)
                );
            }
        }

        else {
            // если строка уже существует, то обновляется
            String query = "UPDATE " + tableName + " SET title=?, sort=?, script=?, flags=? WHERE id=?";
            // Only title, sort, script and flags are rewritten here; the pt column keeps its
            // stored value whatever type the bean carries.
            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setString(1, contractParameterGroupAttr.getTitle());
                ps.setInt(2, contractParameterGroupAttr.getOrder());
                ps.setString(3, "");
                ps.setByte(4, (byte) flags);
                ps.setInt(5, contractParameterGroupAttr.getId());
                ps.executeUpdate();
            }
        }

        // Runs after both the insert and the update branch, so every save ends with
        // ContractParameterManager resetting its history map.
        ContractParameterManager.resetParametersHistoryMap();
    }

    @Override
    public ContractParameterGroupAttr getDirectoryItem(String title) throws SQLException {
        return super.get("title=?", title);
    }

    @Override
    public List<ContractParameterGroupAttr> directoryItems() throws SQLException {
        return super.list(null, "sort");
    }

    /**
     * Загрузка списка параметров по идентификаторам
     */
    public List<ContractParameterGroupAttr> list(Set<Integer> parameterIds) throws SQLException {
        // A null or empty set returns an empty, unmodifiable list without querying, since an empty
        // IN clause would not be valid SQL. Otherwise the ids are written into the query text and
        // the rows come back in sort order.
        return parameterIds != null && !parameterIds.isEmpty() ?
            list("id IN ( " + Utils.toString(parameterIds) + " )", "sort")
            :
            Collections.emptyList()
            ;
    }

    /**
     * Список параметров договора по группе.
     *
     * @param paramGroupId - идентификатор группы параметров. Список возвращает только параметры, которые относятся к данной группе; при 0 - все параметры
     * @return список параметров договора
     * @throws SQLException
     */
    public List<ContractParameterGroupAttr> list(int paramGroupId) throws SQLException {
        // Group id 0 selects every parameter, with no WHERE clause and so nothing to bind. Any
        // other id limits the result to the pids linked to that gid in contract_parameter_group.
        boolean allAttr = paramGroupId == 0;

        List<ContractParameterGroupAttr> result = new ArrayList<>();
        String query = " SELECT * FROM " + tableName + " AS pref " +
                (allAttr ? "" : "WHERE id IN (SELECT pid FROM contract_parameter_group WHERE gid=?) ")+
                "ORDER BY sort";

        try (PreparedStatement ps = con.prepareStatement(query)) {
            if (!allAttr) {
                ps.setInt(1, paramGroupId);
            }

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ContractParameterGroupAttr attr = getFromRS(rs);
                    // Rows whose pt has no mapping get type 0 from toEntityType and are left out
                    // of the result.
                    if(attr.getType() > 0) {
                        result.add(attr);
                    }
                }
            }
        }

        return result;
    }

    @Override
    protected int deleteImpl(int id) throws SQLException {
        // The usage check runs first, so a parameter still linked to a group raises
        // BGRuntimeException and its row is not deleted.
        checkUsed(id);
        return super.deleteImpl(id);
    }

    private void checkUsed(int id) throws SQLException {
        boolean found = false;
        // Any link row whose pid equals the id and that joins to an existing parameter row counts
        // as use; LIMIT 1 stops at the first match.
        String query =
                "SELECT pref.* FROM contract_parameter_group as gr LEFT JOIN " + tableName +  " as pref " +
                "ON pref.id=gr.pid WHERE pref.id=? LIMIT 1";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    found = true;
                }
            }
        }
        if (found) {
            throw new BGRuntimeException("Удаление невозможно, параметр используется в группе параметров.");
        }
    }

    /**
     * Привязка к группе(ам) параметра/ов. Обновление линков в таблице 'contract_parameter_group'
     *
     * @param contractParameterGroupId - идентификатор группы
     * @param parameterIds - идентификаторы параметров
     */
    public void updateLink(int contractParameterGroupId, Set<Integer> parameterIds) throws SQLException {
        // Replaces the group's links wholesale. Every existing row for the gid is deleted first,
        // then one row per id is inserted in a single batch, so an empty set leaves the group with
        // no parameters.
        String query = "DELETE FROM contract_parameter_group WHERE gid=?";

        try(PreparedStatement ps = con.prepareStatement(query)){
            ps.setInt(1, contractParameterGroupId);
            ps.executeUpdate();
        }

        query = "INSERT INTO contract_parameter_group (gid, pid) VALUES (?, ?)";

        try(PreparedStatement ps = con.prepareStatement(query)){
            // gid stays bound for the whole batch; only pid changes with each added row.
            ps.setInt(1, contractParameterGroupId);

            for(Integer id : parameterIds){
                ps.setInt(2, id);
                ps.addBatch();
            }

            ps.executeBatch();
        }
    }

    /**
     * Изменение порядка отображения
     *
     * @param list - список параметров, для которых меняется порядок
     * @throws SQLException
     */
    public void updateOrderPosition(List<ContractParameterGroupAttr> list) throws SQLException {
        // Writes each bean's order as its sort value, one UPDATE per element through the same
        // statement. Ids with no row change nothing, and the order of the list itself has no
        // effect.
        String query = "UPDATE " + tableName + " SET sort=? WHERE id=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            for (ContractParameterGroupAttr groupAttr : list) {
                ps.setInt(1, groupAttr.getOrder());
                ps.setInt(2, groupAttr.getId());
                ps.executeUpdate();
            }
        }
    }
}
