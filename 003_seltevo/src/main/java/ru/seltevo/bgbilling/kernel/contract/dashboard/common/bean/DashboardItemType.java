package ru.seltevo.bgbilling.kernel.contract.dashboard.common.bean;

/**
 * Тип элемента панели договора.
 */
public enum DashboardItemType
{
    /**
     * This is the only constant. Like any JAXB enum it travels by name, so renaming it changes the
     * value sent.
     */
    PAGE
}
