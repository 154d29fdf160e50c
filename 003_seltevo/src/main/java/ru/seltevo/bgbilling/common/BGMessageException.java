package ru.seltevo.bgbilling.common;

/**
 * Ошибка, текст которой предназначен для показа пользователю (например, "Договор не найден");
 * tag - код сообщения для клиента.
 */
public class BGMessageException extends BGException {
    public BGMessageException(String message) {
        super(message);
    }

    /**
     * The tag is passed to BGException as the client's message code.
     */
    public BGMessageException(String message, String tag) {
        super(message, tag);
    }
}
