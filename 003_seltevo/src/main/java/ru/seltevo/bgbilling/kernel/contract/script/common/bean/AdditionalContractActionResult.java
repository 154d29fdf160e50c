/*
 * Returns the text of a finished action as a single XML element; the message is null until
 * setMessage is called.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.bean;

import jakarta.xml.bind.annotation.XmlElement;

/**
 * Результат выполнения дополнительного действия: сообщение для пользователя.
 */
public class AdditionalContractActionResult
{
    private String message;

    @XmlElement
    public String getMessage()
    {
        return message;
    }

    public AdditionalContractActionResult setMessage( String message )
    {
        this.message = message;
        return this;
    }
}
