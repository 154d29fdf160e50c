/*
 * Stores user right rules in the user_right_rule table, reading them by right group and saving
 * them through the base class's prepared-statement helpers. RightType is stored as its byte code
 * and restored with getRightTypeByCode. A new rule is first checked against an identical stored
 * row and takes that row's id instead of adding a duplicate. Otherwise the six columns are written
 * in a fixed order that must match the field list.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RightType;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserRightRule;

/**
 * поддержка и работа с правило по правам пользователей
 * таблица user_right_rule
 */

public class UserRightRuleDao extends AbstractIdDao<UserRightRule> {

    public UserRightRuleDao(Connection con) {
        super(con, "user_right_rule");
    }

    /**
     * Rules of one right group, ordered by title.
     */
    public List<UserRightRule> getUserRightRules(int rightGroupId) throws SQLException {
        return list("group_id=?", "title", rightGroupId);
    }

    /**
     * type is read as a byte and mapped to RightType by code, the same code updateImpl writes.
     */
    @Override
    protected UserRightRule getFromRS(ResultSet rs) throws SQLException {
        return new UserRightRule()
                .setId(rs.getInt("id"))
                .setRightGroupId(rs.getInt("group_id"))
                .setTitle(rs.getString("title"))
                .setModuleId(rs.getInt("module_id"))
                .setRightType(RightType.getRightTypeByCode(rs.getByte("type")))
                .setActive(rs.getBoolean("active"))
                .setRule(rs.getString("rule"))
        ;
    }

    /**
     * Only delegates to the base update; the writing happens in updateImpl.
     */
    @Override
    public void update(UserRightRule userRightRule) throws SQLException {
        super.update(userRightRule);
    }

    @Override
    protected void updateImpl(UserRightRule userRightRule) throws SQLException {
        Objects.requireNonNull(userRightRule, "userRightRule must be not null");
        // An id below 1 marks a rule not yet stored.
        final boolean insert = userRightRule.getId() < 1;
        if (insert) {
            // A new rule with the same group, module, title, type and rule as a stored row takes
            // that row's id; with several matches, the last one read wins.
            String sql = "SELECT id FROM " + tableName + " WHERE group_id=? AND module_id=? AND title=? AND type=? AND rule=?";
            try (PreparedStatement psSelect = con.prepareStatement(sql)) {
                int index = 1;
                psSelect.setInt(index++, userRightRule.getRightGroupId());
                psSelect.setInt(index++, userRightRule.getModuleId());
                psSelect.setString(index++, userRightRule.getTitle());
                psSelect.setByte(index++, userRightRule.getRightType().getCode());
                psSelect.setString(index++, userRightRule.getRule());
                try (ResultSet rs = psSelect.executeQuery()) {
                    while (rs.next()) {
                        userRightRule.setId(rs.getInt(1));
                    }
                }
            }
            // A match ends the save here, so the stored row, including its active flag, is left as
            // it was.
            if (userRightRule.getId() > 0) {
                return;
            }
        }

        // The active flag is written together with the other fields.
        final List<String> fields = Arrays.asList("group_id", "module_id", "title", "type", "rule", "active");
        try (PreparedStatement ps = prepareStatement(userRightRule, fields)) {
            // Values bind in the order of fields, and index, now 7, is handed on to executeUpdate.
            int index = 1;
            ps.setInt(index++, userRightRule.getRightGroupId());
            ps.setInt(index++, userRightRule.getModuleId());
            ps.setString(index++, userRightRule.getTitle());
            ps.setByte(index++, userRightRule.getRightType().getCode());
            ps.setString(index++, userRightRule.getRule());
            ps.setBoolean(index++, userRightRule.isActive());
            executeUpdate(userRightRule, index, ps);
        }

    }
}
