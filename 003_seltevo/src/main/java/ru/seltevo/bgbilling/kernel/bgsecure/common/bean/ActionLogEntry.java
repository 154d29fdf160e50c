/*
 * Mutable bean for one logged action, holding a timestamp, user id, action, query text, and module
 * id and title, with the id inherited from Id. Its setters return this for chaining. setId is
 * overridden only to keep the ActionLogEntry return type. It carries no XML annotations, so its
 * serialized form follows the defaults of whatever binding handles it.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import java.util.Date;

import ru.seltevo.common.model.Id;

/**
 * Запись протокола действий
 */
public class ActionLogEntry extends Id {
    /**
     * A mutable java.util.Date. The getter hands back this same instance, so a caller that changes
     * it also changes the entry.
     */
    private Date datetime;
    private int userId;
    private String action;
    private String query;
    /**
     * moduleId and moduleTitle are set independently; nothing here checks that the title matches
     * the id.
     */
    private int moduleId;
    private String moduleTitle;

    public String getAction() {
        return action;
    }

    public Date getDatetime() {
        return datetime;
    }

    public int getModuleId() {
        return moduleId;
    }

    public String getModuleTitle() {
        return moduleTitle;
    }

    public String getQuery() {
        return query;
    }

    public int getUserId() {
        return userId;
    }

    public ActionLogEntry setAction(String action) {
        this.action = action;
        return this;
    }

    public ActionLogEntry setDatetime(Date datetime) {
        this.datetime = datetime;
        return this;
    }

    @Override
    public ActionLogEntry setId(int id) {
        super.setId(id);
        return this;
    }

    public ActionLogEntry setModuleId(int moduleId) {
        this.moduleId = moduleId;
        return this;
    }

    public ActionLogEntry setModuleTitle(String moduleTitle) {
        this.moduleTitle = moduleTitle;
        return this;
    }

    public ActionLogEntry setQuery(String query) {
        this.query = query;
        return this;
    }

    public ActionLogEntry setUserId(int userId) {
        this.userId = userId;
        return this;
    }

}
