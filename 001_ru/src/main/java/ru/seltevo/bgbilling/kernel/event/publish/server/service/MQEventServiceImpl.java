/*
 * Exposes MQEvent search, fetch, update and delete as the MQEventService web-service endpoint.
 * Each operation builds a fresh MQEventDao on the inherited getConnection(), so no DAO state
 * carries over between calls. Each one runs its DAO work inside the inherited tryReturn, which
 * gives back the lambda's value, and the method's signature declares BGException.
 */
package ru.seltevo.bgbilling.kernel.event.publish.server.service;

import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQEvent;
import ru.seltevo.bgbilling.kernel.event.publish.common.service.MQEventService;
import ru.seltevo.bgbilling.kernel.event.publish.server.bean.MQEventDao;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService(
    endpointInterface = "ru.seltevo.bgbilling.kernel.event.publish.common.service.MQEventService")
public class MQEventServiceImpl
        extends AbstractService
        implements MQEventService {

    @Override
    public SearchResult<MQEvent> searchMQEventList(Page page) throws BGException {
        return tryReturn(() -> new MQEventDao(getConnection()).searchMQEventList(page));
    }

    @Override
    public MQEvent getMQEvent(int mqEventId) throws BGException {
        return tryReturn(() -> new MQEventDao(getConnection()).get(mqEventId));
    }

    @Override
    public MQEvent updateMQEvent(MQEvent mqEvent) throws BGException {
        return tryReturn(() -> {
            new MQEventDao(getConnection()).update(mqEvent);
            // The caller gets back the same instance it passed in, after update has run on it.
            return mqEvent;
        });
    }

    @Override
    public boolean deleteMQEvent(int mqEventId) throws BGException {
        // The affected-row count becomes a boolean. For example, deleting an id with no row gives
        // 0 and returns false, and one deleted row returns true.
        return tryReturn(() -> new MQEventDao(getConnection()).delete(mqEventId) > 0);
    }
}
