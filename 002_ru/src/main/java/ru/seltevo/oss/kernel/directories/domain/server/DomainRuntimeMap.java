/*
 * Keeps an in-memory snapshot of the domain tree, indexed by id, and reloads it whenever a
 * DomainModifiedEvent arrives. One shared instance is created lazily by getInstance, registered as
 * an event listener and loaded from the database before it is published to other callers. Each
 * load builds a fresh map of DomainRuntime nodes with their descendant ids and swaps it in whole.
 * It then updates long-lived AtomicReference holders, so callers that keep a reference see the new
 * node.
 */
package ru.seltevo.oss.kernel.directories.domain.server;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.worker.ThreadContext;
import ru.seltevo.oss.kernel.directories.domain.common.bean.Domain;
import ru.seltevo.oss.kernel.directories.domain.common.event.DomainModifiedEvent;
import ru.seltevo.oss.kernel.directories.domain.server.bean.DomainDao;

public class DomainRuntimeMap extends BGLogger implements EventListener<DomainModifiedEvent> {
  /**
   * Holds the one shared instance; every lookup and store uses key 0.
   */
  private static final ConcurrentMap<Integer, DomainRuntimeMap> moduleMap = new ConcurrentHashMap<>();

  /**
   * Replaced as a whole on each reload and never modified afterwards; volatile so other threads
   * see the new map once it is assigned.
   */
  private volatile Map<Integer, DomainRuntime> idMap;

  /**
   * Per-id references that outlive reloads: the same AtomicReference object is kept for an id and
   * only its value changes, so holders of it follow updates.
   */
  private final ConcurrentMap<Integer, AtomicReference<DomainRuntime>> referenceMap = new ConcurrentHashMap<>();

  private DomainRuntimeMap() {
  }


  /**
   * Получить экземпляр для текущего потока.
   *
   * @return
   * @throws Exception
   */
  public static DomainRuntimeMap getInstance() throws Exception {
    // Uses the server context bound to the calling thread, so this overload only works on threads
    // that have one.
    ServerContext context = ThreadContext.get(ServerContext.class);
    return getInstance(context.getConnectionSet());
  }

  /**
   * Получить экземпляр на основе соединения с призвольной базой.
   *
   * @param csdb - соединение с базой
   * @return
   * @throws Exception
   */
  public static DomainRuntimeMap getInstance(ConnectionSet csdb) throws Exception {
    return getInstance0(csdb);
  }

  public static DomainRuntimeMap getInstance(Connection con) throws Exception {
    return getInstance0(con);
  }

  /**
   * Accepts either a ConnectionSet or a Connection, the only two types the public overloads pass.
   * The instance is fully loaded before putIfAbsent; if another thread stored one first, that
   * stored instance is returned instead of the new one.
   */
  private static DomainRuntimeMap getInstance0(Object con) throws Exception {

    DomainRuntimeMap result = moduleMap.get(0);

    if (result == null) {
      DomainRuntimeMap newResult = new DomainRuntimeMap();

      EventProcessor.getInstance().addListener(newResult, DomainModifiedEvent.class, 0, null);
      if (con instanceof ConnectionSet) {
        newResult.load(((ConnectionSet) con).getConnection());
      } else {
        newResult.load((Connection) con);
      }

      result = moduleMap.putIfAbsent(0, newResult);

      if (result == null) {
        result = newResult;
      }
    }

    return result;
  }

  @Override
  public void notify(DomainModifiedEvent event, EventListenerContext ctx) throws Exception {
    // Ignores the event contents and reloads the whole tree from the listener's connection.
    load(ctx.getConnection());
  }

  public DomainRuntime get(int id) {
    // Returns null for an id not in the current snapshot.
    return idMap.get(id);
  }

  /**
   * Получить ссылку для следения за изменениями в конкретном домене.
   *
   * @param id идентификатор
   * @return
   */
  public AtomicReference<DomainRuntime> getRef(int id) {
    // Returns null for an id never loaded or dropped by a later reload.
    return referenceMap.get(id);
  }

  /**
   * Получить {@link Map <{@link Integer}, {@link DomainRuntime}>}.
   *
   * @return
   */
  public Map<Integer, DomainRuntime> getMap() {
    // Returns the snapshot map itself, not a copy; a later reload assigns a new map, so a caller
    // holding this one keeps the earlier state.
    return idMap;
  }

  /**
   * synchronized so two reloads cannot interleave their reference updates. The new map is assigned
   * before the references are updated, and retainAll on the key view then removes references for
   * domains that no longer exist.
   */
  private synchronized void load(Connection con) throws Exception {
    Map<Integer, DomainRuntime> idMap = new HashMap<Integer, DomainRuntime>();

    getLogger().info("Loading domainRuntimeMap");

    Domain root = new DomainDao(con).tree();
    load(idMap, root, null);

    this.idMap = idMap;

    // обновляем ссылки
    for (Map.Entry<Integer, DomainRuntime> e : idMap.entrySet()) {
      referenceMap.compute(e.getKey(), (k, v) -> {
        if (v == null) {
          return new AtomicReference<DomainRuntime>(e.getValue());
        }

        v.set(e.getValue());
        return v;
      });
    }

    referenceMap.keySet().retainAll(idMap.keySet());
  }

  /**
   * Depth-first: children are built before their parent's descendant set is filled, so a node can
   * merge its children's sets. The root passed in is never put in the map. Example: root with
   * children 1 and 2, and 3 under 1, gives descendants {3} for 1, empty sets for 2 and 3, and map
   * keys 1, 2, 3.
   */
  private List<DomainRuntime> load(
      Map<Integer, DomainRuntime> map,
      Domain parent,
      final DomainRuntime parentRuntime) throws BGException {

    List<DomainRuntime> result = new ArrayList<DomainRuntime>();
    if (parent.getChildren() != null) {
      // All children of the same parent share this one id set.
      Set<Integer> siblingIds = Id.newIdSet(parent.getChildren());
      for (Domain domain : parent.getChildren()) {
        DomainRuntime domainRuntime = new DomainRuntime(domain, parentRuntime, siblingIds);
        List<DomainRuntime> childrenOptionRuntime = load(map, domain, domainRuntime);

        for (DomainRuntime childDomainRuntime : childrenOptionRuntime) {
          domainRuntime.descendantIds0.add(childDomainRuntime.domain.getId());
          domainRuntime.descendantIds0.addAll(childDomainRuntime.descendantIds0);
        }

        map.put(domain.getId(), domainRuntime);
        result.add(domainRuntime);
      }
    }

    return result;
  }

  /**
   * Получить список дочерних доменов, включая само domainId
   *
   * @param domainIds        Ид домена ("0" - все домены)
   * @return всех дочерних доменов вместе с domainId
   */
  public Set<Integer> getAllDescendantDomainIds(Set<Integer> domainIds) {
    if (domainIds == null || domainIds.size() == 0) {
      return Collections.emptySet();
    }
    Set<Integer> result = new HashSet<>();

    // 0 selects every domain in the snapshot; any other ids in the set then make no difference.
    if (domainIds.contains(0)) { // включены все домены
      for (DomainRuntime domainRuntime : getMap().values()) {
        if (domainRuntime == null) {
          continue;
        }
        result.add(domainRuntime.getDomain().getId());
        result.addAll(domainRuntime.getDescendantIds());
      }
    } else {
      // Ids with no snapshot entry are still returned, only without descendants; with the tree
      // above, {1, 5} gives {1, 3, 5}.
      for (Integer domain : domainIds) {
        if (domain == 0) {
          continue;
        }
        result.add(domain);
        DomainRuntime domainRuntime = get(domain);
        if (domainRuntime != null) {
          result.addAll(domainRuntime.getDescendantIds());
        }
      }
    }
    return result;
  }
}
