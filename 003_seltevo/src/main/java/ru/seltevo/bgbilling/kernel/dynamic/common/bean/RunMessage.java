/*
 * Holds one line of run output and a flag telling whether it came from the error stream. Both are
 * XML attributes, and error stays false until setError(true) is called.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Строка вывода выполнения класса; error - вывод в поток ошибок.
 */
public class RunMessage
{
    private String message;
    private boolean error;

    @XmlAttribute
    public String getMessage()
    {
        return message;
    }

    @XmlAttribute
    public boolean isError()
    {
        return error;
    }

    public RunMessage setMessage( String message )
    {
        this.message = message;
        return this;
    }

    public RunMessage setError( boolean error )
    {
        this.error = error;
        return this;
    }
}
