/*
 * Two-valued on/off status with an int code used in JSON and a Russian title returned by toString.
 */
package ru.seltevo.bgbilling.kernel.task.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.stream.Stream;

public enum TaskStatus
{
    DISABLE(0, "выключена"),
    ENABLE(1, "включена");

    private int status;

    private String statusTitle;

    private TaskStatus(int status, String title)
    {
        this.status = status;
        this.statusTitle = title;
    }

    @XmlAttribute
    public int getStatus()
    {
        return status;
    }

    @XmlAttribute
    public String getStatusTitle()
    {
        return statusTitle;
    }

    @Override
    public String toString()
    {
        return statusTitle;
    }

    /**
     * Searches the constants for a matching code. Any other code, such as 7, falls back to DISABLE
     * instead of failing.
     */
    public static TaskStatus getTaskStatus(int status)
    {
        return Stream.of(TaskStatus.values()).filter(a -> a.getStatus() == status).findFirst().orElse(TaskStatus.DISABLE);
    }
}
