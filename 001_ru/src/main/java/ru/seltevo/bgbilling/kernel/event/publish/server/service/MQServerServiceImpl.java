/*
 * Exposes MQServer search, fetch, update and delete as the MQServerService web-service endpoint.
 * Every operation reaches MQServerDao through getMQServerDao and runs inside the inherited
 * tryReturn, which supplies its return value. The returned server bean for update is the caller's
 * own object.
 */
package ru.seltevo.bgbilling.kernel.event.publish.server.service;

import jakarta.jws.WebService;

import java.util.Optional;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQServer;
import ru.seltevo.bgbilling.kernel.event.publish.common.service.MQServerService;
import ru.seltevo.bgbilling.kernel.event.publish.server.bean.MQServerDao;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService(
    endpointInterface = "ru.seltevo.bgbilling.kernel.event.publish.common.service.MQServerService")
public class MQServerServiceImpl
    extends AbstractService
    implements MQServerService {

    /**
     * Holds the DAO from the most recent getMQServerDao call; it is null until the first call.
     */
    private MQServerDao mqServerDao;

    @Override
    public SearchResult<MQServer> searchMQServerList(Page page) throws BGException {
        return tryReturn(() -> getMQServerDao().searchMQServerList(page));
    }

    @Override
    public MQServer getMQServer(int mqServerId) throws BGException {
        return tryReturn(() -> getMQServerDao().get(mqServerId));
    }

    @Override
    public MQServer updateMQServer(MQServer mqServer) throws BGException {
        return tryReturn(() -> {
            getMQServerDao().update(mqServer);
            return mqServer;
        });
    }

    @Override
    public boolean deleteMQServer(int mqServerId) throws BGException {
        // This returns true only when at least one row was deleted.
        return tryReturn(() -> getMQServerDao().delete(mqServerId) > 0);
    }

    private MQServerDao getMQServerDao() {
        // Optional.orElse evaluates its argument before it is called. So the assignment runs on
        // every call: each call builds a new MQServerDao on getConnection() and stores it in the
        // field, even when the field was already set.
        return Optional.ofNullable(mqServerDao).orElse(mqServerDao = new MQServerDao(getConnection()));
    }
}
