/*
 * Web service that manages the links between event types and script classes, lists event types and
 * scripts, and deletes script functions. Reads go through DAOs built on the service connection.
 * Link updates and deletions are published to EventProcessor after the DAO call returns. Before
 * event types are returned, each title gets the name of its plugin or module as a prefix. Deleting
 * a function first removes its FUNCTION-type backups, then the function, and commits before the
 * change event is published.
 */
package ru.seltevo.bgbilling.kernel.script.server.service;

import jakarta.jws.WebService;

import java.sql.Connection;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.bgbilling.kernel.script.common.ScriptFunctionModifiedEvent;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventScriptLink;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventType;
import ru.seltevo.bgbilling.kernel.script.common.enums.ScriptType;
import ru.seltevo.bgbilling.kernel.script.common.service.EventScriptService;
import ru.seltevo.bgbilling.kernel.script.server.dao.EventScriptLinkDao;
import ru.seltevo.bgbilling.kernel.script.server.dao.EventTypeDao;
import ru.seltevo.bgbilling.kernel.script.server.dao.FunctionDao;
import ru.seltevo.bgbilling.kernel.script.server.dao.ScriptBackupDao;
import ru.seltevo.bgbilling.kernel.script.server.dao.ScriptDao;
import ru.seltevo.bgbilling.kernel.script.server.dev.EventScript;
import ru.seltevo.bgbilling.kernel.script.server.dev.EventScriptBase;
import ru.seltevo.bgbilling.kernel.script.server.event.EventScriptLinkDeletedEvent;
import ru.seltevo.bgbilling.kernel.script.server.event.EventScriptLinkModifiedEvent;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.script.common.service.EventScriptService")
public class EventScriptServiceImpl extends AbstractService implements EventScriptService {

    /**
     * Event types are fetched by mode and, when onlyNew is set, narrowed by filterNewEvents.
     * fillTitles then rewrites the titles in place on the same objects that are returned.
     */
    @Override
    public List<EventType> getEventTypeList(int mode, boolean onlyNew) throws BGException {
        EventTypeDao eventTypeManager = new EventTypeDao(getConnection());
        List<EventType> result = eventTypeManager.getEventTypeList(mode);
        if( onlyNew) {
            result = eventTypeManager.filterNewEvents(result);
        }
        fillTitles(result);
        return result;
    }

    @Override
    public List<IdTitle> getScriptList() throws BGException {
        return tryReturn( () -> new ScriptDao( getConnection()).getScriptList().stream()
                .map( f -> new IdTitle( f.getId(), f.getTitle()))
                .toList());
    }

    @Override
    public List<EventScriptLink> getEventLinksByScript(int scriptId) throws BGException {
        // The value -1 is accepted along with all non-negative ids; for example -2 is rejected
        // with BGIllegalArgumentException before any DAO is created.
        if( scriptId < -1) {
            throw new BGIllegalArgumentException();
        }
        return tryReturn(() -> new EventScriptLinkDao( getConnection()).getScriptLinkListByScript(scriptId));
    }

    @Override
    public void updateEventScriptLink(EventScriptLink bean) throws BGException {
        // A class name equal to the NO_SELECT placeholder counts as missing. All three checks run
        // before any database access, so invalid input writes nothing and publishes nothing.
        if (Utils.isBlankString(bean.getClassName()) || NO_SELECT.equals(bean.getClassName())) {
            throw new BGMessageException("Не указано имя класса.");
        }
        if (Utils.isBlankString(bean.getEventKey())) {
            throw new BGMessageException("Не указано событие.");
        }
        if (Utils.isBlankString(bean.getTitle())) {
            throw new BGMessageException("Не указано имя скрипта.");
        }
        // The modified event is published only if update returns normally; if the DAO throws,
        // listeners are not notified.
        tryCall(() -> {
            new EventScriptLinkDao( getConnection()).update(bean);
            EventProcessor.getInstance().publish(new EventScriptLinkModifiedEvent(bean));
        });
    }

    @Override
    public EventScriptLink getEventScriptLink(int eventId) throws BGException {
        return tryReturn(() -> new EventScriptLinkDao( getConnection()).get(eventId));
    }

    @Override
    public void deleteEventScriptLink(int eventId) throws BGException {
        tryCall(() -> {
            new EventScriptLinkDao( getConnection()).delete(eventId);
            // The deleted event carries only the id, because the link row no longer exists at this
            // point.
            EventProcessor.getInstance().publish(new EventScriptLinkDeletedEvent(eventId));
        });
    }

    /**
     * A moduleId of "0" leaves the title unchanged. "p" followed by a number is treated as a
     * plugin UID, and any other value is parsed as a module id. For example, with moduleId "p12",
     * a plugin named X and title "Start", the result is "Плагин X => Start". If the plugin or
     * module is not found, the title stays as it is. moduleId must not be null, because equals is
     * called on it.
     */
    private void fillTitles(List<EventType> types) {
        for (EventType eventType : types) {
            String title = eventType.getTitle();
            String moduleId = eventType.getModuleId();
            if (!moduleId.equals("0")) {
                if (moduleId.startsWith("p")) {
                    // substring(1) drops the leading "p", so "p12" yields 12.
                    int pluginUid = Utils.parseInt(moduleId.substring(1));
                    BGPluginServer plugin = BGPluginManagerServer.getManager().getPluginByUID(pluginUid);
                    if (plugin != null) {
                        title = "Плагин " + plugin.getName() + " => " + title;
                    }
                } else {
                    BGModule module = ModuleCache.getInstance().getModule(Utils.parseInt(moduleId));
                    if (module != null) {
                        title = "Модуль " + module.getTitle() + " => " + title;
                    }
                }
            }
            eventType.setTitle(title);
        }
    }

    @Override
    public List<EventType> getEventTypesByEventId(String eventId) throws BGException {
        return new EventTypeDao(getConnection()).getEventTypesByEventId(eventId);
    }

    @Override
    public List<EventScriptLink> getEventLinks() throws BGException {
        return tryReturn(() -> new EventScriptLinkDao( getConnection()).getScriptLinkList());
    }

    @Override
    public String getInterfaceName() {
        return EventScript.class.getName();
    }

    @Override
    public String getSuperclassName() {
        return EventScriptBase.class.getName();
    }

    @Override
    public void deleteFunction(int id) throws BGException {
        tryCall(() -> {
           // A dedicated connection is used here and closed when the block ends. Backup deletion
           // and function deletion share one commit. The event is published only after the commit,
           // so a failure in either delete skips both the commit and the notification.
           try(Connection con = getConnection()) {
               // Backups are matched by the function id with type FUNCTION, so backups of other
               // script types that share the same id are kept.
               new ScriptBackupDao(con).deleteBackups(id, ScriptType.FUNCTION);
               new FunctionDao(con).delete(id);
               con.commit();
               EventProcessor.getInstance().publish(new ScriptFunctionModifiedEvent(id));
           }
        });
    }
}
