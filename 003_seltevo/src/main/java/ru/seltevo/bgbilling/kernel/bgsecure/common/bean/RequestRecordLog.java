/*
 * Describes a recording session for a user, with start and end times and the set of actions
 * captured. allActionsCount is kept in step with the set whenever the set changes through
 * addRecordAction or setActions. setAllActionsCount can override it afterwards without touching
 * the set.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

public class RequestRecordLog extends IdTitle {
    private int userId;
    private Date startRecordingTime;
    private Date endRecordingTime;
    private Set<RecordAction> actions;
    private int allActionsCount;

    /**
     * Creates the HashSet on first use, so getActions returns null until an action is added or
     * setActions is called.
     */
    public void addRecordAction(RecordAction recordAction) {
        if (actions == null)
            actions = new HashSet<>();
        actions.add(recordAction);
        // The count is taken from the set size, so duplicates are not counted twice. Adding an
        // action equal to one already present leaves the count at 1, not 2.
        allActionsCount = actions.size();
    }

    public Set<RecordAction> getActions() {
        return actions;
    }

    public int getAllActionsCount() {
        return allActionsCount;
    }

    public Date getEndRecordingTime() {
        return endRecordingTime;
    }

    public Date getStartRecordingTime() {
        return startRecordingTime;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * The set is stored as given, so a later addRecordAction adds into the caller's set. A null or
     * empty set makes the count 0.
     */
    public RequestRecordLog setActions(Set<RecordAction> actions) {
        this.actions = actions;
        allActionsCount = Utils.isEmptyCollection(actions) ? 0 : actions.size();
        return this;
    }

    /**
     * Sets the count directly with no check against the set. After setAllActionsCount(5) on a set
     * of 2, getAllActionsCount returns 5 until the next add or setActions.
     */
    public RequestRecordLog setAllActionsCount(int allActionsCount) {
        this.allActionsCount = allActionsCount;
        return this;
    }

    public RequestRecordLog setEndRecordingTime(Date endRecordingTime) {
        this.endRecordingTime = endRecordingTime;
        return this;
    }

    @Override
    public RequestRecordLog setId(int id) {
        super.setId(id);
        return this;
    }

    public RequestRecordLog setStartRecordingTime(Date startRecordingTime) {
        this.startRecordingTime = startRecordingTime;
        return this;
    }

    @Override
    public RequestRecordLog setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    public RequestRecordLog setUserId(int userId) {
        this.userId = userId;
        return this;
    }

}
