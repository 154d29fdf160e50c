/*
 * Serves as the web-service endpoint for module instances, installed components and plugins,
 * client module packets and module services. Most reads come straight from the ModuleCache
 * singleton, while changes go through ModuleManager, ModuleDao or the service directory and then
 * queue a change event with context.publishAfterCommit, so listeners see data only after the
 * transaction commits. Installing components and listing available ones call an update server over
 * HTTP. The address is built from the version and set fields, which load lazily from files.dat the
 * first time either is needed and then stay cached on the instance.
 */
package ru.seltevo.bgbilling.kernel.module.server.service;

import seltevo.billing.common.VersionInfo;

import jakarta.activation.DataHandler;
import jakarta.activation.DataSource;
import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractModuleDao;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.Service;
import ru.seltevo.bgbilling.kernel.module.common.enums.ComponentType;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.module.server.bean.ModuleManager;
import ru.seltevo.bgbilling.kernel.module.server.dao.ModuleDao;
import ru.seltevo.bgbilling.kernel.module.server.dao.ServiceDao;
import ru.seltevo.bgbilling.kernel.module.server.event.ModulesChangedEvent;
import ru.seltevo.bgbilling.kernel.module.server.event.ServicesChangedEvent;
import ru.seltevo.bgbilling.kernel.network.http.BGHttpClient;
import ru.seltevo.bgbilling.kernel.task.server.TaskCache;
import ru.seltevo.bgbilling.server.installer.InstallerModule;
import ru.seltevo.bgbilling.server.installer.ScanUtils;
import ru.seltevo.common.Utils;

/**
 * Web-сервис для работы с модулями.
 */
@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.module.common.service.ModuleService")
public class ModuleServiceImpl
    extends AbstractService
    implements ModuleService
{
    public ModuleServiceImpl()
    {
    }

    @Override
    public int moduleAdd(final String module, final String title)
        throws BGException
    {
        // The component is looked up by name in the cache, and the call fails with a message if it
        // is not installed. Tasks are reloaded right after adding the instance, so the new
        // module's tasks become known in the same call.
        return tryReturn(() ->
        {
             BGInstalledModule installedModule = ModuleCache.getInstance().getInstalledModule(module);
             if(installedModule == null)
            	 throw new BGMessageException("Модуль "+module+" не найден!");

             ModuleManager moduleManager = new ModuleManager(getConnection());
             int result = moduleManager.addModule(installedModule, title, userId);
             TaskCache.getInstance().reloadTasks();
             context.publishAfterCommit(new ModulesChangedEvent(userId));
             return result;
        });
    }

    @Override
    public void moduleUpdate(final BGModule module) throws BGException
    {
        tryCall(() ->
        {
            // Only existing modules can be updated; an id of 0 or less is rejected before any
            // database access.
            if (module.getId() <= 0)
                throw new BGIllegalArgumentException();

            (new ModuleDao(getConnection())).update(module);
            context.publishAfterCommit(new ModulesChangedEvent(userId));
        });
    }

    @Override
    public void moduleDelete(final int id) throws BGException
    {
        tryCall(() ->
        {
            ModuleCache cache = ModuleCache.getInstance();
            // Deletion is refused while the cache still lists any service for this module.
            if (cache.getModuleServicesList(id).size() > 0)
            {
                throw new BGMessageException("Невозможно удалить модуль содержащий услуги.");
            }

            BGModule module = cache.getModule(id);

            if(module == null)
            	throw new BGMessageException("Не найден модуль с кодом: " + id);

            ModuleManager moduleManager = new ModuleManager(getConnection());
            // The installed component is passed along with the instance id, so the manager knows
            // which component the removed instance belonged to.
            moduleManager.deleteModule(module.getInstalledModule(), id);
            context.publishAfterCommit(new ModulesChangedEvent(userId));
        });
    }

    /**
     * Both values stay null until loadVesionInfo fills them, and they are shared by every method
     * that builds an update-server address.
     */
    private String version = null;
    private String versionSet = null;

    @Override
    public List<BGModule> moduleList() throws BGException
    {
        return ModuleCache.getInstance().getModulesList();
    }

    @Override
    public List<BGModule> moduleByNameList(String name) throws BGException
    {
        return ModuleCache.getInstance().getModulesList(name);
    }

    @Override
    public List<BGInstalledModule> installedModuleList() throws BGException
    {
        // Installed components are kept only when their type is MODULE; plugins are served by
        // installedPluginList.
        return ModuleCache.getInstance().getInstalledModulesList().stream()
            .filter(n -> n.getType() == ComponentType.MODULE).toList();
    }

    @Override
    public List<BGInstalledModule> installedPluginList() throws BGException
    {
        return ModuleCache.getInstance().getInstalledModulesList().stream()
            .filter(n -> n.getType() == ComponentType.PLUGIN).toList();
    }

    @Override
    public Set<Integer> contractModuleIds(int contractId)
        throws BGException
    {
        return tryReturn(() ->
        {
            ContractModuleDao modules = new ContractModuleDao(getConnection());
            return modules.getContractModuleSet(contractId);
        });
    }

    @Override
    public List<BGModule> contractModules(int contractId)
        throws BGException
    {
        return tryReturn(() ->
        {
            ContractModuleDao modules = new ContractModuleDao(getConnection());
            return modules.getContractModules(contractId);
        });
    }

    @Override
    public List<BGInstalledModule> installedClientModuleList()
        throws BGException
    {
        List<BGInstalledModule> result = new ArrayList<>();

        // One bean is built for each scanned entry: the title comes from the entry name, the name
        // from its packet name, and the build number is copied over.
        for (ScanUtils.ModuleInfo mi : (new ScanUtils(getConnection())).getModulesInfo((File) null))
        {
            BGInstalledModule module = new BGInstalledModule() //
                .setTitle(mi.name) //
                .setName(mi.packetName) //
                .setBuild(mi.build) //
                .setName(mi.packetName);

            result.add(module);
        }

        return result;
    }

    @Override
    public void installedClientModulePacketGet(final String name, final Holder<DataHandler> result) throws BGException
    {
        //TODO Наладить поточную (чтобы файл не целиком в память)
        tryCall(() ->
        {
            // A blank name is rejected before any file or database lookup.
            if (Utils.isBlankString(name))
                throw new BGIllegalArgumentException();

            // The whole packet is assembled in memory, starting with a 100000-byte buffer.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(100000);

            boolean fl = false;

            // The relative path is resolved against the process working directory.
            File clientJarDir = new File("client.jars");
            if (clientJarDir.exists())
            {
                File nameJarDir = new File(clientJarDir, name);
                Path clientJarPath = clientJarDir.toPath().toAbsolutePath().normalize();
                Path nameJarPath = nameJarDir.toPath().toAbsolutePath().normalize();
                // Both paths are made absolute and normalized, and the directory is used only if
                // it lies strictly inside client.jars and exists. For example, "../x" normalizes
                // to a path outside client.jars, so the lookup falls through to the database.
                if (nameJarPath.startsWith(clientJarPath) && !nameJarPath.equals(clientJarPath) && nameJarDir.exists())
                {
                    ZipOutputStream zipOutputStream = new ZipOutputStream(baos);
                    ZipEntry zipEntry;

                    // Every file ending in ".jar" becomes one entry of the new zip, stamped with
                    // the current time; other files are skipped.
                    for (String jarName : nameJarDir.list(new FilenameFilter()
                    {
                        @Override
                        public boolean accept(File dir, String name)
                        {
                            return name != null && name.endsWith(".jar");
                        }
                    }))
                    {
                        zipEntry = new ZipEntry(jarName);
                        zipEntry.setTime(System.currentTimeMillis());

                        zipOutputStream.putNextEntry(zipEntry);

                        ByteBuffer buffer = ByteBuffer.allocate(1024);
                        FileInputStream fileInputStream = new FileInputStream(new File(nameJarDir, jarName));
                        FileChannel jarFileChannel = fileInputStream.getChannel();

                        int count;
                        // After flip the buffer starts at offset 0, because clear reset it on the
                        // previous pass, so writing count bytes from the array start copies
                        // exactly the bytes just read.
                        while ((count = jarFileChannel.read(buffer)) != -1)
                        {
                            buffer.flip();
                            zipOutputStream.write(buffer.array(), 0, count);
                            buffer.clear();
                        }
                        jarFileChannel.close();
                        fileInputStream.close();

                        zipOutputStream.closeEntry();
                    }
                    zipOutputStream.flush();
                    zipOutputStream.close();

                    fl = true;
                }
            }

            // Falls back to the client_zip column for this name. If there is no row or the column
            // is NULL, the buffer stays empty and an empty payload is returned.
            if (!fl)
            {
                String query = "SELECT client_zip FROM installed_modules WHERE name=?";
                try (PreparedStatement ps = this.getConnection().prepareStatement(query))
                {
                    ps.setString(1, name);
                    try (ResultSet rs = ps.executeQuery())
                    {
                        if (rs.next())
                        {
                            byte[] data = rs.getBytes(1);
                            if (data != null)
                            {
                                OutputStream out = baos;
                                out.write(data);
                                out.flush();
                                out.close();
                            }
                        }
                    }
                }
            }

            final ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

            // The DataSource is read-only: every getInputStream call returns the same in-memory
            // stream, and getOutputStream returns null.
            result.value = new DataHandler(new DataSource()
            {
                @Override
                public String getContentType()
                {
                    return "application/octet-stream";
                }

                @Override
                public InputStream getInputStream() throws IOException
                {
                    return bais;
                }

                @Override
                public String getName()
                {
                    return name + ".zip";
                }

                @Override
                public OutputStream getOutputStream() throws IOException
                {
                    return null;
                }
            });
        });
    }

    @Override
    public void componentInstall(String zipName) throws BGException
    {
        tryCall(() ->
        {
            if (zipName == null)
            {
                throw new BGMessageException("zipName == null");
            }

            // для IDE
            URL libServerDirURL = ModuleServiceImpl.class.getResource( "/lib/server");
            // When /lib/server is not on the classpath, the code treats it as running from an IDE
            // and restricts extraction further below.
            boolean ide = libServerDirURL == null;

            // Скачиваем zip-файл компонента
            HttpRequest request = HttpRequest.newBuilder(URI.create("https://updates.example/download/" + getVersion() + "/sets/" + getVersionSet() + "/" + zipName)) //
                .header("accept", "application/zip") //
                .build();

            // The response body is unzipped while it streams in, without first being saved to a
            // temporary file.
            try( InputStream inputStream = BGHttpClient.getDefault().send(request, HttpResponse.BodyHandlers.ofInputStream()).body();)
            {
                // читаем zip-файл из потока
                try(ZipInputStream zipIn = new ZipInputStream(inputStream))
                {
                    URL billingRootDirURL = ModuleServiceImpl.class.getResource( "/lib");

                    // If /lib cannot be found, nothing is extracted and the call still completes
                    // normally; otherwise the parent of /lib is taken as the billing root.
                    if( billingRootDirURL != null)
                    {
                        Path billingRootDirPath = Paths.get(billingRootDirURL.toURI()).getParent();

                        ZipEntry entry = zipIn.getNextEntry();
                        // вытаскиваем файлы из zip-файла в корневой каталог
                        while( entry != null)
                        {
                            // Для IDE копируем только лишь файлы из components
                            if( ! ide || entry.getName().startsWith( "components"))
                            {
                                Path path = billingRootDirPath.resolve(entry.getName()).normalize();
                                // записи, выходящие за пределы корневого каталога, пропускаем
                                if (path.startsWith(billingRootDirPath))
                                {
                                    if (entry.isDirectory())
                                    {
                                        Files.createDirectories(path);
                                    }
                                    else
                                    {
                                        // Copies the current entry's bytes up to the end of that
                                        // entry and overwrites any existing file. Files.copy does
                                        // not create parent directories, so those must already
                                        // exist or come from earlier directory entries.
                                        Files.copy( zipIn, path, StandardCopyOption.REPLACE_EXISTING);
                                    }
                                }
                            }
                            zipIn.closeEntry();
                            // Closing the entry first moves the stream past any unread bytes
                            // before the next header is read.
                            entry = zipIn.getNextEntry();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void componentUninstall( String name) throws BGException
    {
        tryCall(() ->
        {
            BGInstalledModule installedModule = ModuleCache.getInstance().getInstalledModule(name);

            if (installedModule != null)
            {
                // Removal of the installed component is allowed only when no module instance of it
                // remains.
                final ModuleManager moduleCnt = new ModuleManager(getConnection());
                final List<BGModule> modules = moduleCnt.getModules(installedModule.getName());


                if (modules.isEmpty())
                {
                    moduleCnt.deleteInstalledComponent(name);
                    // This event is published at once through EventProcessor, unlike the other
                    // changes, which wait for the commit.
                    EventProcessor.getInstance().publish(new ModulesChangedEvent(0, true));
                }
                else
                {
                    final StringBuffer buf = new StringBuffer();
                    // Joins the instance titles with ", ", so titles A and B become "A, B" in the
                    // message.
                    modules.forEach(m -> buf.append(buf.length() > 0 ? ", " : "").append(m.getTitle()));
                    throw new BGMessageException(String.format("Удаление не доступно. Есть экземпляры модуля (%s), необходимо сначала удалить их", buf.toString()));
                }
            }
            else
                throw new BGMessageException("installedModule == null");
        });
    }

    @Override
    public List<String> componentAvailable() throws BGException
    {
        return tryReturn(() ->
        {
            List<String> components = new ArrayList<>();
            List<BGInstalledModule> list = ModuleCache.getInstance().getInstalledModulesList();

            // Запрашиваем список доступных компонент
            final HttpRequest request = HttpRequest.newBuilder(URI.create("https://updates.example/download/" + getVersion() + "/sets/" + getVersionSet() + "/files.dat")) //
                    .header("accept", "plain/text") //
                    .build();
            // Each line's first tab-separated field is taken as the component name, with a leading
            // "name:" stripped. For example, "name:abc\t…" gives "abc". The whole original line is
            // returned only when no installed component already has that name.
            BGHttpClient.getDefault().send(request, HttpResponse.BodyHandlers.ofLines()).body() //
                    .forEach(l ->
                    {
                        String name = l.split("\t")[0];
                        if( name.startsWith("name:"))
                        {
                            name = name.substring(5);
                        }
                        // наличие компонента в списке уже установленных
                        final String nameFinal = name;
                        if( list.stream().anyMatch( c -> c.getName().equals(nameFinal)))
                        {
                            // компонент уже установлен
                        }
                        else
                        {
                            // компонент доступен к установке
                            components.add( l);
                        }
                    });
            return components;
        });
    }

    @Override
    public void componentReinstall(int id) throws BGException
    {
        // This method is not wrapped in tryCall, and an unknown id returns silently without
        // changing anything.
        ModuleCache moduleCache = ModuleCache.getInstance();
        BGInstalledModule bgInstalledModule = moduleCache.getInstalledModulesList().stream()
            .filter(a -> a.getId() == id).findAny().orElse(null);

        if (bgInstalledModule == null)
            return;

        boolean plugin = ComponentType.PLUGIN == bgInstalledModule.getType();

        // Для обновления
        // 1. Проставить компоненту, в папке через каталог к результирующим файлам, а не через исходники
        //  components/имя_компонента/update
        // 2. Проставить значение компоненту -
        //  update = true

        Path path = Paths.get("./components");
        if (Files.exists(path))
        {
            String componentName = bgInstalledModule.getName();
            if (plugin)
            {
                // For a plugin, only the last dot-separated part of the name is used, so "a.b.c"
                // becomes "c".
                String[] tokens = componentName.split("\\.");
                componentName = tokens[tokens.length - 1];
            }

            Path updatePath = Paths.get(path.toString(), componentName, "update");
            // The update flag is written only when components/<name>/update already exists as a
            // regular file. A write error is printed and does not stop the hash clearing below.
            if (Files.exists(updatePath) && Files.isRegularFile(updatePath))
            {
                try
                {
                    Files.writeString(updatePath, "true");
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        for(BGModule bgModule : moduleCache.getModulesList())
        {
            if (bgModule.getInstalledModule().getId() == id)
            {
                // The hash of every module instance of this component is cleared. For module
                // components the key gets an "m" prefix, so instance 5 becomes "m5"; for plugins
                // the bare instance id is used.
                InstallerModule.clearHashById((ComponentType.MODULE == bgInstalledModule.getType() ? "m" : "") + bgModule.getId());
            }
        }
        if (plugin)
            InstallerModule.clearHashById(String.valueOf(bgInstalledModule.getId()));
    }

    private String getVersion() throws Exception
    {
        // If files.dat lacks a "version:" line, the value stays null, and every call tries to load
        // it again.
        if( version == null)
        {
            // загружаем версию компонентов
            loadVesionInfo();
        }
        return version;
    }

    private String getVersionSet() throws Exception
    {
        if( versionSet == null)
        {
            // загружаем версию компонентов
            loadVesionInfo();
        }
        return versionSet;
    }

    /**
     * Only lines starting with "version:" (8 characters) or "set:" (4 characters) are used, with
     * the prefix removed. A later matching line overrides an earlier one. If the file is missing,
     * both fields keep their current values.
     */
    private void loadVesionInfo() throws Exception
    {
        Path filesDatPath = VersionInfo.getFilesDatPath();
        // версию и набор компонентов брать из файла files.dat, что читает VersionInfo
        if( Files.exists(filesDatPath))
        {
            Files.lines(filesDatPath).forEach( l ->
            {
                if( l.startsWith("version:"))
                {
                    version = l.substring(8);
                }
                else if( l.startsWith("set:"))
                {
                    versionSet = l.substring(4);
                }
            });
        }
    }

    @Override
    public List<Service> moduleServiceList( int moduleId) throws BGException
    {
        return ModuleCache.getInstance().getModuleServicesList(moduleId);
    }

    @Override
    public List<Service> moduleUsedServiceList( int moduleId) throws BGException
    {
        return ModuleCache.getInstance().getModuleUsedServicesList(moduleId);
    }

    @Override
    public List<Service> serviceList(int moduleId) throws BGException
    {
        return tryReturn(() ->
        {
            // A positive module id reads that module's services from the database, sorted by
            // title; 0 or a negative id returns the whole service directory.
            if ( moduleId > 0)
            {
                ServiceDao serviceDao = new ServiceDao (getConnection());
                return serviceDao.list(moduleId);
            }

            return getServiceDirectory().directoryItems();
        });
    }

    @Override
    public Service serviceGet(int serviceId) throws BGException
    {
        return tryReturn(() ->
        {
            return (Service)getServiceDirectory().getDirectoryItem(serviceId);
        });
    }

    @Override
    public int serviceUpdate(Service service) throws BGException
    {
        return tryReturn( () ->
        {
            // The id returned is whatever the bean holds after the directory has saved it.
            getServiceDirectory().updateDirectoryItem(service);
            context.publishAfterCommit(new ServicesChangedEvent(userId));
            return service.getId();
        });
    }

    @Override
    public void serviceDelete(int id) throws BGException
    {
        tryCall( () ->
        {
            getServiceDirectory().deleteDirectoryItem(id);
            // As with updates, listeners are notified only after the transaction commits.
            context.publishAfterCommit(new ServicesChangedEvent(userId));
        });
    }
}
