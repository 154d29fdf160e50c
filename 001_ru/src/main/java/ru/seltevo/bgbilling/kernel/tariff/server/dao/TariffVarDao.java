/*
 * Stores tariff variables in tariff_vars and keeps copies of them in the tariff plans of child
 * trees. Saving a new variable inserts it and then, through copyTariffVar, inserts a copy into
 * each plan reached through module_tariff_tree, recursing level by level. Each copy points to its
 * source with up_id and to the root with top_id. Renaming a root renames its copies, and deleting
 * a root removes every row that names it as top.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractDao;
import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarType;
import ru.seltevo.common.Utils;

public class TariffVarDao extends AbstractIdDao<TariffVar> {

    public TariffVarDao(Connection con) {
        super(con, "tariff_vars");
    }

    @Override
    public List<TariffVar> list() throws SQLException {
        return listImpl(new AbstractDao.ListParams().setOrderBy("id"));
    }

    /**
     * Restricts rows to the given tariff ids and, when a type is given, to that type's code;
     * results are ordered by id.
     */
    public List<TariffVar> list(TariffVarType tariffVarType, List<Integer> tariffIds) throws SQLException {
        String where = "tariff_id IN (" + Utils.toString(tariffIds) + ")";
        if(tariffVarType != null) {
            return list(where + " AND `type`=?", "id", tariffVarType.getCode());
        }

        return list(where, "id");
    }

    @Override
    public void update(TariffVar tariffVar) throws SQLException {
        updateTariffVar(tariffVar);
    }

    /**
     * Inserts when the id is zero or less and updates otherwise, deciding this before the save;
     * returns the id read after the save.
     */
    public int updateTariffVar(TariffVar tariffVar) throws SQLException {
        // если указан id - значить это update, нет - insert

        boolean update = (tariffVar.getId() > 0);

        ormUpdateImpl(tariffVar);

        if (update) {
            updateChildTariffVarTitle(tariffVar);
        } else {
            copyTariffVar(tariffVar);
        }

        return tariffVar.getId();
    }

    /**
     * Меняет название переменных наследуемых из верхнего узла.
     */
    private void updateChildTariffVarTitle(TariffVar tariffVar) throws SQLException {
        // Only a root variable (up_id zero) renames its copies, matching rows whose top_id equals
        // its id.
        if(tariffVar.getUpId() == 0) {
            String queryUpdate = "UPDATE tariff_vars SET title=? WHERE top_id=?";
            try(PreparedStatement psUpdate = con.prepareStatement(queryUpdate)) {
                psUpdate.setString(1, tariffVar.getTitle());
                psUpdate.setInt(2, tariffVar.getId());
                psUpdate.executeUpdate();
            }
        }
    }

    private void copyTariffVar(TariffVar tariffVar) throws SQLException {
        List<TariffVar> tariffVars = new ArrayList<>();

        // определяем, переменная модульная или нет
        boolean moduleTariffVar = tariffVar.getModuleId() > 0;

        // Finds plans whose tree is a child of the source plan's tree; a module variable (module
        // id above zero) also filters on that module and skips DISTINCT.
        String querySelect = "SELECT " + (moduleTariffVar ? "tp2.id" : "DISTINCT(tp2.id)") + " AS tariff_plan_id FROM tariff_plan tp LEFT JOIN module_tariff_tree mtt ON tp.tree_id=mtt.parent_tree LEFT JOIN tariff_plan tp2 ON tp2.tree_id=mtt.tree_id WHERE tp.id=?" + (moduleTariffVar ? " AND mtt.mid=?" : "");
        try (PreparedStatement psSelect = con.prepareStatement(querySelect)) {
            psSelect.setInt(1, tariffVar.getTariffPlanId());
            if (moduleTariffVar) {
                psSelect.setInt(2, tariffVar.getModuleId());
            }

            try (ResultSet rs = psSelect.executeQuery()) {
                while (rs.next()) {
                    int tariffPlanId = rs.getInt(1);
                    // The LEFT JOINs can yield a null plan id, which getInt reads as zero; such
                    // rows are skipped.
                    if (tariffPlanId == 0) {
                        continue;
                    }
                    // Each copy gets id zero so it is inserted as a new row, up_id set to the
                    // source id, top_id kept from the source or set to the source id when the
                    // source is a root, and an empty default value.
                    TariffVar copyTariffVar = tariffVar.copyTariffVar().setId(0)
                            .setUpId(tariffVar.getId())
                            .setTopId(tariffVar.getTopId() > 0 ? tariffVar.getTopId() : tariffVar.getId()).setTariffPlanId(tariffPlanId).setDefaultValue("");
                    ormUpdateImpl(copyTariffVar);
                    tariffVars.add(copyTariffVar);
                }
            }
        }

        // Recursion starts only after the result set and statement are closed, pushing each copy
        // into the next level of child trees.
        for (TariffVar childTariffVar : tariffVars) {
            copyTariffVar(childTariffVar);
        }

    }

    @Override
    protected TariffVar getFromRS(ResultSet rs) throws SQLException {
        return ormFromResultSet(rs, TariffVar.class);
    }

    @Override
    protected void updateImpl(TariffVar id) throws SQLException {
        ormUpdateImpl(id);
    }

    @Override
    protected int deleteImpl(int id) throws SQLException {
        // Removes the row with this id when it is a root (top_id zero), together with every row
        // whose top_id is this id; e.g. id 5 removes variable 5 and all its copies.
        return delete("(id=? AND top_id=0) OR top_id=?", id, id);
    }

}
