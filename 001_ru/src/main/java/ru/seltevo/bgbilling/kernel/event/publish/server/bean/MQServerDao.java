/*
 * Maps MQServer beans to rows of the publish_event_server table. Reads and writes go through the
 * inherited AbstractIdDao machinery. This class supplies only the row-to-bean conversion, the
 * column list and bind order for updates, and a search that wraps a listing in a SearchResult.
 */
package ru.seltevo.bgbilling.kernel.event.publish.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQServer;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

public class MQServerDao extends AbstractIdDao<MQServer> {

    public MQServerDao(Connection con) {
        super(con, "publish_event_server");
    }

    public SearchResult<MQServer> searchMQServerList(Page page) throws SQLException {
        SearchResult<MQServer> searchResult = new SearchResult<>(page);

        // The empty first argument and "title" go to the inherited list. The page itself only
        // reaches the SearchResult constructor.
        searchResult.setList(list("", "title"));

        return searchResult;
    }

    @Override
    protected MQServer getFromRS(ResultSet rs) throws SQLException {
        MQServer mqServer = new MQServer();

        mqServer.setId(rs.getInt("id"));
        mqServer.setTitle(rs.getString("title"));
        String data = rs.getString("data");
        // A null or blank data column is replaced by "{}", so MQServer always receives an
        // empty-object JSON string rather than null or "".
        if (data == null || data.isEmpty()) {
            data = "{}";
        }
        mqServer.setData(data);

        return mqServer;
    }

    @Override protected void updateImpl(MQServer mqServer) throws SQLException {
        // This order must match the setString calls below: title binds to parameter 1 and data to
        // 2. executeUpdate then gets index 3 as the next free slot.
        List<String> fields = Arrays.asList("title", "data");
        try (PreparedStatement ps = prepareStatement(mqServer, fields)) {
            int index = 1;
            ps.setString(index++, mqServer.getTitle());
            // The stored data is re-serialized from the bean via toJson, not copied from the raw
            // data string.
            ps.setString(index++, mqServer.toJson().toString());
            executeUpdate(mqServer, index, ps);
        }
    }
}
