/*
 * DAO for rows of the publish_event table, each holding a server id, an event class name, a time
 * and a data string. getFromRS maps a row to MQEvent by column name. updateImpl binds the four
 * data columns in the order it names them. searchMQEventList wraps the listed rows in a
 * SearchResult for the requested page.
 */
package ru.seltevo.bgbilling.kernel.event.publish.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQEvent;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Записи отправки событий в очередь (таблица publish_event).
 */
public class MQEventDao extends AbstractIdDao<MQEvent> {

    public MQEventDao(Connection con) {
        super(con, "publish_event");
    }

    public SearchResult<MQEvent> searchMQEventList(Page page) throws SQLException {
        SearchResult<MQEvent> searchResult = new SearchResult<>(page);
        // Uses an empty filter and sorts by event_class; the page object is only handed to
        // SearchResult here.
        searchResult.setList(list("", "event_class"));
        return searchResult;
    }

    @Override
    protected MQEvent getFromRS(ResultSet rs) throws SQLException {
        return new MQEvent()
            .setId(rs.getInt("id"))
            .setServerId(rs.getInt("server_id"))
            .setEventClass(rs.getString("event_class"))
            .setTime(rs.getTimestamp("time"))
            .setData(rs.getString("data"));
    }

    @Override
    protected void updateImpl(MQEvent mqEvent) throws SQLException {
        // The setter order below must match this column list: server_id, event_class, time, data.
        try (PreparedStatement ps = prepareStatement(mqEvent, Arrays.asList("server_id", "event_class", "time", "data"))) {
            int index = 1;
            ps.setInt(index++, mqEvent.getServerId());
            ps.setString(index++, mqEvent.getEventClass());
            // TimeUtils converts the event's Date to a JDBC Timestamp.
            ps.setTimestamp(index++, TimeUtils.convertDateToTimestamp(mqEvent.getTime()));
            ps.setString(index++, mqEvent.getData());
            // After four parameters, index is 5; executeUpdate receives it as the next free
            // parameter position.
            executeUpdate(mqEvent, index, ps);
        }
    }
}
