/*
 * Reports the outcome of compiling dynamic code for JAXB: success as an attribute and each message
 * as a repeated element.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Результат компиляции динамического кода: успех и сообщения компилятора.
 */
public class CompilationResult
{
    /**
     * False by default, so a result built without setSuccess reads as a failure.
     */
    private boolean success;
    /**
     * Starts empty, and is never null unless setMessages is given null.
     */
    private List<String> messages = new ArrayList<>();

    @XmlAttribute
    public boolean isSuccess()
    {
        return success;
    }

    @XmlElement
    public List<String> getMessages()
    {
        return messages;
    }

    public CompilationResult setSuccess( boolean success )
    {
        this.success = success;
        return this;
    }

    public CompilationResult setMessages( List<String> messages )
    {
        this.messages = messages;
        return this;
    }
}
