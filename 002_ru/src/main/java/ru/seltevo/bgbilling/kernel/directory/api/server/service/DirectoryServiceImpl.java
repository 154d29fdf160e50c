/*
 * Serves the directory web service: it reports directory versions, deletes address entries and
 * other directory rows after checking for references, and reads or changes tariff option groups,
 * contract groups and contract comment patterns through their DAOs. Each operation runs inside
 * tryCall or tryReturn from the base service, and every SQL step gets its connection from
 * getConnection. Address deletion first counts the rows that still point at the entry and refuses
 * with a BGMessageException when any exist. The DAO-backed reads catch any Throwable and pass it
 * on unchanged through sneakyThrow.
 */
package ru.seltevo.bgbilling.kernel.directory.api.server.service;

import jakarta.jws.WebService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractGroup;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractGroupDao;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPrefType;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.ContractCommentPattern;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.TariffOptionGroup;
import ru.seltevo.bgbilling.kernel.directory.api.common.service.DirectoryService;
import ru.seltevo.bgbilling.kernel.directory.api.server.ServerDirectoryFactory;
import ru.seltevo.bgbilling.kernel.directory.api.server.dao.ContractCommentPatternDao;
import ru.seltevo.bgbilling.kernel.directory.api.server.dao.TariffOptionGroupDao;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Id;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityType;
import ru.seltevo.oss.kernel.directories.address.server.bean.ParameterDao;
import seltevo.billing.server.admin.bean.CommentUpdater;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.directory.api.common.service.DirectoryService")
public class DirectoryServiceImpl extends AbstractService implements DirectoryService {

    @Override
    public long getVersion(Class<? extends Id> directoryItemClass, int moduleId) throws BGException {
        // The version comes entirely from ServerDirectoryFactory for the given item class and
        // module.
        return ServerDirectoryFactory.getVersion(directoryItemClass, moduleId);
    }

    @Override
    public void addressHouseDelete(int id) throws BGException {
        tryCall(() -> {
            // A negative id makes the call a silent no-op: nothing is checked or deleted.
            if (id >= 0) {
                try (Connection con = getConnection()) {
                    // Houses are referenced from the address parameter table through its hid
                    // column, so any count above zero means the house is still in use.
                    String query = "SELECT count(*) FROM " + ContractParameterPrefType.TYPE_ADDRESS.getTableName() + " WHERE hid=?";
                    try (PreparedStatement ps = con.prepareStatement(query)) {
                        ps.setInt(1, id);
                        try (ResultSet rs = ps.executeQuery()) {
                            if (rs.next() && rs.getInt(1) > 0) {
                                throw new BGMessageException("Удаление невозможно, такой адрес используется");
                            }
                        }
                    }
                    // This is reached only when the count was zero, so the house is no longer
                    // referenced.
                    query = "DELETE FROM address_house WHERE id=?";
                    try (PreparedStatement ps = con.prepareStatement(query)) {
                        ps.setInt(1, id);
                        ps.executeUpdate();
                    }
                }
            }
        });
    }

    @Override
    public void addressDirectoryDelete(int id, int mode, String flag) throws BGException {
        tryCall(() -> {
            // Modes with no table, meaning neither a fixed mode nor a known AddressEntityType
            // code, return without any error.
            String table = getTable(mode);
            if (Objects.isNull(table)) {
                return;
            }
            // fl means the entry is free to delete. It starts false and is set only in the area,
            // quarter or street branch or the city branch, so in every other mode the deletion is
            // refused below.
            boolean fl = false;
            try(Connection con = getConnection()){
            if (mode == AddressEntityType.AREA.getCode() || mode == AddressEntityType.QUARTER.getCode() || mode == AddressEntityType.STREET.getCode()) {
                String query = "SELECT count(*) FROM address_house WHERE ";
                if (mode == AddressEntityType.AREA.getCode()) {
                    query += "areaid";
                } else if (mode == AddressEntityType.QUARTER.getCode()) {
                    query += "quarterid";
                } else if (mode == AddressEntityType.STREET.getCode()) {
                    query += "street_id";
                }
                // The id is appended straight into the SQL text. For example, street mode with id
                // 12 gives SELECT count(*) FROM address_house WHERE street_id=12.
                query += "=" + id;
                fl = check(con, query);
            } else if (mode == AddressEntityType.CITY.getCode()) {
                // Since fl is still false here, !fl is true, so after the three lines fl is true
                // only if no house uses any area, quarter or street of the city.
                fl = !fl & cityCheck(con, id, "area");
                fl = fl & cityCheck(con, id, "quarter");
                fl = fl & cityCheck(con, id, "street");
            }
            if (!fl) {
                throw new BGMessageException("Удаление не возможно, есть дома использующие этот параметр. Удалите сначала их.");
            } else {
                // Only the flag value "new" also removes the entry's address parameters through
                // ParameterDao, before the row itself is deleted.
                if (Objects.nonNull(flag) && flag.equals("new")) {
                    new ParameterDao(con).deleteAddressParams(table, id);
                }
                String query = "DELETE FROM " + table + " WHERE id=?";
                delete(con, query, id);
                // Deleting a city also removes its areas, streets and quarters. The checks above
                // have already shown that no house uses them.
                if (mode == AddressEntityType.CITY.getCode()) {
                    delete(con, "DELETE FROM address_area WHERE cityid=?", id);
                    delete(con, "DELETE FROM address_street WHERE cityid=?", id);
                    delete(con, "DELETE FROM address_quarter WHERE cityid=?", id);
                }
            }
            }
        });
    }

    private boolean cityCheck(Connection con, int id, String name) throws SQLException {
        // The joined table name and its id column are built from name, so name must be one of
        // area, quarter or street to match the address_* tables and their columns on
        // address_house (areaid, quarterid, street_id).
        String query = "SELECT count(*) FROM address_house AS h LEFT JOIN address_" + name + " AS c ON c.id=h." + ("street".equals(name) ? "street_id" : name + "id") + " WHERE c.cityid=" + id;
        // The result is true when no house uses such an entry of the city. For example, if three
        // houses lie on a street of city 5, the count is 3 and the result is false.
        return check(con, query);
    }

    /**
     * Runs a count query and reports whether the count is zero. The value comes from the last row
     * read, and an empty result gives false.
     */
    private boolean check(Connection con, String query) throws SQLException {
        boolean fl = false;
        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                fl = rs.getInt(1) == 0;
            }
        }
        return fl;
    }

    private void delete(Connection con, String query, int id) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, id);
            ps.executeUpdate();
        }
    }

    /**
     * Maps a delete mode to its table. Modes 1 and 9 share the payment types table, and any other
     * mode is looked up as an address entity type, with null when none matches.
     */
    private String getTable(int mode) {
        switch (mode) {
            case 0:
                return "contract_charge_types";
            case 1:
            case 9:
                return "contract_payment_types";
            case 15:
                return "script";
            case 11:
                return "contract_parameter_type_4_directory";
        }
        return AddressEntityType.getAddressEntityTypeByCode(mode).map(a -> a.getTableName()).orElse(null);
    }

    @Override
    public List<TariffOptionGroup> tariffOptionGroupList() throws BGException {
        return tryReturn(() -> {
            try {
                // The list comes straight from TariffOptionGroupDao on a fresh connection. Any
                // failure is rethrown unchanged.
                return new TariffOptionGroupDao(getConnection()).list();
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        });
    }

    @Override
    public TariffOptionGroup tariffOptionGroupGet(String id) throws BGException {
        return tryReturn(() -> {
            try {
                return new TariffOptionGroupDao(getConnection()).get(id);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        });
    }

    @Override
    public void tariffOptionGroupUpdate(TariffOptionGroup tariffOptionGroup) throws BGException {
        tryCall(() -> new TariffOptionGroupDao(getConnection()).update(tariffOptionGroup));
    }

    @Override
    public void tariffOptionGroupDelete(String id) throws BGException {
        tryCall(() -> new TariffOptionGroupDao(getConnection()).delete(id));
    }

    @Override
    public String contractGroupTable(boolean calcContracts) throws BGException {
        return tryReturn(() -> {
            try {
                final ContractGroupDao contractGroupDao = new ContractGroupDao(getConnection());
                // When calcContracts is false the map is empty, so every group reports 0 contracts
                // and the statistics query is skipped.
                final Map<Integer, Integer> contractsMap = calcContracts ? contractGroupDao.getStatMap() : new HashMap<>();
                final JSONArray array = new JSONArray();
                for (ContractGroup contractGroup : contractGroupDao.getGroupList()) {
                    final JSONObject data = new JSONObject()
                            .put("id", contractGroup.getId())
                            .put("isEnabled", contractGroup.isEnabled())
                            .put("title", contractGroup.getTitle())
                            .put("isEditable", contractGroup.isEditable())
                            .put("comment", contractGroup.getComment())
                            .put("contracts", contractsMap.containsKey(contractGroup.getId()) ? contractsMap.get(contractGroup.getId()) : 0);
                    array.put(data);
                }
                // The groups are returned as one JSON array string rather than as beans.
                return array.toString();
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        });
    }

    @Override
    public List<ContractCommentPattern> contractCommentPatternList() throws BGException {
        return tryReturn(() -> {
            try {
                return new ContractCommentPatternDao(getConnection()).list();
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        });
    }

    @Override
    public void contractCommentPatternUpdate(ContractCommentPattern contractCommentPattern) throws BGException {
        tryCall(() -> {
            // Once a changed pattern is committed, its contracts get their comments rewritten in a thread of their own.
            if (contractCommentPattern.getId() > 0) {
                // The hook is registered only for an existing pattern (id > 0). A newly inserted
                // pattern starts no comment rewrite.
                context.addCommitable(() -> new Thread(new CommentUpdater(contractCommentPattern.getId())).start());
            }
            new ContractCommentPatternDao(getConnection()).update(contractCommentPattern);
        });
    }

    @Override
    public void contractCommentPatternDelete(int contractCommentPatternId) throws BGException {
        tryCall(() -> {
            try (ContractDao contractDao = new ContractDao(getConnection(), 0)) {
                // The pattern is deleted only when no contract refers to it. Otherwise a
                // BGMessageException cancels the deletion.
                if (Utils.isEmptyCollection(contractDao.getContractIdsByPatternId(contractCommentPatternId))) {
                    new ContractCommentPatternDao(getConnection()).delete(contractCommentPatternId);
                } else {
                    throw new BGMessageException("Удаление отменено, шаблон используется в договорах");
                }
            }
        });
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable propagates as is, including
        // checked ones. The declared RuntimeException return is never reached, which lets callers
        // write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
