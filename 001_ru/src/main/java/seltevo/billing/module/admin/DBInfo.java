/*
 * Holds one billing server profile: the base class's key, title, URL, proxy and credentials, plus
 * client extras such as e-mail, firm title, time zone and DOM nodes for the menu bar, toolbar,
 * params, modules and plugins. The params, modules and plugins nodes are turned into maps by
 * walking their param elements and reading the key and value attributes. A TransferData built from
 * the URL and credentials is created lazily by getTransferData or eagerly by setConnected(true),
 * and dropped by setConnected(false). parseDBInfoFromJson builds profiles with chained setters,
 * which works because the overrides below return DBInfo.
 */
package seltevo.billing.module.admin;

import seltevo.billing.module.common.TransferData;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.client.runner.BGClientRunnerCipher;
import ru.seltevo.bgbilling.client.runner.BGClientRunnerDbInfo;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.model.GuiTitlable;

/**
 * Настройки сервера (БД).
 */
public class DBInfo
    extends BGClientRunnerDbInfo
    implements GuiTitlable
{
    private String dbServerEmail = null;
    private String firmTitle;
    private String user;
    private String serverVersion;
    private TimeZone timeZone = null;
    /**
     * Built from the current URL and credentials; null until first needed, after
     * setConnected(false), or when building it failed.
     */
    private TransferData transferData = null;
    /**
     * DOM nodes are kept as given and shared, not parsed until a map getter or caller reads them.
     */
    private Node menuBarNode = null;
    private Node toolBarNode = null;
    private Node paramsNode = null;
    private Node modulesNode = null;
    private Node pluginsNode = null;
    private boolean localItem = false;

    /**
     * Filled from the JSON "safe" key in parseDBInfoFromJson.
     */
    private boolean saveAccount = false;

    public DBInfo()
    {

    }


    /**
     * Node and TransferData fields are assigned by reference, so the copy shares the same DOM
     * nodes and the same TransferData instance as the source.
     */
    public DBInfo(DBInfo dbInfo)
    {
        setDbServerKey(dbInfo.getDbServerKey());
        setDbServerTitle(dbInfo.getDbServerTitle());
        setDbServerURL(dbInfo.getDbServerURL());
        setDbServerProxyHost(dbInfo.getDbServerProxyHost());
        setDbServerProxyPort(dbInfo.getDbServerProxyPort());
        setDbServerLogin(dbInfo.getDbServerLogin());
        setDbServerPassword(dbInfo.getDbServerPassword());
        dbServerEmail = dbInfo.dbServerEmail;
        transferData = dbInfo.transferData;
        menuBarNode = dbInfo.menuBarNode;
        toolBarNode = dbInfo.toolBarNode;
        paramsNode = dbInfo.paramsNode;
        modulesNode = dbInfo.modulesNode;
        pluginsNode = dbInfo.pluginsNode;
        setLocalItem( dbInfo.isLocalItem() );
        saveAccount = dbInfo.saveAccount;
        setFavorite(dbInfo.isFavorite());
    }

    /**
     * If URI.create or toURL throws (for example on an empty or malformed URL), the exception is
     * dropped and transferData keeps its previous value, so getTransferData can still return null.
     */
    private void createTransferData()
    {
        try
        {
            transferData = new TransferData(URI.create(getDbServerURL()).toURL());
            transferData.setUser(getDbServerLogin(), getDbServerPassword());
        }
        catch (Exception ex)
        {
        }
    }

    public String getDbServerEmail()
    {
        return dbServerEmail;
    }

    public String getFirmTitle()
    {
        return firmTitle;
    }

    @Override
    public String getGuiTitle()
    {
        return getDbServerTitle();
    }

    public Node getMenuBarNode()
    {
        return menuBarNode;
    }

    public Map<String, Preferences> getModulesParamsMap()
    {
        return getModulesParamsMap(true);
    }

    /**
     * The flag selects both the tag name and the source node. getElementsByTagName matches all
     * descendants, not only direct children. For <modules><module id="5"><param key="a"
     * value="1"/></module></modules> the result is {"5" -> Preferences{a=1}}. A repeated id or key
     * keeps the last one, and a missing attribute reads as "" under DOM rules.
     */
    private Map<String, Preferences> getModulesParamsMap(boolean isModule)
    {
        final String tag = isModule ? "module" : "plugin";
        final Node node = isModule ? modulesNode : pluginsNode;

        Map<String, String> res;
        Map<String, Preferences> result = new HashMap<String, Preferences>();
        if (node != null && node.hasChildNodes())
        {
            Element elModules = (Element) node;
            NodeList nlModules = elModules.getElementsByTagName(tag);
            for (int ii = 0; ii < nlModules.getLength(); ii++)
            {
                Element elModule = (Element) nlModules.item(ii);
                NodeList nlParams = elModule.getElementsByTagName("param");
                // A fresh map per module keeps one module's params from leaking into the next
                // Preferences.
                res = new HashMap<String, String>();
                for (int i = 0; i < nlParams.getLength(); i++)
                {
                    Element elParam = (Element) nlParams.item(i);
                    res.put(elParam.getAttribute("key"), elParam.getAttribute("value"));
                }
                result.put(elModule.getAttribute("id"), new Preferences(res));
            }
        }
        return result;
    }

    public Map<String, String> getParamsMap()
    {
        Map<String, String> result = new HashMap<String, String>();
        // Casting a null reference is legal in Java, so this cast before the null check does not
        // throw when no params node is set.
        Element elParams = (Element) paramsNode;
        if (paramsNode != null && paramsNode.hasChildNodes())
        {
            NodeList nlParams = elParams.getElementsByTagName("param");
            for (int i = 0; i < nlParams.getLength(); i++)
            {
                Element elParam = (Element) nlParams.item(i);
                // Keys get a "dbinfo." prefix, so <param key="tz" value="UTC"/> becomes
                // "dbinfo.tz" -> "UTC".
                result.put("dbinfo." + elParam.getAttribute("key"), elParam.getAttribute("value"));
            }
        }
        return result;
    }

    public Map<String, Preferences> getPluginsParamsMap()
    {
        return getModulesParamsMap(false);
    }

    public String getServerVersion()
    {
        return serverVersion;
    }

    public TimeZone getTimeZone()
    {
        return timeZone;
    }

    public Node getToolBarNode()
    {
        return toolBarNode;
    }

    /**
     * Lazy creation means the first call reads the URL, login and password set at that moment;
     * later credential changes are not applied until setConnected(true) rebuilds the object.
     */
    public TransferData getTransferData()
    {
        if (transferData == null)
            createTransferData();
        return transferData;
    }

    public String getUser()
    {
        return user;
    }

    public boolean isLocalItem()
    {
        return localItem;
    }

    @Override
    public boolean isSaveAccount()
    {
        return saveAccount;
    }

    /**
     * Passing true always builds a new TransferData from the current settings, replacing any
     * existing one; false discards it so the next getTransferData rebuilds it.
     */
    public void setConnected(boolean connected)
    {
        if (connected)
            createTransferData();
        else
            transferData = null;
    }

    public DBInfo setDbServerEmail(String dbServerEmail)
    {
        this.dbServerEmail = dbServerEmail;
        return this;
    }

    public DBInfo setFirmTitle(String firmTitle)
    {
        this.firmTitle = firmTitle;
        return this;
    }

    public DBInfo setLocalItem(boolean localItem)
    {
        this.localItem = localItem;
        return this;
    }

    public DBInfo setMenuBarNode(Node menuBarNode)
    {
        this.menuBarNode = menuBarNode;
        return this;
    }

    public DBInfo setModulesNode(Node modulesNode)
    {
        this.modulesNode = modulesNode;
        return this;
    }

    public DBInfo setParamsNode(Node paramsNode)
    {
        this.paramsNode = paramsNode;
        return this;
    }

    public DBInfo setPluginsNode(Node pluginsNode)
    {
        this.pluginsNode = pluginsNode;
        return this;
    }

    @Override
    public DBInfo setSaveAccount(boolean saveAccount)
    {
        this.saveAccount = saveAccount;
        return this;
    }

    public DBInfo setServerVersion(String serverVersion)
    {
        this.serverVersion = serverVersion;
        return this;
    }

    public DBInfo setTimeZone(TimeZone timeZone)
    {
        this.timeZone = timeZone;
        return this;
    }

    public DBInfo setToolBarNode(Node toolBarNode)
    {
        this.toolBarNode = toolBarNode;
        return this;
    }

    public DBInfo setUser(String user)
    {
        this.user = user;
        return this;
    }

    /*
     * переопределяем методы, чтобы возвратить DBInfo а не Super.
     *
     */
    @Override
    public DBInfo setDbServerKey(String dbServerKey)
    {
        super.setDbServerKey(dbServerKey);
        return this;
    }

    @Override
    public DBInfo setDbServerTitle(String dbServerTitle)
    {
        super.setDbServerTitle(dbServerTitle);
        return this;
    }

    @Override
    public DBInfo setDbServerURL(String dbServerURL)
    {
        super.setDbServerURL(dbServerURL);
        return this;
    }

    @Override
    public DBInfo setDbServerProxyHost(String dbServerProxyHost)
    {
        super.setDbServerProxyHost(dbServerProxyHost);
        return this;
    }

    @Override
    public DBInfo setDbServerProxyPort(String dbServerProxyPort)
    {
        super.setDbServerProxyPort(dbServerProxyPort);
        return this;
    }

    @Override
    public DBInfo setDbServerJavaHome(String dbServerJavaHome)
    {
        super.setDbServerJavaHome(dbServerJavaHome);
        return this;
    }

    /**
     * Returns null for null input. Missing string keys default to "". The "safe" value goes
     * through Boolean.valueOf, so only "true" in any letter case enables saving the account.
     */
    public static DBInfo parseDBInfoFromJson(JSONObject dbJsonObj)
    {
        DBInfo dbInfo = null;
        if (dbJsonObj != null)
        {
            dbInfo = new DBInfo()
                    .setDbServerKey(dbJsonObj.optString("key", ""))
                    .setDbServerTitle(dbJsonObj.optString("title", ""))
                    .setDbServerURL(dbJsonObj.optString("url", ""))
                    .setDbServerProxyHost(dbJsonObj.optString("proxyHost", ""))
                    .setDbServerProxyPort(dbJsonObj.optString("proxyPort", ""))
                    .setDbServerJavaHome(dbJsonObj.optString("javaHome", ""))
                    .setSaveAccount(Boolean.valueOf(dbJsonObj.optString("safe", "false")));
            //разкодирование данных для авторизации
            String src = dbJsonObj.optString("auth", null);
            // Without an "auth" key, the login and password stay unset.
            if (src != null)
            {
                // The stored text is passed to BGClientRunnerCipher.cipher with true, and the
                // result is read as login, a tab, then password.
                src = BGClientRunnerCipher.cipher(src, true);
                // Limit -1 keeps trailing empty fields, so "admin\t" gives ["admin", ""] with an
                // empty password. Text without a tab yields one element, and pair[1] then throws
                // ArrayIndexOutOfBoundsException.
                String[] pair = src.split("\t", -1);
                dbInfo.setDbServerLogin(pair[0]);
                dbInfo.setDbServerPassword(pair[1]);
            }
        }
        return dbInfo;
    }
}
