package ru.seltevo.bgbilling.common;

/**
 * Непроверяемая ошибка, которую можно бросить там, где нельзя объявить BGException (например, из
 * DAO, объявляющего только SQLException); как и у BGException, есть необязательный tag.
 */
public class BGRuntimeException extends RuntimeException {
    /**
     * Only the (message, tag) constructor sets the tag. The others leave it null.
     */
    private String tag = null;

    public BGRuntimeException() {
    }

    public BGRuntimeException(String message) {
        super(message);
    }

    public BGRuntimeException(String message, String tag) {
        super(message);
        this.tag = tag;
    }

    public BGRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public BGRuntimeException(Throwable cause) {
        super(cause);
    }

    public String getTag() {
        return tag;
    }
}
