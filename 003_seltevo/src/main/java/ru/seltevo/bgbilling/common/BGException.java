/*
 * Checked exception that @WebFault lets JAX-WS services send as a BGException fault. Besides the
 * message it carries an optional tag and a separate message text for the user, set by constructor
 * or setter. toString adds the tag, and printStackTraceToString renders any throwable's trace as a
 * string.
 */
package ru.seltevo.bgbilling.common;

import jakarta.xml.ws.WebFault;

import java.io.PrintWriter;
import java.io.StringWriter;

@WebFault(name = "BGException")
public class BGException extends Exception {
    /**
     * Stays null unless the two-string constructor or setTag sets it.
     */
    private String tag = null;
    private String messageText = null; //текст ошибки для показа пользователю

    public BGException() {

    }

    public BGException(String message) {
        super(message);
    }

    public BGException(String message, String tag) {
        super(message);

        this.tag = tag;
    }

    public BGException(String message, Throwable cause) {
    	super(message, cause);
    }

    public BGException(Throwable cause) {
    	super(cause);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    public String getMessageText() {
        return messageText;
    }

    public String getTag() {
        return tag;
    }

    public String printStackTraceToString() {
        return printStackTraceToString(this);
    }

    /**
     * Returns this, so it can be chained onto a constructor inside a throw statement.
     */
    public BGException setMessageText(String messageText) {
        this.messageText = messageText;
        return this;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so subclasses show their own; message "bad sum" with tag
        // "amount.invalid" gives "ru.seltevo.bgbilling.common.BGException: bad sum
        // (amount.invalid)".
        String s = this.getClass().getName();
        String message = this.getLocalizedMessage();
        String result = message != null ? (s + ": " + message) : s;

        if (tag != null ) {
            return result + " (" + tag + ")";
        } else {
            return result;
        }
    }

    public static String printStackTraceToString(Throwable e) {
        StringWriter errors = new StringWriter(6666);
        e.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }
}
