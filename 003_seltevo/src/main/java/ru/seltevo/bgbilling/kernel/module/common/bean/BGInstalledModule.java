/*
 * Describes an installed component: its type, name, version, build and client and server package
 * names, set through chained setters, with several getters marked as XML attributes. It also
 * lazily builds two maps from an extension point name to its extension element, read from the
 * module.xml resource under the client or server package path. getServerExtensionMap also
 * overwrites name and version with the attributes of that file's root element. Each map is cached
 * in its field after the first call, so later calls return that same map without reading the
 * resource again, and an empty map is kept when the resource is absent.
 */
package ru.seltevo.bgbilling.kernel.module.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import ru.seltevo.bgbilling.kernel.module.common.enums.ComponentType;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.IdTitle;

public class BGInstalledModule
    extends IdTitle
{
    private boolean enabled = true;
    private ComponentType type;
    private String name;
    private String version;
    private String packageClient;
    private String packageServer;

    private String build;

    /**
     * Null means the client map has not been built yet; once set, it is returned as is.
     */
    private Map<String, Element> clientExtensionMap;
    private Map<String, Element> serverExtensionMap;

    /**
     * Fills serverExtensionMap from the server package's module.xml; any parse or read failure is
     * printed and swallowed, so the map keeps whatever entries it had by then.
     */
    private void doLoadServerModuleXml()
    {
        final InputStream moduleXml = getInputStream( packageServer );

        if( moduleXml != null )
        {
            try
            {
                setDocument( XMLUtils.parseDocument( new InputSource( moduleXml ) ) );
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
            }
        }
    }

    public String getBuild()
    {
        return build;
    }

    public Map<String, Element> getClientExtensionMap()
        throws Exception
    {
        if( clientExtensionMap != null )
        {
            return clientExtensionMap;
        }

        // The map is stored before parsing, so if parsing throws, the exception reaches the caller
        // but the empty or partly filled map stays cached and later calls return it without
        // another attempt.
        clientExtensionMap = new HashMap<String, Element>();

        final InputStream moduleXml = getInputStream( packageClient );

        if( moduleXml != null )
        {
            final Document document = XMLUtils.parseDocument( new InputSource( moduleXml ) );
            for( Element extension : XMLUtils.selectElements( document.getDocumentElement(), "/module/extension" ) )
            {
                final String point = extension.getAttribute( "point" );
                // Extensions with a blank point are skipped; if two extensions share a point, the
                // later one replaces the earlier in the map.
                if( point != null && point.trim().length() > 0 )
                {
                    clientExtensionMap.put( point, extension );
                }
            }
        }

        return clientExtensionMap;
    }

    /**
     * Turns a package name into an absolute classpath path, for example "a.b.c" into
     * "/a/b/c/module.xml". It returns null when the resource is missing or the lookup throws, such
     * as for a null package name.
     */
    private InputStream getInputStream( String packageName )
    {
        InputStream moduleXml = null;

        try
        {
            moduleXml =
                BGInstalledModule.class.getResourceAsStream( "/" + packageName.replace( '.', '/' ) + "/module.xml" );
        }
        catch( Exception ex )
        {}

        return moduleXml;
    }

    @XmlAttribute
    public String getName()
    {
        return name;
    }

    @XmlAttribute
    public String getPackageClient()
    {
        return packageClient;
    }

    @XmlAttribute
    public String getPackageServer()
    {
        return packageServer;
    }

    public Map<String, Element> getServerExtensionMap()
    {
        if( serverExtensionMap != null )
        {
            return serverExtensionMap;
        }
        // setDocument puts entries into this field, so the map must exist before loading starts.
        serverExtensionMap = new HashMap<String, Element>();
        doLoadServerModuleXml();
        return serverExtensionMap;
    }

    @XmlAttribute
    public ComponentType getType()
    {
        return type;
    }

    public String getVersion()
    {
        return version;
    }

    @XmlAttribute
    public boolean isEnabled()
    {
        return enabled;
    }

    public BGInstalledModule setBuild( String build )
    {
        this.build = build;
        return this;
    }

    /**
     * Replaces any name and version set through the setters with the root element's attributes,
     * then indexes the extensions by point.
     */
    private void setDocument( Document document )
        throws Exception
    {
        final Element rootElement = document.getDocumentElement();

        name = rootElement.getAttribute( "name" );
        version = rootElement.getAttribute( "version" );

        // Only points that Utils.notBlankString accepts are kept, and a repeated point keeps the
        // last extension.
        for( Element extension : XMLUtils.selectElements( document.getDocumentElement(), "/module/extension" ) )
        {
            final String point = extension.getAttribute( "point" );
            if( Utils.notBlankString( point ) )
            {
                serverExtensionMap.put( point, extension );
            }
        }
    }

    public BGInstalledModule setEnabled( boolean enabled )
    {
        this.enabled = enabled;
        return this;
    }

    @Override
    public BGInstalledModule setId( int id )
    {
        super.setId( id );
        return this;
    }

    public BGInstalledModule setName( String name )
    {
        this.name = name;
        return this;
    }

    public BGInstalledModule setPackageClient( String packageClient )
    {
        this.packageClient = packageClient;
        return this;
    }

    public BGInstalledModule setPackageServer( String packageServer )
    {
        this.packageServer = packageServer;
        return this;
    }

    @Override
    public BGInstalledModule setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }

    public BGInstalledModule setType( ComponentType type )
    {
        this.type = type;
        return this;
    }

    public BGInstalledModule setVersion( String version )
    {
        this.version = version;
        return this;
    }

}
