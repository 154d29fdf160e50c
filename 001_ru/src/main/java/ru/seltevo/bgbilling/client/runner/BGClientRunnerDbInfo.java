/*
 * Holds one server connection entry (key, title, URL, Java home, proxy, account, VM arguments,
 * type and two flags) and converts it to and from a JSON object. Instances are built either
 * through the chained setters, each of which returns this, or by
 * parseBGClientRunnerDbInfoFromJson. toJsonObject writes the same property names that the parser
 * reads, so an entry survives a round trip. setProxy copies this entry's proxy into JVM-wide
 * system properties, which makes it global state shared by every entry.
 */
package ru.seltevo.bgbilling.client.runner;

import org.json.JSONObject;

public class BGClientRunnerDbInfo {

    /**
     * Property names shared by the parser and toJsonObject; renaming one of them stops entries
     * that were already written from being read back.
     */
    protected final static String KEY_KEY = "key";
    protected final static String KEY_FAVORITE = "favorite";
    protected final static String KEY_SAVEACCOUNT = "safe";
    protected final static String KEY_JAVA_HOME = "javaHome";
    protected final static String KEY_PROXY_PORT = "proxyPort";
    protected final static String KEY_PROXY_HOST = "proxyHost";
    protected final static String KEY_AUTH = "auth";
    protected final static String KEY_URL = "url";
    protected final static String KEY_TITLE = "title";
    protected final static String KEY_TYPE = "type";
    protected final static String KEY_VM_ARGS = "VMArgs";

    /**
     * All string fields start as null. After parsing, every one except type, login and password is
     * at least an empty string, because optString is given "" as its default.
     */
    private String dbServerKey = null;
    private String dbServerTitle = null;
    private String dbServerURL = null;
    private String dbServerJavaHome = null;
    private String dbServerProxyHost = null;
    private String dbServerProxyPort = null;
    private String dbServerLogin = null;
    private String dbServerPassword = null;
    private String dbServerType = null;
    private String dbServerVMArgs = null;

    private boolean favorite = false;
    private boolean saveAccount = false;

    public BGClientRunnerDbInfo() {
        super();
    }

    /**
     * The previous values are cleared first, so an entry without a proxy does not inherit the
     * proxy that another entry set earlier.
     */
    public void setProxy() {
        System.getProperties().setProperty("proxySet", "false");
        System.getProperties().remove("proxyHost");
        System.getProperties().remove("proxyPort");
        if (dbServerProxyHost != null && dbServerProxyHost.trim().length() > 0
                && dbServerProxyPort != null && dbServerProxyPort.trim().length() > 0) {
            System.getProperties().put("proxySet", "true");
            System.getProperties().put("proxyHost", dbServerProxyHost);
            System.getProperties().put("proxyPort", dbServerProxyPort);
        }
    }

    public String getDbServerKey() {
        return dbServerKey;
    }

    public BGClientRunnerDbInfo setDbServerKey(String dbServerKey) {
        this.dbServerKey = dbServerKey;
        return this;
    }

    public String getDbServerTitle() {
        return dbServerTitle;
    }

    public BGClientRunnerDbInfo setDbServerTitle(String dbServerTitle) {
        this.dbServerTitle = dbServerTitle;
        return this;
    }

    public String getDbServerURL() {
        return dbServerURL;
    }

    public BGClientRunnerDbInfo setDbServerURL(String dbServerURL) {
        this.dbServerURL = dbServerURL;
        return this;
    }

    public String getDbServerJavaHome() {
        return dbServerJavaHome;
    }

    public BGClientRunnerDbInfo setDbServerJavaHome(String dbServerJavaHome) {
        this.dbServerJavaHome = dbServerJavaHome;
        return this;
    }

    public String getDbServerProxyHost() {
        return dbServerProxyHost;
    }

    public BGClientRunnerDbInfo setDbServerProxyHost(String dbServerProxyHost) {
        this.dbServerProxyHost = dbServerProxyHost;
        return this;
    }

    public String getDbServerProxyPort() {
        return dbServerProxyPort;
    }

    public BGClientRunnerDbInfo setDbServerProxyPort(String dbServerProxyPort) {
        this.dbServerProxyPort = dbServerProxyPort;
        return this;
    }

    public String getDbServerLogin() {
        return dbServerLogin;
    }

    public BGClientRunnerDbInfo setDbServerLogin(String dbServerLogin) {
        this.dbServerLogin = dbServerLogin;
        return this;
    }

    public String getDbServerPassword() {
        return dbServerPassword;
    }

    /**
     * A null password is stored as "" and surrounding whitespace is removed, so "  pw " becomes
     * "pw". The getter therefore never returns null once this setter has been called.
     */
    public BGClientRunnerDbInfo setDbServerPassword(String dbServerPassword) {
        if (dbServerPassword == null) {
            dbServerPassword = "";
        }
        this.dbServerPassword = dbServerPassword.trim();
        return this;
    }

    /**
     * Converts the character array to a String and lets the String overload handle null and
     * trimming.
     */
    public BGClientRunnerDbInfo setDbServerPassword(char[] dbServerPassword) {
        setDbServerPassword(dbServerPassword != null ? String.valueOf(dbServerPassword) : null);
        return this;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public BGClientRunnerDbInfo setFavorite(boolean favorite) {
        this.favorite = favorite;
        return this;
    }

    public String getDbServerType() {
        return dbServerType;
    }

    public BGClientRunnerDbInfo setDbServerType(String dbServerType) {
        this.dbServerType = dbServerType;
        return this;
    }

    public String getDbServerVMArgs() {
        return dbServerVMArgs;
    }

    public BGClientRunnerDbInfo setDbServerVMArgs(String dbServerVMArgs) {
        this.dbServerVMArgs = dbServerVMArgs;
        return this;
    }

    public boolean isSaveAccount() {
        return saveAccount;
    }

    public BGClientRunnerDbInfo setSaveAccount(boolean saveAccount) {
        this.saveAccount = saveAccount;
        return this;
    }

    @Override
    public String toString() {
        // Falls back to "-" when no title has been set.
        return getDbServerTitle() != null ? getDbServerTitle() : "-";
    }

    /**
     * Returns null for a null input. Otherwise every field comes from an optional property, so
     * missing properties never throw.
     */
    public static BGClientRunnerDbInfo parseBGClientRunnerDbInfoFromJson(JSONObject jsonObject) {
        BGClientRunnerDbInfo bgClientRunnerDbInfo = null;
        if (jsonObject != null) {
            // Type defaults to null rather than "", which lets the caller tell a missing type from
            // a given one. The two flags are read as strings, and Boolean.valueOf gives true only
            // for "true" in any letter case, so "1" or "yes" yields false.
            bgClientRunnerDbInfo = new BGClientRunnerDbInfo()
                    .setDbServerKey(jsonObject.optString(KEY_KEY, ""))
                    .setDbServerTitle(jsonObject.optString(KEY_TITLE, ""))
                    .setDbServerURL(jsonObject.optString(KEY_URL, ""))
                    .setDbServerJavaHome(jsonObject.optString(KEY_JAVA_HOME, ""))
                    .setDbServerProxyHost(jsonObject.optString(KEY_PROXY_HOST, ""))
                    .setDbServerProxyPort(jsonObject.optString(KEY_PROXY_PORT, ""))
                    .setDbServerType(jsonObject.optString(KEY_TYPE, null))
                    .setDbServerVMArgs(jsonObject.optString(KEY_VM_ARGS, ""))
                    .setFavorite(Boolean.valueOf(jsonObject.optString(KEY_FAVORITE, Boolean.FALSE.toString())))
                    .setSaveAccount(Boolean.valueOf(jsonObject.optString(KEY_SAVEACCOUNT, Boolean.FALSE.toString())));
            // Login and password are set only when an "auth" property is present. Otherwise they
            // stay null.
            String auth = jsonObject.optString(KEY_AUTH, null);
            if (auth != null) {
                // The stored value goes through the cipher helper with flag true and is expected
                // to contain the login and the password separated by a tab. The limit of -1 keeps
                // an empty password after the tab.
                String[] loginPassword = BGClientRunnerCipher.cipher(auth, true).split("\t", -1);
                bgClientRunnerDbInfo.setDbServerLogin(loginPassword[0]);
                bgClientRunnerDbInfo.setDbServerPassword(loginPassword[1]);
            }
        }
        return bgClientRunnerDbInfo;
    }

    /**
     * Writes every field under the keys the parser reads. The flags are written as the strings
     * "true" or "false" to match how they are parsed.
     */
    public JSONObject toJsonObject() {
        JSONObject serverJSONObject = new JSONObject();
        serverJSONObject.put(BGClientRunnerDbInfo.KEY_KEY, getDbServerKey());
        serverJSONObject.put(BGClientRunnerDbInfo.KEY_TITLE, getDbServerTitle());
        serverJSONObject.put(BGClientRunnerDbInfo.KEY_URL, getDbServerURL());
        serverJSONObject.put(BGClientRunnerDbInfo.KEY_JAVA_HOME, getDbServerJavaHome());
        serverJSONObject.put(BGClientRunnerDbInfo.KEY_PROXY_HOST, getDbServerProxyHost());
        serverJSONObject.put(BGClientRunnerDbInfo.KEY_PROXY_PORT, getDbServerProxyPort());
        // With org.json, putting a null value removes the key, so an entry with no type is written
        // without "type" and parses back with a null type.
        serverJSONObject.put(BGClientRunnerDbInfo.KEY_TYPE, getDbServerType());
        serverJSONObject.put(BGClientRunnerDbInfo.KEY_VM_ARGS, getDbServerVMArgs());
        serverJSONObject.put(BGClientRunnerDbInfo.KEY_FAVORITE, String.valueOf(isFavorite()));
        serverJSONObject.put(BGClientRunnerDbInfo.KEY_SAVEACCOUNT, String.valueOf(isSaveAccount()));
        // Account data is written only when saveAccount is set. Login and password are joined with
        // a tab and passed through the cipher helper with flag false, which mirrors the read path.
        if (isSaveAccount()) {
            serverJSONObject.put(BGClientRunnerDbInfo.KEY_AUTH, BGClientRunnerCipher.cipher(getDbServerLogin() + "\t" + getDbServerPassword(), false));
        }
        return serverJSONObject;
    }
}
