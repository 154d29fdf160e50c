/*
 * Adds a title prefix and suffix to IdTitle and joins them into display text; both start as empty
 * strings.
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.IdTitle;

public class AddressPrefixSuffix
    extends IdTitle
{
    private String titlePrefix = "";
    private String titleSuffix = "";
    
    protected AddressPrefixSuffix()
    {
        
    }

    protected AddressPrefixSuffix( int id, String title )
    {
        super( id, title );
    }

    @XmlAttribute
    public String getTitlePrefix()
    {
        return titlePrefix;
    }
    public AddressPrefixSuffix setTitlePrefix( String titlePrefix )
    {
        this.titlePrefix = titlePrefix;
        return this;
    }
    
    @XmlAttribute
    public String getTitleSuffix()
    {
        return titleSuffix;
    }
    public AddressPrefixSuffix setTitleSuffix( String titleSuffix )
    {
        this.titleSuffix = titleSuffix;
        return this;
    }
    
    public String toTitle()
    {   
        // Only a non-null, non-empty prefix or suffix gets a separating space. Example: prefix
        // "St", title "Main", suffix "" gives "St Main"; if getTitle() returns null, string
        // concatenation inserts "null".
        return (titlePrefix != null && !titlePrefix.isEmpty() ? titlePrefix+" " : "")+getTitle()+(titleSuffix != null && !titleSuffix.isEmpty() ? " "+titleSuffix : "");
    }
}
