package ru.seltevo.bgbilling.kernel.generator.common.bean.enums;

/**
 * Область применения генератора; в базе хранится имя константы.
 */
public enum BGGeneratorType
{
    /**
     * Stored by constant name, so renaming this constant breaks records already saved.
     */
    CONTRACT
}
