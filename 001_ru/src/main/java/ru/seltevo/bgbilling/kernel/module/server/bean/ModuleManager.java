/*
 * Manages billing modules over the JDBC connection given to the constructor, delegating row work
 * to ModuleDao, InstalledModulesDao and ContractModuleDao. A static name-to-id cache is refreshed
 * from a pooled connection on a configurable period. addModule inserts the module row, initialises
 * it through InstallerModule, reloads ModuleCache and then starts the matching ApplicationModule.
 * deleteModule refuses modules still attached to contracts and otherwise uninstalls, deletes the
 * row and clears its script event types. deleteInstalledComponent removes a component's record,
 * resource directory, entries in the files data list and library jars.
 */
package ru.seltevo.bgbilling.kernel.module.server.bean;

import seltevo.billing.server.ApplicationModule;
import seltevo.billing.common.VersionInfo;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractModuleDao;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.enums.ComponentType;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.module.server.dao.InstalledModulesDao;
import ru.seltevo.bgbilling.kernel.module.server.dao.ModuleDao;
import ru.seltevo.bgbilling.server.installer.InstallerModule;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;

public class ModuleManager
	extends BGLogger
{
	private Connection con;

	public ModuleManager(Connection con)
	{
		this.con = con;
	}

	/**
	 * Shared by all instances and threads: the time of the last successful refresh, and each
	 * module name mapped to every id found for it.
	 */
	private static long lastUpdateTime = 0;
	private static Map<String, int[]> moduleIds = new HashMap<>();

	public static int getModuleIdByName(String moduleName)
	{
		int moduleId = 0;
		// The period setting is in seconds and defaults to 300, so with the default a refresh
		// happens when more than 300000 ms have passed since the last success.
		if(System.currentTimeMillis() > lastUpdateTime + 1000L*Setup.getSetup().getLong("module.ids.update.period", 5*60))
		{
			try (Connection con = Setup.getSetup().getDBConnectionFromPool())
			{
				Map<String, int[]> newModuleIds = new HashMap<>();
				// Each row appends its id to the array for its name, so a name used by two module
				// rows ends up with an array of length 2.
				new ModuleDao(con).list().forEach(a -> {
					String module = a.getName();
					int[] ids1 = newModuleIds.get(module);
					ids1 = ids1 == null ? new int[1] : Arrays.copyOf(ids1, ids1.length + 1);
					newModuleIds.put(module, ids1);
					ids1[ids1.length - 1] = a.getId();
				});
				// The whole map is replaced at once, so lookups see either the old or the new map
				// and never a half-built one.
				moduleIds = newModuleIds;
				lastUpdateTime = System.currentTimeMillis();
			}
			catch (Exception ex)
			{
				// On failure lastUpdateTime is left alone, so the next call tries again while the
				// old map keeps answering.
				LoggerFactory.getLogger(ModuleManager.class).error("error get moduleId by name", ex);
			}

		}

		int[] ids = moduleIds.get(moduleName);
		// Returns 0 when the name is unknown or when more than one module row has that name.
		if(ids != null && ids.length == 1)
			moduleId = ids[0];

		return moduleId;
	}

	public List<BGModule> getModules(String name) throws Exception
	{
		return new ModuleDao(con).list(name);
	}

	public  List<BGModule> getModules() throws Exception
	{
		List<BGModule> result = new ModuleDao(con).list();
		//sort module npay to last line
		List<BGModule> resultSort = new ArrayList<>(result.stream().filter(a -> !a.getName().equals("npay")).toList());
		resultSort.addAll(result.stream().filter(a -> a.getName().equals("npay")).toList());
		return resultSort;
	}

	public BGModule getModule(int id) throws SQLException
	{
		return new ModuleDao(con).get(id);
	}

	public Map<Integer, BGModule> getModulesMap() throws Exception
	{
		Map<Integer, BGModule> result = new HashMap<>();
		new ModuleDao(con).list().forEach(module -> result.put(module.getId(), module));
		return result;
	}

	public int addModule(BGInstalledModule module, String title, int userId) throws BGException
	{
		try
		{
			// Adding is refused while setup value "20" is present, with a message saying the
			// server was not restarted after a module install.
			if (ServerUtils.getSetupValue(con, "20") != null)
				throw new BGMessageException("Сервер не был перезапущен после установки модуля!");

			BGModule bgModule = new BGModule().setTitle(title).setName(module.getName());
			// The id is read back from the bean after this call and becomes the returned module
			// id.
			new ModuleDao(con).update(bgModule);
			int moduleId = bgModule.getId();

			InstallerModule.initModule(con, module.getName(), bgModule.getId());

			// The cache is reloaded before the lookups below so that the new module can be found
			// in it.
			ModuleCache.getInstance().reloadModules(con);

			bgModule = ModuleCache.getInstance().getModule(bgModule.getId());
			ApplicationModule applicationModule = ModuleCache.getInstance().getApplicationModule(module.getName());
			if (applicationModule != null && bgModule != null)
			{
				try
				{
					// A failure to start is only logged; the module stays added and its id is
					// still returned.
					applicationModule.start(con, bgModule);
				}
				catch (Exception ex)
				{
					getLogger().error(ex.getMessage(), ex);
				}
			}

			return moduleId;
		}
		catch (SQLException ex)
		{
			throw new BGException(ex);
		}
	}

	public void deleteModule(BGInstalledModule module, int moduleId) throws Exception
	{
		// The contract check runs before any change, so a module in use is left fully intact.
		int count = new ContractModuleDao(con).getContractCountByModuleId(moduleId);
		if (count > 0)
			throw new BGMessageException("Невозможно удалить модуль, который добавлен к договорам. Удалите данный модуль из всех договоров через Групповые операции.");

		InstallerModule.uninstallModuleInstance(con, module.getName(), moduleId);

		new ModuleDao(con).delete(moduleId);

		deleteModuleEventTypes(moduleId);
	}

	public List<String> getInstalledModules() throws Exception
	{
		List<String> result = new ArrayList<>();
		// Returns names only for rows typed 'module' or 'plugin'.
		String query = "SELECT name FROM installed_modules WHERE type IN ('module', 'plugin')";

		try (PreparedStatement ps = con.prepareStatement(query);
			ResultSet rs = ps.executeQuery())
		{
			while (rs.next())
				result.add(rs.getString(1));
		}

		return result;
	}

	public List<BGInstalledModule> getInstalledModules(ComponentType... types) throws Exception
	{
		return new InstalledModulesDao(con).list(types);
	}

	private void deleteModuleEventTypes(int id) throws SQLException
	{
		String query = "DELETE FROM script_event_type WHERE mid=?";

		try (PreparedStatement ps = con.prepareStatement(query))
		{
			ps.setInt(1, id);
			ps.executeUpdate();
		}
	}

	public void deleteInstalledComponent(String name) throws Exception
	{
		new InstalledModulesDao(con).deleteByName(name);

		URL componentDirURL = ModuleManager.class.getResource("/components" + File.separatorChar + name);
		// Paths are sorted in reverse order, so a child such as dir/a/b comes before dir/a and
		// each directory is empty when its own delete runs.
		if (componentDirURL != null)
			Files.walk(Paths.get(componentDirURL.toURI()))
				.map(Path::toFile)
				.sorted((o1, o2) -> -o1.compareTo(o2))
				.forEach(File::delete);

		Path path = VersionInfo.getFilesDatPath();
		if (Files.exists(path))
		{
			List<String> toSave = new ArrayList<>();

			// The trailing tab ends the match at the full name, so removing "foo" keeps a line for
			// "foobar"; the plugin-prefixed form of the name is removed too.
			Files.lines(path).forEach(e -> {
				if (!e.contains("name:" + name + "\t") &&
					!e.contains("name:ru.seltevo.bgbilling.plugins." + name + "\t"))
					toSave.add(e);
			});

			// The file is rewritten with only the kept lines.
			Files.write(path, toSave, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE);
		}

		for (String dir : new String[] {"client", "common", "server"})
		{
			// For name "foo" and dir "server" this looks up /lib/server/foo-server.jar.
			URL libJar = ModuleManager.class.getResource("/lib/" + dir + "/" + name + "-" + dir + ".jar");
			if (libJar != null)
				Files.deleteIfExists(Paths.get(libJar.toURI()));
		}
	}
}
