/*
 * Builds a single shared map from server key to connection entry by loading several sources in a
 * fixed order: a default JSON config, a JSON config fetched over HTTP, the user's JSON servers
 * config, and finally key=value lines from the local settings file. Each JSON pass may also set
 * global parameters such as the default server key, the list mode, the config URL and the SSL
 * flag, and the HTTP pass depends on values set by the pass before it. When a later JSON source
 * repeats a key whose entry is not of type "user", only account, proxy, VM-argument and flag
 * fields are copied onto the existing entry, while its title, URL, Java home and type are kept.
 * The manager also serves as a title comparator, so it returns entries sorted by title. Removing a
 * server rewrites both the settings file and the JSON servers config.
 */
package ru.seltevo.bgbilling.client.runner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own Comparator so that getInfoLists can sort with this.
 */
public class BGClientRunnerDbInfoManager implements Comparator<BGClientRunnerDbInfo> {

    /**
     * Enabled with the JVM system property "debug"; it switches on tracing to stdout while configs
     * are parsed.
     */
    private boolean debug = false;

    /**
     * These defaults can be overridden by the "param" block of the default config before the HTTP
     * config is loaded.
     */
    private boolean anySSL = false;
    private String configURL = null;
    private String defaultServerKey = null;
    private String serversListMode = "all";

    /**
     * Created lazily by getManager; no synchronization is used.
     */
    private static BGClientRunnerDbInfoManager manager;
    /**
     * Keyed by server key, so a repeated key replaces or merges into one entry rather than adding
     * a second one.
     */
    private Map<String, BGClientRunnerDbInfo> servers = new HashMap<>();

    /**
     * The first call runs the constructor, which reads files and fetches the HTTP config, so that
     * call can be slow.
     */
    public static BGClientRunnerDbInfoManager getManager() {
        if (manager == null) {
            manager = new BGClientRunnerDbInfoManager();
        }
        return manager;
    }

    private BGClientRunnerDbInfoManager() {
        debug = Boolean.parseBoolean(System.getProperty("debug", "false"));
        // Loading happens here, after debug has been read, so the trace output during parsing
        // already respects that flag.
        parseServersConfig();
    }

    /**
     * Each source is wrapped in its own try, so a failure in one source is logged and the
     * remaining sources still load.
     */
    private void parseServersConfig() {
        try {
            parseConfig(BGClientRunnerUtil.loadDefaultConfig(), "config");
        } catch (Exception e1) {
            System.err.println("Error load DefaultConfig! [" + e1.getLocalizedMessage() + "]");
            e1.printStackTrace();
        }

        try {
            // configURL and anySSL used here are the values that the "config" pass just read.
            // Moving this call before the first pass would make it run with the field defaults.
            parseConfig(BGClientRunnerUtil.loadDefaultHttpConfig(configURL, "http://billing.local/servers.json", anySSL), "server");
        } catch (Exception e1) {
            System.err.println("Error load DefaultHttpConfig! [" + e1.getLocalizedMessage() + "]");
            e1.printStackTrace();
        }

        try {
            parseConfig(BGClientRunnerUtil.loadServersConfig(), "user");
            // Runs after the user JSON. Entries from the settings file are added only under keys
            // not already present, and their accounts fill only entries that still lack a login.
            loadDBInfoFromProperties();
        } catch (Exception e1) {
            System.err.println("Error load ServersConfig! [" + e1.getLocalizedMessage() + "]");
            e1.printStackTrace();
        }
    }

    /**
     * A null or empty string is skipped. Malformed JSON at the top level throws out of this method
     * and is caught by the caller.
     */
    private void parseConfig(String serversConfig, String dbServerType) {
        if (serversConfig != null && serversConfig.length() > 0) {
            JSONObject serversJsonObject = new JSONObject(serversConfig);

            // Each parameter keeps its current value when it is absent, so later sources override
            // earlier ones only for the keys they actually contain.
            if (serversJsonObject.has("param")) {
                JSONObject serversParamJSONObject = serversJsonObject.getJSONObject("param");
                defaultServerKey = getJSONObjectValue(serversParamJSONObject, "defaultServerKey", defaultServerKey);
                serversListMode = getJSONObjectValue(serversParamJSONObject, "serversListMode", serversListMode);
                // The HTTP-loaded config cannot change where it is loaded from or the SSL setting.
                if (!"server".equals(dbServerType)) {
                    configURL = getJSONObjectValue(serversParamJSONObject, "configURL", configURL);
                    anySSL = Boolean.valueOf(getJSONObjectValue(serversParamJSONObject, "anySSL", String.valueOf(anySSL)));
                }
            }

            if (serversJsonObject.has("servers")) {
                JSONArray serversJSONArray = serversJsonObject.getJSONArray("servers");
                // The try sits inside the loop, so a bad entry is logged with its index and the
                // remaining entries are still read.
                for (int index = 0; index < serversJSONArray.length(); ++index) {
                    try {
                        if (debug) {
                            System.out.println(dbServerType + ": index = " + index);
                        }
                        JSONObject dbInfoJSONObject = serversJSONArray.getJSONObject(index);
                        if (debug) {
                            System.out.println(dbServerType + ": dbInfoJSONObject = " + dbInfoJSONObject.toString());
                        }
                        BGClientRunnerDbInfo dbInfo = BGClientRunnerDbInfo.parseBGClientRunnerDbInfoFromJson(dbInfoJSONObject);
                        if (debug) {
                            System.out.println(dbServerType + ": dbInfo = " + dbInfo);
                            System.out.println(dbServerType + ": dbInfo.getDbServerKey() = " + dbInfo.getDbServerKey());
                            System.out.println(dbServerType + ": dbInfo.getDbServerType() = " + dbInfo.getDbServerType());
                            System.out.println(dbServerType + ": dbInfo.getDbServerLogin() = " + dbInfo.getDbServerLogin());
                        }
                        // An entry without its own "type" is tagged with the source it came from:
                        // "config", "server" or "user".
                        if (dbInfo.getDbServerType() == null) {
                            dbInfo.setDbServerType(dbServerType);
                        }

                        // Merge rule: for an existing entry of type "config" or "server", the
                        // account-related fields of the new entry are copied onto it, while title,
                        // URL, Java home and type keep their old values. Example: "main" from
                        // "config" with URL A, then "main" from "user" with URL B and login "op",
                        // leaves URL A with login "op".
                        BGClientRunnerDbInfo dbInfoOld = servers.get(dbInfo.getDbServerKey());
                        if (dbInfoOld != null && !dbInfoOld.getDbServerType().equals("user")) {
                            if (debug) {
                                System.out.println(dbServerType + ": dbInfoOld = " + dbInfoOld);
                                System.out.println(dbServerType + ": dbInfoOld.getDbServerType() = " + dbInfoOld.getDbServerType());
                                System.out.println(dbServerType + ": dbInfoOld.getDbServerLogin() = " + dbInfoOld.getDbServerLogin());
                            }
                            dbInfoOld.setDbServerLogin(dbInfo.getDbServerLogin());
                            dbInfoOld.setDbServerPassword(dbInfo.getDbServerPassword());
                            dbInfoOld.setDbServerProxyHost(dbInfo.getDbServerProxyHost());
                            dbInfoOld.setDbServerProxyPort(dbInfo.getDbServerProxyPort());
                            dbInfoOld.setDbServerVMArgs(dbInfo.getDbServerVMArgs());
                            dbInfoOld.setFavorite(dbInfo.isFavorite());
                            dbInfoOld.setSaveAccount(dbInfo.isSaveAccount());
                        } else {
                            if (debug) {
                                System.out.println(dbServerType + ": Add to servers = " + dbInfo);
                            }
                            // Reached for a new key or when the existing entry is of type "user",
                            // in which case the new entry fully replaces it.
                            servers.put(dbInfo.getDbServerKey(), dbInfo);
                        }
                    } catch (Exception e) {
                        System.err.println("Error load server #" + index + " from config (" + dbServerType + ")!");
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the default when the object is null or lacks the key.
     */
    private String getJSONObjectValue(JSONObject jsonObject, String key, String defaultValue) {
        return jsonObject != null && jsonObject.has(key) ? jsonObject.getString(key) : defaultValue;
    }

    public void setDefaultServerKey(String defaultServerKey) {
        this.defaultServerKey = defaultServerKey;
    }

    public String getDefaultServerKey() {
        return defaultServerKey;
    }

    public void setServersListMode(String serversListMode) {
        this.serversListMode = serversListMode;
    }

    public boolean isAnySSL() {
        return anySSL;
    }

    public void setAnySSL(boolean anySSL) {
        this.anySSL = anySSL;
    }

    public String getConfigURL() {
        return configURL;
    }

    public void setConfigURL(String configURL) {
        this.configURL = configURL;
    }

    /**
     * Replaces any entry with the same key without merging and saves nothing; persisting is left
     * to the caller.
     */
    public void addServer(BGClientRunnerDbInfo info) {
        servers.put(info.getDbServerKey(), info);
    }

    /**
     * Removes the entry from memory, deletes its lines from the settings file, then writes the
     * remaining entries and the current parameters back to the servers config.
     */
    public void removeServer(BGClientRunnerDbInfo info) {
        servers.remove(info.getDbServerKey());
        removeServerFromUserConfig(info.getDbServerKey());
        BGClientRunnerUtil.saveServersConfig(getInfoLists(), getDefaultServerKey(), getServersListMode(), isAnySSL());
    }

    public String getServersListMode() {
        // Never returns null; a null mode reads as "all".
        return serversListMode != null ? serversListMode : "all";
    }

    public BGClientRunnerDbInfo getBGClientRunnerDbInfo(String key) {
        return key != null ? servers.get(key) : null;
    }

    /**
     * Returns a new list, so callers may change it without touching the map. Entries with titles
     * come before entries without one, and titles are ordered by String.compareTo, which is
     * case-sensitive.
     */
    public List<BGClientRunnerDbInfo> getInfoLists() {
        List<BGClientRunnerDbInfo> result = new ArrayList<>();
        for (Map.Entry<String, BGClientRunnerDbInfo> entry : servers.entrySet()) {
            result.add(entry.getValue());
        }
        Collections.sort(result, this);
        return result;
    }

    /**
     * With favorite true only favorite entries are kept; with false every entry is returned.
     */
    public List<BGClientRunnerDbInfo> geInfoLists(boolean favorite) {
        List<BGClientRunnerDbInfo> allList = getInfoLists();
        List<BGClientRunnerDbInfo> result = new ArrayList<BGClientRunnerDbInfo>();
        result.addAll(allList.stream().filter(w -> favorite ? w.isFavorite() : true).toList());
        return result;
    }

    /**
     * Parses the settings file as UTF-8 key=value lines and returns an empty map when there is no
     * file. On a read error it logs the error and returns whatever was read so far.
     */
    private Map<String, String> loadUserConfig() {
        Map<String, String> properties = new HashMap<>();

        File file = BGClientRunnerUtil.getLocalSettingsFile();
        if (file != null) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Splits at the first '=', so "a=b=c" yields key "a" and value "b=c". Lines
                    // with no '=' are skipped, and a repeated key keeps its last value.
                    int pos = line.indexOf('=');
                    if (pos < 0 || pos >= line.length()) {
                        continue;
                    }
                    properties.put(line.substring(0, pos), line.substring(pos + 1));
                }

                reader.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return properties;
    }

    /**
     * Reads entries stored as "db.server.<key>.<field>" lines. A first pass creates entries, and a
     * second pass fills in accounts for entries that have no login.
     */
    private void loadDBInfoFromProperties() {
        Map<String, String> preferences = loadUserConfig();

        // A default key from the JSON configs takes precedence over the one in the settings file.
        if (defaultServerKey == null) {
            defaultServerKey = preferences.getOrDefault("db.server.default.key", defaultServerKey);
        }

        Map<String, String> serversMap = new HashMap<>();

        for (Map.Entry<String, String> entry : preferences.entrySet()) {
            if (entry.getKey().startsWith("db.server.")) {
                // Strips the 10-character prefix "db.server.", so "db.server.main.info" becomes
                // "main.info".
                serversMap.put(entry.getKey().substring(10), entry.getValue());
            }
        }

        // Matches "<key>.info" or "<key>.title", where the key is made of word characters.
        // "default.key" does not match, so the default-key line creates no entry.
        Pattern pattern = Pattern.compile("^([\\d\\w]+)\\.(info|title)$");

        for (Map.Entry<String, String> entry : serversMap.entrySet()) {
            Matcher m = pattern.matcher(entry.getKey());
            if (m.find()) {
                addServer(m.group(1), serversMap);
            }
        }

        // Matches "<key>.auth" and "<key>.sauth"; for each match both variants are looked up and
        // passed on together.
        pattern = Pattern.compile("^([\\d\\w]+)\\.(s*auth)$");

        for (Map.Entry<String, String> entry : serversMap.entrySet()) {
            Matcher m = pattern.matcher(entry.getKey());
            if (m.find()) {
                updateServer(m.group(1), serversMap.get(m.group(1) + ".auth"), serversMap.get(m.group(1) + ".sauth"));
            }
        }
    }

    /**
     * Builds one entry from the settings-file values for the given key.
     */
    private void addServer(String key, Map<String, String> serversMap) {
        BGClientRunnerDbInfo info = servers.get(key);

        // Keys already loaded from JSON are left untouched, so the JSON sources win over the
        // settings file.
        if (info != null) {
            return;
        }

        // The entry is put into the map before its fields are filled, so it is present even when
        // only a ".title" line exists.
        info = new BGClientRunnerDbInfo();
        servers.put(key, info);

        String value = serversMap.get(key + ".info");

        if (value != null) {
            String[] values = value.split("\t");

            int idx = 0;
            String title = values[idx++];
            String url = values[idx++];
            String proxy = "";
            String port = "";
            boolean favorite = false;

            if (idx < values.length) {
                proxy = values[idx++];
            }

            if (idx < values.length) {
                port = values[idx++];
            }

            if (idx < values.length) {
                String val = values[idx++];
                // Accepts "1", or "true", "yes" or "on" in any letter case; any other value means
                // not favorite.
                favorite = val.equals("1") || val.equalsIgnoreCase("true") || val.equalsIgnoreCase("yes") || val.equalsIgnoreCase("on");
            }

            info.setDbServerKey(key);
            info.setDbServerTitle(title);
            info.setDbServerURL(url);
            info.setDbServerProxyHost(proxy);
            info.setDbServerProxyPort(port);
            info.setFavorite(favorite);
        }

        String auth = serversMap.get(key + ".auth");
        String sauth = serversMap.get(key + ".sauth");

        // When both are present, the sauth value, passed through the cipher helper with flag true,
        // takes the place of the plain auth value.
        if (sauth != null) {
            auth = BGClientRunnerCipher.cipher(sauth, true);
        }

        if (auth != null) {
            // The limit of -1 keeps an empty password, so "op\t" yields login "op" and password
            // "".
            String[] values = auth.split("\t", -1);

            int idx = 0;
            String login = values[idx++];
            String password =  values[idx++];
            boolean favorite = false;

            if (values.length > 3) {
                idx++;
                String val = values[idx];
                favorite = val.equals("1") || val.equalsIgnoreCase("true") || val.equalsIgnoreCase("yes") || val.equalsIgnoreCase("on");
            }

            info.setDbServerLogin(login);
            info.setDbServerPassword(password);
            info.setFavorite(favorite);
            // The account is marked as saved whenever a non-empty login was found.
            info.setSaveAccount(info.getDbServerLogin() != null && !info.getDbServerLogin().isEmpty());
        }
    }

    /**
     * Fills in the account only for an existing entry whose login is null or empty, such as a JSON
     * entry without "auth". Because both the .auth and .sauth lines trigger a call, the second
     * call does nothing once the first has set a non-empty login.
     */
    private void updateServer(String key, String auth, String sauth) {
        BGClientRunnerDbInfo info = servers.get(key);

        if (info != null && (info.getDbServerLogin() == null || info.getDbServerLogin().isEmpty())) {
            // As in addServer, sauth takes precedence over auth.
            if (sauth != null) {
                auth = BGClientRunnerCipher.cipher(sauth, true);
            }

            if (auth != null) {
                String[] values = auth.split("\t", -1);

                int idx = 0;
                String login = values[idx++];
                String password =  values[idx++];
                boolean favorite = false;

                if (values.length > 3) {
                    idx++;
                    String val = values[idx];
                    favorite = val.equals("1") || val.equalsIgnoreCase("true") || val.equalsIgnoreCase("yes") || val.equalsIgnoreCase("on");
                }

                info.setDbServerLogin(login);
                info.setDbServerPassword(password);
                info.setFavorite(favorite);
            }
        }
    }

    /**
     * Drops the server's lines that start with its ".info" or ".sauth" key. The file is rewritten
     * only when at least one line was removed.
     */
    private void removeServerFromUserConfig(String serverKey) {
        Map<String, String> preferences = loadUserConfig();
        boolean change = false;
        Map<String, String> preferencesNew = new HashMap<>();
        for (Map.Entry<String, String> entry : preferences.entrySet()) {
            if (entry.getKey().startsWith("db.server." + serverKey + ".info") 
                    || entry.getKey().startsWith("db.server." + serverKey + ".sauth")) {
                change = true;
            } else {
                preferencesNew.put(entry.getKey(), entry.getValue());
            }
        }
        if (change) {
            saveUserConfig(preferencesNew);
        }
    }

    /**
     * Rewrites the whole settings file. A null map leaves the file empty.
     */
    public void saveUserConfig(Map<String, String> properties) {
        File file = BGClientRunnerUtil.getLocalSettingsFile();

        // canWrite is false for a file that does not exist, so nothing is created here and the
        // call silently does nothing.
        if (file != null && file.canWrite()) {
            try (OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
                if (properties != null) {
                    List<String> keys = new ArrayList<>();

                    for (Map.Entry<String, String> e : properties.entrySet()) {
                        keys.add(e.getKey());
                    }

                    // Keys are sorted so that the file order is stable across saves, because
                    // HashMap iteration order is not.
                    Collections.sort(keys);

                    for (String key : keys) {
                        fileWriter.write(String.format("%s=%s\n", key, properties.get(key)));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Orders entries by title. An entry with a title sorts before one without, for example "A"
     * against null returns -1 and null against "A" returns 1.
     */
    @Override
    public int compare(BGClientRunnerDbInfo dbInfo1, BGClientRunnerDbInfo dbInfo2) {
        int result = -1;
        if (dbInfo1.getDbServerTitle() != null && dbInfo2.getDbServerTitle() != null) {
            result = dbInfo1.getDbServerTitle().compareTo(dbInfo2.getDbServerTitle());
        } else if (dbInfo2.getDbServerTitle() != null) {
            result = 1;
        }
        return result;
    }
}
