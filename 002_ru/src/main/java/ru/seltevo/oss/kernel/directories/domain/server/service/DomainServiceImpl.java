/*
 * Exposes domain save, read, list, tree, move and delete as a web service. Single-item reads and
 * changes go through the context's domain directory, while tree and move go straight to DomainDao.
 * Each change publishes a DomainModifiedEvent, which DomainRuntimeMap handles by reloading its
 * whole tree.
 */
package ru.seltevo.oss.kernel.directories.domain.server.service;

import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;

import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.oss.kernel.directories.domain.common.bean.Domain;
import ru.seltevo.oss.kernel.directories.domain.common.event.DomainModifiedEvent;
import ru.seltevo.oss.kernel.directories.domain.common.service.DomainService;
import ru.seltevo.oss.kernel.directories.domain.server.bean.DomainDao;

@WebService(endpointInterface = "ru.seltevo.oss.kernel.directories.domain.common.service.DomainService")
public class DomainServiceImpl extends AbstractService implements DomainService {
  private DomainDao domainDao;
  private Directory<Domain> domainDir;

  @PostConstruct
  void init() {
      // Runs after construction; if the directory lookup fails, the error is only logged and
      // domainDir stays null.
      domainDao = new DomainDao(getConnection());
      try {
          domainDir = context.getDirectory(Domain.class, 0);
      } catch (BGException ex) {
          BGLogger.error(ex);
      }
  }

  @Override
  public int domainUpdate(Domain domain) throws BGException {
    return tryReturn(() -> {
      try {
        // The event is queued through publishAfterCommit before the save runs; the returned id is
        // the one the directory reports for the saved item.
        context.publishAfterCommit(new DomainModifiedEvent(0, userId, null, domain));
        return domainDir.updateDirectoryItem(domain).getId();
      } catch (Throwable e) {
        // Lets checked exceptions leave the lambda unwrapped.
        throw sneakyThrow(e);
      }
    });
  }

  @Override
  public Domain domainGet(int id) throws BGException {
    return tryReturn(() -> {
      try {
        return domainDir.getDirectoryItem(id);
      } catch (Throwable e) {
        throw sneakyThrow(e);
      }
    });
  }

  @Override
  public List<Domain> domainList() throws BGException {
    return tryReturn(() -> {
      try {
        return domainDir.directoryItems();
      } catch (Throwable e) {
        throw sneakyThrow(e);
      }
    });
  }

  @Override
  public void domainDelete(int id) throws BGException {
    tryCall(() -> {
      domainDir.deleteDirectoryItem(id);
      // Reached only if the delete did not throw; the event carries no domain, since the listener
      // reloads everything regardless.
      context.publishAfterCommit(new DomainModifiedEvent(0, userId, null, null));
    });
  }

  @Override
  public Domain domainTree() throws BGException {
    return tryReturn(() -> {
      try {
        return domainDao.tree();
      } catch (Throwable e) {
        throw sneakyThrow(e);
      }
    });
  }


  @Override
  public void domainMove(int newParentId, Set<Integer> children) throws BGException {
    tryCall(() -> {
      domainDao.move(newParentId, children);
      // Published only if move returned normally, so a rejected move emits no event.
      context.publishAfterCommit(new DomainModifiedEvent(0, userId, null, null));
    });
  }

  // rethrows a checked exception from a lambda unchanged, without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
