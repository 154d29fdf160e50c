package ru.seltevo.bgbilling.kernel.admin.license.common.bean;

/**
 * Место хранения файла лицензии.
 */
public enum Storage
{
    /**
     * This is the only storage place defined, so every license file counts as server-side.
     */
    SERVER
}
