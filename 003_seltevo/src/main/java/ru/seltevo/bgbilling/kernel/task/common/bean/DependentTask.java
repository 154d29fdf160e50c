/*
 * Describes a task that runs as a dependent of another: the class to run, whether it comes from a
 * plugin, the owning module, a parameter string, a priority, an on/off status and a comment.
 * Besides JAXB-annotated getters and chained setters, it converts to and from org.json objects
 * under the key constants declared at the top. fromJSONArray and toJSONArray apply the same
 * conversion to whole lists, so the keys must stay in step between toJson and fromJson.
 */
package ru.seltevo.bgbilling.kernel.task.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.common.Utils;

public class DependentTask
        implements Serializable
{
    private static final long serialVersionUID = -6267878664713910978L;
    /**
     * JSON key names shared by toJson and fromJson; renaming one changes the stored format on both
     * sides.
     */
    public final static String CLASS_NAME = "className";
    public final static String IS_PLUGIN = "isPlugin";
    public final static String MODULE_ID = "moduleId";
    public final static String MODULE_NAME = "moduleName";
    public final static String PARAMS = "params";
    public final static String PRIORITY = "priority";
    public final static String STATUS = "status";
    public final static String COMMENT = "comment";

    private String title;

    private String className;

    private String comment;

    private boolean isPlugin;

    /**
     * A bean built with the constructor starts with module id -2 and priority 0, while fromJson
     * falls back to -1 and 2 when those keys are absent.
     */
    private int moduleId = -2;
    private String moduleName;
    private int priority = 0;
    private String params;

    /*
     * Зависимые задачи имеют статусы только ВКЛЮЧЕНА или ВЫКЛЮЧЕНА.
     */
    private TaskStatus taskStatus = TaskStatus.ENABLE;

    @XmlAttribute
    public String getClassName()
    {
        return className;
    }

    @XmlAttribute
    public String getComment()
    {
        return comment;
    }

    @XmlAttribute
    public int getModuleId()
    {
        return moduleId;
    }

    @XmlAttribute
    public String getModuleName()
    {
        return moduleName;
    }

    @XmlElement
    public String getParams()
    {
        return params;
    }

    @XmlAttribute
    public int getPriority()
    {
        return priority;
    }

    @XmlAttribute
    public TaskStatus getTaskStatus()
    {
        return taskStatus;
    }

    @XmlAttribute
    public String getTitle()
    {
        return title;
    }

    @XmlAttribute
    public boolean isPlugin()
    {
        return isPlugin;
    }

    public DependentTask setClassName(String className)
    {
        this.className = className;
        return this;
    }

    public DependentTask setComment(String comment)
    {
        this.comment = comment;
        return this;
    }

    public DependentTask setModuleId(int moduleId)
    {
        this.moduleId = moduleId;
        return this;
    }

    public DependentTask setModuleName(String moduleName)
    {
        this.moduleName = moduleName;
        return this;
    }

    public DependentTask setParams(String params)
    {
        this.params = params;
        return this;
    }

    public DependentTask setPlugin(boolean isPlugin)
    {
        this.isPlugin = isPlugin;
        return this;
    }

    public DependentTask setPriority(int priority)
    {
        this.priority = priority;
        return this;
    }

    public DependentTask setTaskStatus(TaskStatus taskStatus)
    {
        this.taskStatus = taskStatus;
        return this;
    }

    public DependentTask setTitle(String title)
    {
        this.title = title;
        return this;
    }

    /**
     * Builds a new bean from the current field values. The status goes through
     * TaskStatus.getTaskStatus with its own code, which yields the same enum constant.
     */
    public DependentTask copy()
    {
        return new DependentTask().setClassName(className).setPlugin(isPlugin).setModuleId(moduleId)
                .setModuleName(moduleName).setParams(params).setPriority(priority)
                .setTaskStatus(TaskStatus.getTaskStatus(taskStatus.getStatus())).setComment(comment);
    }

    /**
     * Writes eight keys. The status is stored as its int code (0 or 1) rather than the enum name,
     * and title is not among the keys.
     */
    public JSONObject toJson()
    {
        return new JSONObject()
                .put(CLASS_NAME, getClassName())
                .put(IS_PLUGIN, isPlugin())
                .put(MODULE_ID, getModuleId())
                .put(MODULE_NAME, getModuleName())
                .put(PARAMS, getParams())
                .put(PRIORITY, getPriority())
                .put(STATUS, getTaskStatus().getStatus())
                .put(COMMENT, getComment());
    }

    /**
     * Reads each key with an opt call, so absent keys take defaults: empty strings, false, module
     * -1 and priority 2. Only a status of exactly 1 gives ENABLE; 0, a missing key or any other
     * number such as 2 gives DISABLE.
     */
    public static DependentTask fromJson(JSONObject json)
    {
        return new DependentTask()
                .setClassName(json.optString(CLASS_NAME, ""))
                .setPlugin(json.optBoolean(IS_PLUGIN, false))
                .setModuleId(json.optInt(MODULE_ID, -1))
                .setModuleName(json.optString(MODULE_NAME, ""))
                .setParams(json.optString(PARAMS, ""))
                .setPriority(json.optInt(PRIORITY, 2))
                .setTaskStatus(json.optInt(STATUS, 0) == 1 ? TaskStatus.ENABLE : TaskStatus.DISABLE)
                .setComment(json.optString(COMMENT, ""));
    }

    /**
     * A null array yields an empty list instead of null. Otherwise each index is read in turn, so
     * the list keeps the array's order.
     */
    public static List<DependentTask> fromJSONArray(JSONArray array)
    {
        List<DependentTask> result = new LinkedList<>();

        if (array != null)
        {
            for (int i = 0; i < array.length(); i++)
            {
                result.add(fromJson(array.optJSONObject(i)));
            }
        }

        return result;
    }

    /**
     * An empty list, as judged by Utils.isEmptyCollection, gives an empty JSONArray. Otherwise
     * each task's toJson result is appended in list order.
     */
    public static JSONArray toJSONArray(List<DependentTask> taskList)
    {
        JSONArray array = new JSONArray();

        if (Utils.isEmptyCollection(taskList))
        {
            return array;
        }

        taskList.forEach(t -> array.put(t.toJson()));

        return array;
    }
}
