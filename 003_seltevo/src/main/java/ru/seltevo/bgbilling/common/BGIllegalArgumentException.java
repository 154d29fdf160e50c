package ru.seltevo.bgbilling.common;

/**
 * Недопустимое значение параметра вызова; в сообщении - имя параметра, если оно указано.
 */
public class BGIllegalArgumentException extends BGException {
    public BGIllegalArgumentException() {
        super("Недопустимое значение параметра");
    }

    /**
     * The name is appended as is; a null name shows as "null".
     */
    public BGIllegalArgumentException(String parameterName) {
        super("Недопустимое значение параметра: " + parameterName);
    }
}
