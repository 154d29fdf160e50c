/*
 * Keeps the client's map of billing servers, keyed by server key, plus per-server session state:
 * the active server, which servers are authorized, saved tab panels and the plugin ids a server
 * reports. getManager builds a single instance on first use, and its constructor loads the list
 * from the JSON servers config or, when that is empty, from db.server.* setup properties. connect
 * asks the server for its menu and toolbar document, copies time zone, user id, XML nodes and the
 * plugin set into the DBInfo, then copies its parameters into ClientSetup. flush and writeAuth
 * write entries back to the user config, while saveServersConfig writes the JSON form.
 */
package seltevo.billing.module.common;

import seltevo.billing.module.admin.DBInfo;
import seltevo.billing.module.admin.TransferManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.runner.BGClientRunnerCipher;
import ru.seltevo.bgbilling.client.runner.BGClientRunnerUtil;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractTabbedPane;
import ru.seltevo.bgbilling.kernel.plugin.client.BGPluginManagerClient;
import ru.seltevo.bgbilling.kernel.plugin.client.inpoint.OnStop;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.function.TryCall;
import ru.seltevo.common.function.TryClientReturn;

public class DBInfoManager implements Comparator<DBInfo>
{
	/**
	 * Read from the param section of the JSON config and written back by saveServersConfig.
	 */
	private boolean anySSL = false;
	private DBInfo active = null;
	/**
	 * Key of the last server made active; setActiveDBInfo(null) does not clear it, so flush can
	 * still store it as db.server.default.key after a disconnect.
	 */
	private String defaultServerKey = null;
	private String updateServerKey = null;
	/**
	 * Plugin ids from the last successful menu request, in document order; null until the first
	 * one.
	 */
	private Set<String> serverPluginSet = null;
	/**
	 * Only the value "true" is ever stored, and entries are removed rather than changed, so a
	 * key's presence is what marks a server authorized.
	 */
	private Map<String, String> authorizedKeys = new HashMap<String, String>();
	private Map<String, DBInfo> globalServers = new HashMap<String, DBInfo>();
	/**
	 * Per server key, the contract tab panels captured by saveTabs so that loadTabs can restore
	 * them when the user switches servers.
	 */
	private Map<String, List<JPanel>> tabs = new HashMap<>();
	/**
	 * Selected tab index per server key; removeTabs stores null here so that loadTabs forces no
	 * selection.
	 */
	private Map<String, Integer> selectedTabs = new HashMap<>();
	private String serversListMode = "all";
	
	/**
	 * Captured once at class load, before any server zone replaces the JVM default, so a server
	 * that sends no timeZone gets the startup zone back.
	 */
	private static final TimeZone defaultTimeZone = TimeZone.getDefault();
	private static DBInfoManager manager;

	/**
	 * The first call creates the instance and so runs parseServersConfig; later calls reuse it, so
	 * the server list is read from disk once.
	 */
	public static DBInfoManager getManager()
	{
		if(manager == null)
		{
			manager = new DBInfoManager();
		}

		return manager;
	}
	
	private DBInfoManager()
	{
		parseServersConfig();
	}

	public DBInfo getInfo(String key)
	{
		return key != null ? globalServers.get(key) : null;
	}
	
	/**
	 * Replaces any entry with the same key; unlike removeServer it does not persist, so the change
	 * reaches disk only when saveServersConfig or flush runs later.
	 */
	public void addServer(DBInfo info)
	{
		globalServers.put(info.getDbServerKey(), info);
	}

	public void removeServer(DBInfo info)
	{
		globalServers.remove(info.getDbServerKey());
		saveServersConfig();
	}

	/**
	 * Returns a new list sorted by compare, that is by title; changing it does not change the
	 * stored map.
	 */
	public List<DBInfo> getInfoLists()
	{
		List<DBInfo> result = new ArrayList<DBInfo>();
		for(Map.Entry<String, DBInfo> entry : globalServers.entrySet())
		{
			result.add(entry.getValue());
		}

		Collections.sort(result, this);
		return result;
	}
	
	/**
	 * Filters the title-sorted list, so each of the two halves keeps title order.
	 */
	public List<DBInfo> getInfoLists(boolean favorite)
	{
		List<DBInfo> list = getInfoLists();
		List<DBInfo> result = new ArrayList<DBInfo>();
		
		if(favorite)
		{
			result.addAll(list.stream().filter(w -> w.isFavorite()).toList());
		}
		else
		{
			result.addAll(list.stream().filter(w -> !w.isFavorite()).toList());
		}
		
		return result;
	}
	
	/**
	 * Passing null clears the active server but leaves defaultServerKey at the previous key.
	 */
	public void setActiveDBInfo(DBInfo dbInfo)
	{
		active = dbInfo;
		
		if(dbInfo != null)
		{
			defaultServerKey = dbInfo.getDbServerKey();
		}
	}

	public void setAutorized(DBInfo info, boolean flag)
	{
		if(flag)
		{
			authorizedKeys.put(info.getDbServerKey(), "true");
		}
		else
		{
			authorizedKeys.remove(info.getDbServerKey());
		}
	}
	
	public boolean isAutorized(DBInfo info)
	{
		return authorizedKeys.get(info.getDbServerKey()) != null &&
				authorizedKeys.get(info.getDbServerKey()).equals("true");
	}

	/**
	 * Removes every dbinfo.* setup value of the previously connected server first, so its
	 * parameters cannot mix with this server's.
	 */
	protected void saveParamsToSetup(DBInfo dbInfo)
	{
		ClientSetup clientSetup = ClientSetup.getInstance();

		clientSetup.removeAllWithPrefix("dbinfo.");
		clientSetup.putAll(dbInfo.getParamsMap());
		clientSetup.setModulesParametrs(dbInfo.getModulesParamsMap());
		clientSetup.setPluginsParametrs(dbInfo.getPluginsParamsMap());
	}
	
	/**
	 * Puts the saved panels into the main frame's tabbed pane and selects the stored index only
	 * when one exists.
	 */
	public List<JPanel> loadTabs(DBInfo info)
	{
		List<JPanel> list = tabs.get(info.getDbServerKey());
		
		ContractTabbedPane pane = BGClientBase.getFrame().getTabbedPane();
		pane.setTabList(list);
		
		Integer index = selectedTabs.get(info.getDbServerKey());
		if(index != null)
		{ pane.setSelectedIndex(index); }

		return list;
	}
	
	/**
	 * Empties the saved list in place, so anyone holding that same list sees it emptied too.
	 */
	public void removeTabs(DBInfo info)
	{
		List<JPanel> list = tabs.get(info.getDbServerKey());
		
		if(list != null)
		{ list.clear(); }

		selectedTabs.put(info.getDbServerKey(), null);
	}

	/**
	 * Both flags are cleared before the attempt, so a failed connect leaves the server marked
	 * disconnected and unauthorized; they are set only after performConnect returns true.
	 */
	public boolean connect(DBInfo dbInfo) throws Exception
	{
		setAutorized(dbInfo, false);
		dbInfo.setConnected(false);
		if(!performConnect(dbInfo)) 
		{ return false; }
		dbInfo.setConnected(true);
		setAutorized(dbInfo, true);
		
		return true;
	}
	
	/**
	 * Setup parameters are copied only after the menu request succeeds, so a failed connect leaves
	 * ClientSetup as it was.
	 */
	protected boolean performConnect(DBInfo dbInfo) throws Exception
	{
		if(!setMenuToolBarData(dbInfo)) 
		{ 
			return false; 
		}
		
		saveParamsToSetup(dbInfo);
		return true;
	}

	/**
	 * Returns false when getMenu gives null or the status check fails; in both cases none of the
	 * DBInfo fields below are touched, only the proxy set first.
	 */
	public boolean setMenuToolBarData(DBInfo dbInfo) throws Exception
	{
		dbInfo.setProxy();
		Document doc = getMenu(dbInfo);
		if(doc == null) 
		{ return false; }
		
		if(!ClientUtils.checkStatus(doc)) 
		{
			return false;
		}
		
		// Changes the JVM-wide default zone, so every date formatted later in the client follows
		// it. For example "Europe/Moscow" switches to that zone, while an absent or blank
		// attribute restores the startup zone.
		String timeZone = XMLUtils.selectText(doc, "//data/@timeZone");
		
		if(Utils.notBlankString(timeZone))
		{
			TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
		}
		else
		{
			TimeZone.setDefault(defaultTimeZone);
		}
		
		// A missing or non-numeric userId gives 0.
		ClientSetup.getInstance().setUserId(Utils.parseInt(XMLUtils.selectText(doc, "//data/@userId"), 0));
		
		// "?" appears in the window title when the server omits clientversion.
		String serverVersionNumber = XMLUtils.selectText(doc, "//data/@clientversion", "?");

		BGClientBase.getFrame().setTitle("BGBillingClient (вер. "+serverVersionNumber+")");

		// Reads back the default just set, so the stored zone is either the server's zone or the
		// startup one.
		dbInfo.setTimeZone(TimeZone.getDefault());
		dbInfo.setMenuBarNode(XMLUtils.selectNode(doc, "//menuBar"));
		dbInfo.setToolBarNode(XMLUtils.selectNode(doc, "//toolBar"));
		dbInfo.setParamsNode(XMLUtils.selectNode(doc, "//params"));
		dbInfo.setModulesNode(XMLUtils.selectNode(doc, "//moduleParams"));
		dbInfo.setPluginsNode(XMLUtils.selectNode(doc, "//pluginParams"));
		dbInfo.setFirmTitle(doc.getDocumentElement().getAttribute("firmTitle"));
		dbInfo.setServerVersion(doc.getDocumentElement().getAttribute("serverversion"));
		dbInfo.setUser(doc.getDocumentElement().getAttribute("user"));
		// Replaces the plugin set both in this manager and in the plugin manager.
		setPluginSet (doc);
		
		return (true);
	}

	/**
	 * OnStop hooks run whenever any server is active, no matter which server is being
	 * disconnected. The active server is cleared only when its key equals info's key, so
	 * disconnecting a background server keeps the current one.
	 */
	public void disconnect(DBInfo info)
	{
		if(getActiveDBInfo() != null)
		{
			for(OnStop p : BGPluginManagerClient.getManager().getInvokeables(OnStop.class, false))
			{ p.onStop(); }
		}
		
		info.setConnected(false);
		setAutorized(info, false);
		removeTabs(info);
		
		if(getActiveDBInfo() != null && getActiveDBInfo().getDbServerKey().equals(info.getDbServerKey()))
		{ setActiveDBInfo(null); }
	}

	public DBInfo getActiveDBInfo()
	{
		return active;
	}
	
	public String getDefaultServerKey()
	{
		return defaultServerKey;
	}
	
	/**
	 * A null result is treated by setMenuToolBarData as a failed connect.
	 */
	protected Document getMenu(DBInfo dbInfo)
	{
		Request request = new Request().setModule("admin").setAction("MenuAndToolBar");

		return TryClientReturn.call(() -> TransferManager.getDocument(request, dbInfo), null);
	}
	
	/**
	 * Copies the pane's current tabs into a new list, so later changes to the pane do not alter
	 * the saved snapshot, and records the selected index under the same key.
	 */
	public void saveTabs(DBInfo info)
	{
		List<JPanel> list = tabs.get(info.getDbServerKey());
		
		if(list != null)
		{ list.clear(); }

		list = new ArrayList<JPanel>();
		
		ContractTabbedPane pane = BGClientBase.getFrame().getTabbedPane();
		list.addAll(pane.getTabList());
		
		tabs.put(info.getDbServerKey(), list);
		selectedTabs.put(info.getDbServerKey(), pane.getSelectedIndex());
	}

	/**
	 * Lookup order is the setup value, then a JVM system property with the same key, then
	 * defaultValue.
	 */
	protected String getSetupValue(ClientSetup setup, String key, String defaultValue)
	{
		return setup.get(key, System.getProperty(key, defaultValue));
	}

	/**
	 * Built from authorizedKeys, so the order follows HashMap iteration, not titles.
	 */
	public List<DBInfo> getAuthList()
	{
		List<DBInfo> result = new ArrayList<DBInfo>();
		
		for(String key : authorizedKeys.keySet())
		{
			result.add(getInfo(key));
		}
		
		return result;
	}

	/**
	 * Reads db.server.0.*, db.server.1.* and so on, stopping at the first index whose title or url
	 * is missing; entries for 0, 1 and 3 yield only 0 and 1. Keys become "0", "1", … and the
	 * entries are non-local. An exception ends the scan and the entries read so far are returned.
	 */
	protected List<DBInfo> parseDBInfo()
	{
		List<DBInfo> list = new ArrayList<DBInfo>();
		DBInfo info;
		String prefix;
		int i = 0;
		
		try
		{
			ClientSetup setup = ClientSetup.getInstance();

			while(true)
			{
				prefix = "db.server." + i + ".";
				info = new DBInfo();
				info.setLocalItem(false);
				info.setDbServerKey(String.valueOf(i));
				info.setDbServerTitle(getSetupValue(setup, prefix + "title", null));
				info.setDbServerURL(getSetupValue(setup, prefix + "url", null));
				info.setDbServerProxyHost(getSetupValue(setup, prefix + "proxy.host", ""));
				info.setDbServerProxyPort(getSetupValue(setup, prefix + "proxy.port", ""));
				// Login, password and favorite come from the setup only, without the
				// system-property fallback used for title, url and proxy.
				info.setDbServerLogin(setup.get(prefix + "login", ""));
				info.setDbServerPassword(setup.get(prefix + "password", ""));
				info.setFavorite(Utils.parseBoolean(setup.get(prefix + "favorite", "")));

				if(info.getDbServerTitle() == null || info.getDbServerURL() == null)
				{ break; }

				list.add(info);
				i++;
			}
		}
		catch(Exception ex)
		{
			//ignoring
		}
		
		return list;
	}
	
	/**
	 * Collects the id attribute of every plugin element under pluginParams, in document order with
	 * duplicates dropped; without that node the set is empty, not null.
	 */
	protected void setPluginSet( Document doc ) throws Exception
	{
		Element pluginList;
		
		Set<String> serverPlugins = new LinkedHashSet<String>();
		
		pluginList = XMLUtils.selectElement( doc, "//pluginParams" );
		if( pluginList != null ) {
			Element pluginEl;
			NodeList plugins = pluginList.getElementsByTagName( "plugin" );
			int size = plugins.getLength();
			for( int i = 0; i < size; i++ ) {
				pluginEl = (Element)plugins.item( i );
				serverPlugins.add( pluginEl.getAttribute( "id" ) );
			}
		}

		setServerPluginSet (serverPlugins);
		BGPluginManagerClient.getManager().setPluginsOnServer (serverPlugins);
	}
	
	/**
	 * For each server, all of its user-config keys are removed first and then rewritten. A
	 * non-local server with a saved account gets only its auth entry, and a non-local one without
	 * one gets nothing. A local server gets a tab-separated info line such as "T\tU\t\t\ttrue\t"
	 * (title, url, empty host and port, favorite), plus auth when its login is set.
	 */
	public void flush()
	{
		ClientSetup clientSetup = ClientSetup.getInstance();

		String value;
		String key;

		for(Map.Entry<String, DBInfo> entry : globalServers.entrySet())
		{
			DBInfo info = entry.getValue();
			clientSetup.removeAllWithPrefixFromUserConfig("db.server." + info.getDbServerKey() + ".");

			if(!info.isLocalItem() && info.isSaveAccount())
			{
				writeAuth(info);
				continue;
			}

			if(info.isLocalItem())
			{
				key = "db.server." + info.getDbServerKey() + ".info";
				value = info.getDbServerTitle() + "\t"
						+ info.getDbServerURL() + "\t"
						+ info.getDbServerProxyHost() + "\t"
						+ info.getDbServerProxyPort() + "\t"
						+ info.isFavorite() + "\t";

				clientSetup.getUserConfig().set(key, value);

				if(info.isSaveAccount() && !Utils.isEmptyString(info.getDbServerLogin()))
				{
					writeAuth(info);
				}
			}
		}

		// Rewritten from defaultServerKey and left removed when that is null.
		clientSetup.removeAllWithPrefixFromUserConfig("db.server.default.key");
		if(defaultServerKey != null)
		{
			clientSetup.getUserConfig().set("db.server.default.key", defaultServerKey);
		}

		// Stored through set on the setup rather than directly in the user config.
		if(active != null && Utils.notBlankString(active.getDbServerEmail()))
		{ clientSetup.set("user.email", active.getDbServerEmail()); }

		clientSetup.saveUserConfig();
	}
	
	/**
	 * Fields are tab-separated with a trailing tab, e.g. "u\tp\te\tfalse\t". When cipher returns a
	 * value it is stored under .sauth, otherwise the plain text goes under .auth; on load .sauth
	 * is checked first.
	 */
	public void writeAuth(DBInfo info)
	{
		String auth;
		String key;
		String sauth;
		auth =  info.getDbServerLogin() + "\t"
				+ info.getDbServerPassword() + "\t"
				+ info.getDbServerEmail() + "\t"
				+ info.isFavorite() + "\t";

		sauth = BGClientRunnerCipher.cipher(auth, false);
		key = "db.server." + info.getDbServerKey() + (sauth != null ? ".sauth" : ".auth");
		ClientSetup.getInstance().getUserConfig().set(key, sauth != null ? sauth : auth);
	}

	/**
	 * Writes the title-sorted list together with the default key, list mode and anySSL.
	 */
	protected void saveServersConfig()
	{
		BGClientRunnerUtil.saveServersConfig(getInfoLists(), getDefaultServerKey(), getServersListMode(), isAnySSL());
	}

	public void setServersListMode(String serversListMode)
	{
		this.serversListMode = serversListMode;
	}

	/**
	 * A null mode reads as "all".
	 */
	public String getServersListMode()
	{
		return serversListMode != null ? serversListMode : "all";
	}

	/**
	 * A null object or absent key gives defaultValue; a present value is read as a string.
	 */
	private String getJSONObjectValue(JSONObject jsonObject, String key, String defaultValue)
	{
		return jsonObject != null && jsonObject.has(key) ? jsonObject.getString(key) : defaultValue;
	}

	/**
	 * Works in three passes. First it adds the numbered entries from parseDBInfo. Then it merges
	 * every key that has an info or title entry in the setup, creating local entries for unknown
	 * keys. Finally it decrypts every .sauth entry again, which overrides login, password and
	 * favorite.
	 */
	private void loadDBInfoFromProperties()
	{
		List<DBInfo> serverList = parseDBInfo();
		for(DBInfo info : serverList)
		{
			globalServers.put(info.getDbServerKey(), info);
		}

		DBInfo info;
		String value;
		String auth;
		String sauth;
		String prefix;
		Set<String> serversKeys;
		String[] values;

		ClientSetup clientSetup = ClientSetup.getInstance();

		defaultServerKey = clientSetup.getUserConfig().get("db.server.default.key");
		serversKeys = new HashSet<>();

		prefix = "db.server.";
		ParameterMap serversMap = clientSetup.sub(prefix);

		// Keys are relative to db.server., so "3.info" or "abc.title" give "3" or "abc", while
		// "default.key" does not match.
		Pattern pattern = Pattern.compile("^([\\d\\w]+)\\.(info|title)$");

		for(Map.Entry<String, String> entry : serversMap.entrySet())
		{
			Matcher m = pattern.matcher(entry.getKey());
			if(m.find())
			{
				serversKeys.add(m.group(1));
			}
		}

		for(String key : serversKeys)
		{
			value = serversMap.get(key + ".info");
			auth = serversMap.get(key + ".auth");
			sauth = serversMap.get(key + ".sauth");
			// The encrypted form wins over a plain .auth entry.
			if(sauth != null)
			{ auth = BGClientRunnerCipher.cipher(sauth, true); }

			info = globalServers.get(key);

			if(info == null)
			{
				info = new DBInfo();
				info.setLocalItem(true);

				globalServers.put(key, info);
			}

			// "T\tU\th\t8080\ttrue" gives proxy "h", port "8080" and favorite true. "T\tU" gives
			// an empty proxy and port and takes favorite from the older key
			// server.db.<key>.Favorit.
			if(value != null)
			{
				values = value.split("\t");
				int idx = 0;
				String title = values[idx++];
				String url = values[idx++];
				String proxy = "";
				String port = "";
				boolean favorite = false;
				if(idx < values.length)
				{ proxy = values[idx++]; }
				if(idx < values.length)
				{ port = values[idx++]; }
				if(idx < values.length)
				{ favorite = Utils.parseBoolean(values[idx++]); }
				else
				{
					String favKey = "server.db." + key + ".Favorit";
					favorite = Utils.parseBoolean(clientSetup.getUserConfig().get(favKey));
				}

				info.setDbServerKey(key);
				info.setDbServerTitle(title);
				info.setDbServerURL(url);
				info.setDbServerProxyHost(proxy);
				info.setDbServerProxyPort(port);
				info.setFavorite(favorite);
			}

			if(auth != null)
			{
				// Limit -1 keeps empty fields, so an empty login or password still keeps its
				// position 0 or 1.
				values = auth.split("\t", -1);
				int idx = 0;
				String login = values[idx++];
				String password = values[idx++];

				info.setDbServerLogin(login);
				info.setDbServerPassword(password);
			}

			// A non-empty stored login marks the account as saved, so flush writes its auth back.
			if(!Utils.isEmptyString(info.getDbServerLogin()))
			{ info.setSaveAccount(true); }
		}

		Matcher m2;
		// Takes the part before .sauth when it has no dot, e.g. "3.sauth" gives "3".
		pattern = Pattern.compile("^([^\\.]+)\\.sauth$");

		for(Map.Entry<String, String> entry : serversMap.entrySet())
		{
			String key = entry.getKey();

			if(key.endsWith(".sauth"))
			{
				sauth = serversMap.get(key);
				if(sauth != null)
				{
					String serverKey = null;
					m2 = pattern.matcher(key);

					if(m2.find())
					{ serverKey = m2.group(1); }

					info = globalServers.get(serverKey);
					if(info != null)
					{
						auth = BGClientRunnerCipher.cipher(sauth, true);
						if(auth != null)
						{
							// This split drops trailing empty fields, so writeAuth's
							// "u\tp\te\ttrue\t" gives four fields and position 3 is the favorite
							// flag; shorter data falls back to the older Favorit key.
							values = auth.split("\t");
							int idx = 0;
							String login = values[idx++];
							String password = values[idx++];
							boolean favorite = false;

							// после логина и пароля идут e-mail и признак избранного
							if(values.length > 3)
							{
								idx++;
								favorite = Utils.parseBoolean(values[idx]);
							}
							else
							{
								String favKey = "server.db." + info.getDbServerKey() + ".Favorit";
								favorite = Utils.parseBoolean(clientSetup.getUserConfig().get(favKey));
							}

							info.setDbServerLogin(login);
							info.setDbServerPassword(password);
							info.setFavorite(favorite);

							if(!Utils.isEmptyString(info.getDbServerLogin()))
							{
								info.setSaveAccount(true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * A non-empty JSON config replaces the in-memory list only when it has a servers array, and
	 * all its entries are marked local. Param values missing from the file keep their current
	 * values.
	 */
	protected void parseServersConfig()
	{
		// считываем конфиг-файл серверов; если он не пустой - парсим его,
		// иначе считываем старые свойства.
		TryCall.call(
				() ->
				{
					String serversConfig = BGClientRunnerUtil.loadServersConfig();

					// starting to parse
					if(serversConfig.length() > 0)
					{
						JSONObject serversJsonObject = new JSONObject(serversConfig.toString());

						// parsing servers param
						if(serversJsonObject.has("param"))
						{
							JSONObject serversParamJSONObject = serversJsonObject.getJSONObject("param");

							defaultServerKey = getJSONObjectValue(serversParamJSONObject, "defaultServerKey", defaultServerKey);
							serversListMode = getJSONObjectValue(serversParamJSONObject, "serversListMode", serversListMode);
							// Boolean.valueOf is true only for "true", ignoring case, so any other
							// text turns anySSL off.
							anySSL = Boolean.valueOf(getJSONObjectValue(serversParamJSONObject, "anySSL", String.valueOf(anySSL)));
						}

						// parsing servers
						if(serversJsonObject.has("servers"))
						{
							JSONArray serversJSONArray = serversJsonObject.getJSONArray("servers");
							globalServers.clear();

							for(int index = 0; index < serversJSONArray.length(); index++)
							{
								JSONObject dbInfoJSONObject = serversJSONArray.getJSONObject(index);
								DBInfo dbInfo = DBInfo.parseDBInfoFromJson(dbInfoJSONObject);
								dbInfo.setLocalItem(true);

								globalServers.put(dbInfo.getDbServerKey(), dbInfo);
							}
						}
					}
					else
					{
						loadDBInfoFromProperties();
					}
				}
		);
	}

	public String getUpdateServerKey()
	{ return updateServerKey; }
	
	public void clearUpdateKey() 
	{ updateServerKey = null; }

	/**
	 * True only for the server whose key setUpdate last recorded; after clearUpdateKey no server
	 * matches.
	 */
	public boolean isUpdate(DBInfo dbInfo)
	{ return updateServerKey != null && updateServerKey.equals(dbInfo.getDbServerKey()); }

	public void setUpdate(DBInfo dbInfo)
	{
		updateServerKey = dbInfo.getDbServerKey();
	}	

	public Set<String> getServerPluginSet()
	{
		return serverPluginSet;
	}

	public void setServerPluginSet(Set<String> serverPluginList)
	{
		this.serverPluginSet = serverPluginList;
	}

	public boolean isAnySSL()
	{
		return anySSL;
	}

	public void setAnySSL(boolean anySSL)
	{
		this.anySSL = anySSL;
	}

	/**
	 * Orders by title, so "A" sorts before "B"; entries without a title sort after titled ones.
	 */
	@Override
	public int compare(DBInfo dbInfo1, DBInfo dbInfo2)
	{
		int result = -1;

		if(dbInfo1.getDbServerTitle() != null && dbInfo2.getDbServerTitle() != null)
		{
			result = dbInfo1.getDbServerTitle().compareTo(dbInfo2.getDbServerTitle());
		}
		else if(dbInfo2.getDbServerTitle() != null)
		{ result = 1; }

		return result;
	}
}
