/*
 * Serves the JSON dialog definitions that each module bundles under its server package's "editor"
 * folder, and lets a local copy under conf/editor/<module name> override them. dialogConfigList
 * walks the bundled folder, either inside a jar or on disk, to list keys; dialogConfigGet prefers
 * the local file unless system is set; and dialogConfigUpdate writes only the local copy. A module
 * is looked up in ModuleCache by id in every call.
 */
package ru.seltevo.bgbilling.kernel.contract.config.server.service;

import jakarta.jws.WebService;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.config.common.service.DialogConfigService;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.common.Utils;

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.contract.config.common.service.DialogConfigService" )
public class DialogConfigServiceImpl
    extends AbstractService
    implements DialogConfigService
{
    @Override
    public List<KeyValue> dialogConfigList( int moduleId )
        throws BGException
    {
        BGModule bgModule = ModuleCache.getInstance().getModule( moduleId );
        // Converts the package name to a classpath folder, e.g. a.b with ".editor" becomes
        // /a/b/editor.
        URL url = DialogConfigServiceImpl.class
            .getResource( "/" + (bgModule.getInstalledModule().getPackageServer() + ".editor")
                .replace( ".", "/" ) );
        return getFileList( getPath( url ) );
    }

    @Override
    public String dialogConfigGet( int moduleId, String key, boolean system )
        throws BGException
    {
        return tryReturn( () -> {
            BGModule bgModule = ModuleCache.getInstance().getModule( moduleId );

            String data = null;


            // The local override is named key + ".json" directly inside the module folder, whereas
            // the bundled lookup below turns the dots in the key into sub-folders.
            File file = resolveConfigFile( new File( "conf/editor/" + bgModule.getInstalledModule().getName() ), key );

            // system=true skips the local file, so the bundled default is returned even when an
            // override exists.
            if( !system && file.exists() )
            {
                data = new String( Files.readAllBytes( Paths.get( file.toURI() ) ), "utf-8" );
            }

            if( data == null )
            {
                String fileName = bgModule.getInstalledModule().getPackageServer() +
                    ".editor." + key;
                data = new String( Utils.readByBlock( DialogConfigServiceImpl.class.getResourceAsStream( "/" + fileName.replace( ".", "/" ) + ".json" ) ),
                    "utf-8" );
            }

            return data == null ? null : data;
        } );
    }

    /**
     * Writes the override with Files.write defaults, which create the file or overwrite its
     * content, encoded as UTF-8.
     */
    @Override
    public void dialogConfigUpdate( int moduleId, String key, String config )
        throws BGException
    {
        tryCall( () -> {
            File file = new File( "conf" );
            File confEditor = new File( file, "editor" );

            BGModule bgModule = ModuleCache.getInstance().getModule( moduleId );

            File moduleDir = new File( confEditor, bgModule.getInstalledModule().getName() );
            // mkdirs creates the whole chain, so a single call covers any of the three folders
            // being missing.
            if( !file.exists() || !confEditor.exists() || !moduleDir.exists() )
            {
                moduleDir.mkdirs();
            }

            Files.write( resolveConfigFile( moduleDir, key ).toPath(),
                config.getBytes( "utf-8" ) );
        } );
    }

    /**
     * Resolves key + ".json" under dir after normalising both paths and rejects any key that leads
     * outside dir; e.g. "x" gives dir/x.json, while "../../x" normalises outside the base and
     * throws IllegalArgumentException.
     */
    private static File resolveConfigFile( File dir, String key )
    {
        Path base = dir.toPath().toAbsolutePath().normalize();
        Path path = base.resolve( key + ".json" ).normalize();
        if( !path.startsWith( base ) )
        {
            throw new IllegalArgumentException( "Invalid key: " + key );
        }
        return path.toFile();
    }

    /**
     * Maps a resource URL to a Path: jar URLs go through a zip FileSystem, file URLs through the
     * default one, and a null URL or any other scheme gives null.
     */
    public Path getPath( URL url )
        throws BGException
    {
        return tryReturn(() -> {
            if (url != null) {
                URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    FileSystem fs = null;

                    try
                    {
                        // Reuses a FileSystem already opened for this jar; the lookup fails when
                        // none is open, and that failure is ignored so one is created below.
                        fs = FileSystems.getFileSystem( uri );
                    }
                    catch ( Exception e )
                    {
                    }

                    if ( fs == null )
                    {
                        fs = FileSystems.newFileSystem( uri, Collections.emptyMap() );
                    }

                    String urlString = url.toString();
                    // '!' separates the jar location from the entry path in a jar URL, so the text
                    // after it is the path inside the jar.
                    return fs.getPath( urlString.substring( urlString.indexOf( '!' ) + 1 ) );
                }
                else if ( "file".equals( uri.getScheme() ) )
                {
                    return Paths.get( uri );
                }
            }

            return null;
        } );
    }

    /**
     * Lists every .json file below dirPath at any depth as a KeyValue of dotted key and display
     * label.
     */
    private List<KeyValue> getFileList( Path dirPath )
        throws BGException
    {
        return tryReturn(() -> {
            List<KeyValue> files = new ArrayList<>();

            try( Stream<Path> stream = Files.walk( dirPath ) )
            {
                int dirPathLen = dirPath.toString().length();
                stream.forEach( ( path ) -> {
                    if ( Files.isRegularFile( path  ) && path.toString().endsWith( ".json" ) )
                    {
                        // Cuts off dirPath and its separator; e.g. dirPath/sub/dlg.json gives
                        // "sub/dlg.json", which becomes key "sub.dlg" (slashes to dots, last five
                        // characters ".json" dropped) and label "sub: dlg.json".
                        String key = path.toString().substring( dirPathLen + 1 );
                        files.add(new KeyValue(
                            key.replace('/', '.').substring(0, key.length() - 5),
                            key.replaceFirst("\\/", ": " )
                        ) );


                    }
                } );
            }

            return files;
        } );
    }
}
