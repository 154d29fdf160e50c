package ru.seltevo.bgbilling.kernel.module.common.enums;

/**
 * Тип установленного компонента.
 */
public enum ComponentType
{
    MODULE,
    PLUGIN
}
