/*
 * Gives each script kind a fixed integer code and resolves a code back to its constant.
 */
package ru.seltevo.bgbilling.kernel.script.common.enums;

import java.util.Arrays;

public enum ScriptType {

    GLOBAL(0),
    FUNCTION(1),
    LIBRARY(2);

    private int code = 0;
    ScriptType(int code){
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans the constants in order; an unknown code such as 5 returns null, so callers must check
     * for null.
     */
    public static ScriptType getScriptTypeByCodeId(int code){
        return Arrays.asList(ScriptType.values()).stream().filter(type -> type.getCode() == code).findFirst().orElse(null);
    }
}
