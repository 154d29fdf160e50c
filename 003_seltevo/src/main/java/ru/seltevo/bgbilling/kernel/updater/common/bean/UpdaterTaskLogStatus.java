package ru.seltevo.bgbilling.kernel.updater.common.bean;

/**
 * Состояние выполнения задачи апдейтера; в базе хранится имя константы.
 */
public enum UpdaterTaskLogStatus
{
    /**
     * The constant name is what gets stored, so renaming it makes existing rows unreadable.
     */
    NORUN
}
