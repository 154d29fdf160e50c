package ru.seltevo.common;

/**
 * One parameter: its name, default value and title. By default a key is top level (sub level 0, no
 * parent) with an empty description.
 */
public interface ParameterMapKey {

    /**
     * @return string name of key
     */
    String getName();

    /**
     * @return default value of key
     */
    String getDefaultValue();

    /**
     * @return string title of key
     */
    String getTitle();

    /**
     * @return int value of sub level
     */
    default int getSubLevel() { return 0; }

    /**
     * @return parent key
     */
    default ParameterMapKey getParent() { return null; }

    default String getDescription(){ return ""; }
}
