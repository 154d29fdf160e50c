/*
 * Web service that reports which concrete classes in the program's own code location extend or
 * implement a given type. It finds them by walking the directory or archive that
 * DynamicClassManager was loaded from. Every other service operation throws the same
 * UnsupportedOperationException, since there is no source, compiler or template storage behind it.
 */
package ru.seltevo.bgbilling.kernel.dynamic.server.service;

import jakarta.activation.DataHandler;
import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;

import java.lang.reflect.Modifier;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.CompilationResult;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicClass;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicSourceData;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.GeneratorOptions;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.RunMessage;
import ru.seltevo.bgbilling.kernel.dynamic.common.service.DynamicCodeService;
import ru.seltevo.bgbilling.kernel.dynamic.common.templates.CustomTemplate;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Классы обработчиков для выбора в клиенте: классы программы (их загружает {@link DynamicClassManager}).
 * Исходного кода классов на сервере нет, так что операции с исходным кодом и шаблонами не поддерживаются.
 */
@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.dynamic.common.service.DynamicCodeService" )
public class DynamicCodeServiceImpl
	extends AbstractService
	implements DynamicCodeService
{
	/**
	 * Классы программы (каталог или архив, откуда загружен {@link DynamicClassManager}), которые можно
	 * создать и которые реализуют интерфейс или наследуют класс iface.
	 */
	@Override
	public List<DynamicClass> getDynamicClassesByInterface( String iface )
		throws BGException
	{
		return tryReturn( () -> {
			// The base type is resolved first, so an unknown name fails before any file is read.
			Class<?> base = DynamicClassManager.getInstance().loadClass( iface );
			// The code source URL is turned into a path through its URI; it is a class directory
			// when run from one, and otherwise an archive file.
			Path location = Paths.get( DynamicClassManager.class.getProtectionDomain().getCodeSource().getLocation().toURI() );
			List<DynamicClass> result = new ArrayList<>();
			// For a directory the FileSystem resource is null, which try-with-resources accepts
			// and does not close. For an archive a zip file system is opened and is closed
			// together with the walk stream.
			try( FileSystem jar = Files.isDirectory( location ) ? null : FileSystems.newFileSystem( location );
				Stream<Path> files = Files.walk( jar != null ? jar.getPath( "/" ) : location ) )
			{
				// The cast turns the stream's iterator into an Iterable, so a for-each loop can
				// consume the walk lazily.
				for( Path file : (Iterable<Path>)files::iterator )
				{
					// Archive entries come as absolute paths like "/ru/x/Foo.class"; directory
					// files are made relative, like "ru/x/Foo.class", or with backslashes on
					// Windows.
					String name = (jar != null ? file : location.relativize( file )).toString();
					// Names with "$" are nested, inner or anonymous classes and are left out.
					if( !name.endsWith( ".class" ) || name.contains( "$" ) )
					{
						continue;
					}
					// Example: "/ru/x/Foo.class" loses the leading slash and the 6 characters of
					// ".class", giving "ru/x/Foo" and then "ru.x.Foo".
					name = name.substring( name.startsWith( "/" ) ? 1 : 0, name.length() - 6 ).replace( '/', '.' ).replace( '\\', '.' );
					try
					{
						// initialize is false, so static initializers of scanned classes do not
						// run; base's loader is used so that assignability is judged against the
						// same base class.
						Class<?> c = Class.forName( name, false, base.getClassLoader() );
						// Only instantiable types qualify: the base type itself, interfaces and
						// abstract classes are dropped.
						if( c != base && base.isAssignableFrom( c ) && !c.isInterface() && !Modifier.isAbstract( c.getModifiers() ) )
						{
							result.add( new DynamicClass().setClassName( name ).setTitle( c.getSimpleName() ) );
						}
					}
					catch( LinkageError ex )
					{
						// класс, зависимостей которого нет в сборке, - не обработчик
					}
				}
			}
			return result;
		} );
	}

	/**
	 * One message serves every unsupported operation below.
	 */
	private static UnsupportedOperationException unsupported()
	{
		return new UnsupportedOperationException( "Исходного кода классов на сервере нет" );
	}

	@Override
	public void updateSource( String className, String code )
	{
		throw unsupported();
	}

	@Override
	public String getSource( String className )
	{
		throw unsupported();
	}

	@Override
	public DynamicSourceData getSourceData( String className )
	{
		throw unsupported();
	}

	@Override
	public List<DynamicClass> getDynamicClasses()
	{
		throw unsupported();
	}

	@Override
	public CompilationResult recompileAll()
	{
		throw unsupported();
	}

	@Override
	public List<String> getClassNamesByInterface( String iface )
	{
		throw unsupported();
	}

	@Override
	public CompilationResult compile( String className )
	{
		throw unsupported();
	}

	@Override
	public CompilationResult deleteClasses( String... classNames )
	{
		throw unsupported();
	}

	@Override
	public CompilationResult deleteFiles( String... path )
	{
		throw unsupported();
	}

	@Override
	public String generateCode( GeneratorOptions options )
	{
		throw unsupported();
	}

	@Override
	public boolean isClassExists( String className )
	{
		throw unsupported();
	}

	@Override
	public List<RunMessage> run( String className, String[] args )
	{
		throw unsupported();
	}

	@Override
	public void getDynJar( boolean common, Holder<DataHandler> dataHolder )
	{
		throw unsupported();
	}

	@Override
	public void updateTemplate( CustomTemplate template )
	{
		throw unsupported();
	}

	@Override
	public CustomTemplate getTemplateById( int id )
	{
		throw unsupported();
	}

	@Override
	public SearchResult<CustomTemplate> getTemplateList( Page page )
	{
		throw unsupported();
	}

	@Override
	public void deleteTemplate( int id )
	{
		throw unsupported();
	}

	@Override
	public List<String> getExcludeCompilationResources()
	{
		throw unsupported();
	}

	/**
	 * Like every method from updateSource on, this one has no backing store and always throws.
	 */
	@Override
	public void updateExcludeCompilationResources( List<String> resources )
	{
		throw unsupported();
	}
}
