/*
 * Maps BGGenerator beans to rows of the counter_generator table using the inherited AbstractIdDao
 * operations. The generator type is kept as the enum constant's name. It is written with name() in
 * updateImpl and read back with valueOf in getFromRS, so both sides must agree on the constant
 * names. list narrows rows by that type column.
 */
package ru.seltevo.bgbilling.kernel.generator.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.generator.common.bean.BGGenerator;
import ru.seltevo.bgbilling.kernel.generator.common.bean.enums.BGGeneratorType;

public class BGGeneratorDao
        extends AbstractIdDao<BGGenerator> {

    public BGGeneratorDao(Connection con) {
        super(con, "counter_generator");
    }

    public List<BGGenerator> list(BGGeneratorType generatorType) throws SQLException {
        // The type binds as its name string to the single placeholder, with "title" passed
        // alongside. A null generatorType throws NullPointerException before any query runs.
        return list("generator_type=?", "title", generatorType.name());
    }

    @Override protected BGGenerator getFromRS(ResultSet rs) throws SQLException {
        return new BGGenerator()
                .setId(rs.getInt("id"))
                .setTitle(rs.getString("title"))
                .setPattern(rs.getString("pattern"))
                .setSequenceId(rs.getInt("sequence_id"))
                .setGeneratorType(BGGeneratorType.valueOf(rs.getString("generator_type")));
    }

    @Override protected void updateImpl(BGGenerator generator) throws SQLException {
        // This column order sets the bind positions: title 1, pattern 2, sequence_id 3,
        // generator_type 4. The statement code below must follow the same order.
        List<String> fields = Arrays.asList("title", "pattern", "sequence_id", "generator_type");
        try (PreparedStatement ps = prepareStatement(generator, fields)) {
            int index = 1;

            ps.setString(index++, generator.getTitle());
            ps.setString(index++, generator.getPattern());
            ps.setInt(index++, generator.getSequenceId());
            ps.setString(index++, generator.getGeneratorType().name());

            // index is 5 here, the first parameter position after the four field values.
            executeUpdate(generator, index, ps);
        }
    }
}
