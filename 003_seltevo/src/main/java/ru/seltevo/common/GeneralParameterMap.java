/*
 * Base for string-keyed parameter stores: subclasses supply the raw lookup and entry set, and this
 * class layers typed reads on top, driven by ParameterMapKey, which pairs a name with a string
 * default. Each typed getter fetches the raw value with a null default, treats an empty result as
 * missing, and then parses either the trimmed value or the key's default. The variants taking a
 * sub-key list first expand {n} placeholders in the name through makeKey, so one key definition
 * can address a family of parameters.
 */
package ru.seltevo.common;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public abstract class GeneralParameterMap {
    /**
     * @return value by key or default value if absent
     */
    public abstract String get(String key, String defaultValue);

    public abstract Set<Map.Entry<String, String>> entrySet();

    /**
     * get value by parameterMapKey name or default value
     * @param parameterMapKey - key with name(of parameter) and default value
     * @return string value of parameter
     */
    public String get(ParameterMapKey parameterMapKey) {
        Objects.requireNonNull(parameterMapKey, "parameterMapKey must be not null");
        return get(parameterMapKey.getName(), parameterMapKey.getDefaultValue());
    }

    /**
     * Per the contract of get(String, String) the default is used only for an absent key, so
     * unlike the typed getters an empty stored value comes back as an empty string.
     */
    public String get(ParameterMapKey parameterMapKey, List<String> keys) {
        Objects.requireNonNull(parameterMapKey, "parameterMapKey must be not null");
        return get(makeKey(parameterMapKey.getName(), keys), parameterMapKey.getDefaultValue());
    }

    public int getInt(ParameterMapKey parameterMapKey) {
        Objects.requireNonNull(parameterMapKey, "parameterMapKey must be not null");
        String value = get(parameterMapKey.getName(), null);
        // An empty stored value falls back to the default, parsed the same way; the stored value
        // is trimmed first, so " 15 " reads as 15.
        return Utils.isEmptyString(value) ? Utils.parseInt(parameterMapKey.getDefaultValue()) : Utils.parseInt(value.trim());
    }

    public int getInt(ParameterMapKey parameterMapKey, List<String> keys) {
        Objects.requireNonNull(parameterMapKey, "parameterMapKey must be not null");
        String value = get(makeKey(parameterMapKey.getName(), keys), null);
        return Utils.isEmptyString(value) ? Utils.parseInt(parameterMapKey.getDefaultValue()) : Utils.parseInt(value.trim());
    }

    public long getLong(ParameterMapKey parameterMapKey) {
        Objects.requireNonNull(parameterMapKey, "parameterMapKey must be not null");
        String value = get(parameterMapKey.getName(), null);
        return Utils.isEmptyString(value) ? Utils.parseLong(parameterMapKey.getDefaultValue()) : Utils.parseLong(value.trim());
    }

    public boolean getBoolean(ParameterMapKey parameterMapKey) {
        Objects.requireNonNull(parameterMapKey, "parameterMapKey must be not null");
        // The default is parsed up front so the catch can return it: any exception while reading
        // or parsing the stored value yields the default instead of propagating, unlike the
        // sub-key variant below.
        boolean def = Utils.parseBoolean(parameterMapKey.getDefaultValue());

        try {
            final String value = get(parameterMapKey.getName(), null);

            return Utils.isEmptyString(value) ?
                    def :
                    Utils.parseBoolean(value.trim(), def);
        } catch (Exception ignore) {
        }

        return def;
    }

    /**
     * Neither a fallback argument to parseBoolean nor a catch is used here, so unparsable text is
     * handled only as Utils.parseBoolean handles it.
     */
    public boolean getBoolean(ParameterMapKey parameterMapKey, List<String> keys) {
        Objects.requireNonNull(parameterMapKey, "parameterMapKey must be not null");
        String value = get(makeKey(parameterMapKey.getName(), keys), null);
        return Utils.isEmptyString(value) ? Utils.parseBoolean(parameterMapKey.getDefaultValue()) : Utils.parseBoolean(value.trim());
    }

    public BigDecimal getBigDecimal(ParameterMapKey parameterMapKey) {
        Objects.requireNonNull(parameterMapKey, "parameterMapKey must be not null");
        // A stored value has its comma turned into a dot, so "12,5" becomes 12.5; text that
        // BigDecimal rejects leaves the parsed default in place.
        BigDecimal result = Utils.parseBigDecimal(parameterMapKey.getDefaultValue(), null);

        try {
            final String value = get(parameterMapKey.getName(), null);

            result = Utils.isEmptyString(value) ?
                    result :
                    new BigDecimal(value.trim().replace(',', '.'));
        } catch (Exception ignore) {
        }

        return result;
    }

    /**
     * Same conversion but without the catch, so an unparsable stored value throws
     * NumberFormatException to the caller.
     */
    public BigDecimal getBigDecimal(ParameterMapKey parameterMapKey, List<String> keys) {
        Objects.requireNonNull(parameterMapKey, "parameterMapKey must be not null");
        String value = get(makeKey(parameterMapKey.getName(), keys), null);
        return Utils.isEmptyString(value) ? Utils.parseBigDecimal(parameterMapKey.getDefaultValue(), null) : new BigDecimal(value.trim().replace(',', '.'));
    }

    public List<Integer> getIntegerList(ParameterMapKey parameterMapKey) {
        Objects.requireNonNull(parameterMapKey, "parameterMapKey must be not null");
        // This call resolves to the sub-key overload with a null list, so the key's default
        // already comes back for an absent parameter; the empty check then also maps a stored
        // empty value to the default.
        final String str = get(parameterMapKey, null);

        return Utils.isEmptyString(str)
                ?
                Utils.toIntegerList(parameterMapKey.getDefaultValue())
                :
                Utils.toIntegerList(str);
    }

    /**
     * Replaces placeholders {1}, {2}, ... in the key with the sub keys at those positions.<br>
     * An empty sub key removes its placeholder together with the adjoining dot.<br>
     * Example: system.language.{1}.{2} with sub keys (common, menu) gives system.language.common.menu
     *
     * @param key  - parent key
     * @param keys - List of sub keys
     * @return make key for find
     */
    protected String makeKey(String key, final List<String> keys) {
        if (Utils.notEmptyCollection(keys)) {
            // Placeholders are 1-based, so {1} takes keys.get(0); a placeholder with no matching
            // sub key stays in the key text.
            for (int index = 1; index <= keys.size(); index++) {
                String k = keys.get(index - 1);

                // The form with dots on both sides is replaced first so an empty sub key collapses
                // two dots into one: a.{1}.b gives a.b. The next two forms cover a placeholder at
                // the start or end, so {1}.x with an empty sub key gives x.
                key = key
                        .replace(".{" + index + "}.", (k.isEmpty() ? "." : "." + k + "."))
                        .replace("{" + index + "}.", k.isEmpty() ? "" : k + ".")
                        .replace(".{" + index + "}", (k.isEmpty() ? "" : "." + k));
            }
        }

        return key;
    }
}
