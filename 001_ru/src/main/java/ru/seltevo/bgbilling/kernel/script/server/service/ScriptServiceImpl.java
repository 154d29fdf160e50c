/*
 * Web service for script libraries and their backups, delegating to a ScriptLibraryDao and a
 * ScriptBackupDao created on the service connection. Saving a library first checks that name and
 * title are present, then writes it, schedules ScriptFunctionModifiedEvent(0) to be published
 * after commit, and returns the revision the bean holds afterwards. Saving a backup sets its id to
 * -1 and stamps it with the calling user's id before the DAO write.
 */
package ru.seltevo.bgbilling.kernel.script.server.service;

import jakarta.jws.WebService;

import java.util.List;
import java.util.Optional;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.script.common.ScriptFunctionModifiedEvent;
import ru.seltevo.bgbilling.kernel.script.common.bean.Revision;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptBackup;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptLibrary;
import ru.seltevo.bgbilling.kernel.script.common.enums.ScriptType;
import ru.seltevo.bgbilling.kernel.script.common.service.ScriptService;
import ru.seltevo.bgbilling.kernel.script.server.dao.ScriptBackupDao;
import ru.seltevo.bgbilling.kernel.script.server.dao.ScriptLibraryDao;
import ru.seltevo.common.Utils;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.script.common.service.ScriptService")
public class ScriptServiceImpl extends AbstractService implements ScriptService {
    private ScriptBackupDao scriptBackupManager;
    private ScriptLibraryDao scriptLibraryManager;

    @Override
    public List<ScriptLibrary> list() throws BGException {
        return tryReturn(() -> getScriptLibraryManager().list());
    }

    @Override
    public List<ScriptLibrary> pureList() throws BGException {
        return tryReturn(() -> getScriptLibraryManager().pureList());
    }

    @Override
    public ScriptLibrary getLibrary(int scriptId) throws BGException {
        return tryReturn(() -> getScriptLibraryManager().get(scriptId));
    }

    @Override
    public Revision getRevision(int scriptId) throws BGException {
        return tryReturn(() -> getScriptLibraryManager().getRevisionProperties(scriptId));
    }

    @Override
    public void deleteLibrary(int scriptId) throws BGException {
        tryCall(() ->  getScriptLibraryManager().deleteFull(scriptId));
    }

    @Override
    public int test(int i)
    {
        return i + 1;
    }

    @Override
    public Revision update(ScriptLibrary lib) throws BGException {
        return tryReturn(() -> {
            // Both checks run before the DAO is touched, so a blank name or title leaves the
            // database unchanged.
            if (Utils.isBlankString(lib.getName())) {
                throw new BGMessageException("Поле 'Имя' не может быть пустым.");
            }
            if (Utils.isBlankString(lib.getTitle())) {
                throw new BGMessageException("Поле 'Описание' не может быть пустым.");
            }
            getScriptLibraryManager().update(lib);
            // Through publishAfterCommit, listeners hear of the change only once the surrounding
            // transaction commits. The event is built with id 0.
            context.publishAfterCommit(new ScriptFunctionModifiedEvent(0));
            return lib.getRevision();
        });
    }

    @Override
    public void backup(ScriptBackup backup) throws BGException {
        tryCall(() -> {
            // The id the caller sent is overwritten with -1, and the owner is taken from the
            // service's userId rather than from the bean.
            backup.setId(-1);
            backup.setUserId(userId);
            // If a backup with the same name already exists, the integrity-constraint error
            // arrives here as the duplicate-backup message raised by ScriptBackupDao.
            getScriptBackupManager().update(backup);
        });
    }

    @Override
    public List<ScriptBackup> listBackup(int scriptId, ScriptType type) throws BGException {
        return tryReturn(() -> getScriptBackupManager().list(scriptId, type));
    }

    @Override
    public void deleteBackup(int backupId) throws BGException {
        // The backup is deleted by id alone; its script id and type are not checked.
        tryCall(() -> getScriptBackupManager().delete(backupId));
    }

    @Override
    public ScriptBackup getBackup(int backupId) throws BGException {
        return tryReturn(() -> getScriptBackupManager().get(backupId));
    }

    private ScriptLibraryDao getScriptLibraryManager() {
        // As in the other services, orElse gets its argument already evaluated, so a new
        // ScriptLibraryDao is created and stored on every call.
        return Optional.ofNullable(scriptLibraryManager)
                .orElse(scriptLibraryManager = new ScriptLibraryDao(getConnection()));
    }

    private ScriptBackupDao getScriptBackupManager() {
        // The same eager orElse pattern applies here, so each call replaces scriptBackupManager
        // with a new ScriptBackupDao.
        return Optional.ofNullable(scriptBackupManager)
                .orElse(scriptBackupManager = new ScriptBackupDao(getConnection()));
    }
}
