/*
 * Keeps the client's settings as a single shared instance that lays per-user values over base
 * preferences loaded from a URL. initSetup builds the instance once under a lock and reads the
 * user settings file. If that file names a numbered local config, initSetup also merges that
 * file's text into the base data. get and sub look in the user values first and fall back to the
 * base data. saveUserConfig writes the user values back sorted by key. The module and plugin
 * parameter maps must be set through their setters before their getters are used.
 */
package ru.seltevo.bgbilling.client.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.client.runner.BGClientRunnerUtil;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.TryCall;

public class ClientSetup
    extends Preferences
{
    /**
     * The lazily created shared instance; getInstance returns null until initSetup has run.
     */
    private static ClientSetup setup;
    /**
     * Lock object that makes creation in initSetup happen once even when several threads call it.
     */
    private static Object mutex = new Object();

    private int userId = 0;

    /**
     * User-level values that take priority over the inherited base data; loadUserConfig replaces
     * the whole object rather than merging into it.
     */
    protected Preferences userProperties = new Preferences();
    private Map<String, Preferences> modulesParametrs;
    private Map<String, Preferences> pluginsParametrs;

    public static void initSetup(URL url)
    {
        synchronized (mutex)
        {
            // Only the first call builds the instance, so a later call with a different URL
            // changes nothing.
            if (setup == null)
            {
                setup = new ClientSetup(url);
                setup.loadUserConfig();

                // A positive id selects a numbered local config file, for example 7 selects
                // local_007.config; a missing key or 0 skips this step.
                int configId = setup.getUserConfig().getInt("local.config.id", 0);
                if (configId > 0)
                {
                    String config = getLocalConfig(configId);

                    // The local config text, with lines ending in "\n", is loaded into the base
                    // data, so its entries rank below the user values in get.
                    TryCall.call(() -> setup.loadData(config, "\n"));
                }
            }
        }
    }

    public static ClientSetup getInstance()
    {
        return setup;
    }

    private ClientSetup(URL url)
    {
        super(url);
    }

    /**
     * A non-null user value wins over the base data. For example, user "a=1" and base "a=2" give
     * "1"; def is used only when neither side has the key.
     */
    @Override
    public String get(String key, String def)
    {
        if (userProperties != null)
        {
            String result = userProperties.get(key, null);
            if (result != null)
            {
                return result;
            }
        }
        return super.get(key, def);
    }

    /**
     * Splits each line at its first '=', so "x=a=b" gives key "x" and value "a=b". Lines without
     * '=' are skipped, and keys and values are not trimmed.
     */
    public void loadUserConfig()
    {
        Preferences properties = new Preferences();
        File file = BGClientRunnerUtil.getLocalSettingsFile();
        if (file != null)
        {
            try
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    int pos = line.indexOf('=');
                    if (pos < 0)
                    {
                        continue;
                    }
                    String key = line.substring(0, pos);
                    String value = line.substring(pos + 1);
                    properties.set(key, value);
                }
                reader.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        // Assigned after the try block, so a read error still leaves the lines read before it, and
        // a null settings file leaves the user values empty.
        userProperties = properties;
    }

    public void saveUserConfig()
    {
        Preferences properties = getUserConfig();
        try
        {
            File file = BGClientRunnerUtil.getLocalSettingsFile();
            // canWrite is false for a file that does not exist yet, so nothing is saved until the
            // settings file is present.
            if (file != null && file.canWrite())
            {
                OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                if (properties != null)
                {
                    List<String> keys = new ArrayList<>();
                    for (Map.Entry<String, String> e : properties.entrySet())
                    {
                        keys.add(e.getKey());
                    }
                    // Sorting gives a stable key order in the file on every save.
                    Collections.sort(keys);
                    for (String key : keys)
                    {
                        fileWriter.write(key);
                        fileWriter.write("=");
                        fileWriter.write(properties.get(key));
                        fileWriter.write("\n");
                    }
                }
                fileWriter.flush();
                fileWriter.close();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Adds to the base data, not to the user values, so saveUserConfig never writes these entries.
     */
    public void putAll(Map<String, String> map)
    {
        data.putAll(map);
    }

    public void removeAllWithPrefix(String prefix)
    {
        // Removes through the iterator so entries can be deleted during the loop without a
        // ConcurrentModificationException.
        Iterator<String> iter = data.keySet().iterator();
        while (iter.hasNext())
        {
            if (iter.next().startsWith(prefix))
            {
                iter.remove();
            }
        }
    }

    /**
     * Changes only the in-memory user values; call saveUserConfig to write the change to the file.
     */
    public void removeAllWithPrefixFromUserConfig(String prefix)
    {
        Preferences props = getUserConfig();
        Iterator<Map.Entry<String, String>> it = props.entrySet().iterator();
        while (it.hasNext())
        {
            if (it.next().getKey().startsWith(prefix))
            {
                it.remove();
            }
        }
    }


    public Preferences getUserConfig()
    {
        return userProperties;
    }

    /**
     * Puts user.email first, then the stored list for key without any copy of user.email. For
     * example, user.email "a" and a stored list of b and a give [a, b].
     */
    public List<String> getUserEmail(String key)
    {
        String userEmailOther = get(key + ".email", "");
        String userEmail = get("user.email", null);

        List<String> emailList = new ArrayList<String>();
        List<String> list = null;
        if (Utils.notBlankString(userEmailOther))
        {
            list = Utils.toList(userEmailOther);
        }
        if (Utils.notBlankString(userEmail))
        {
            emailList.add(userEmail);
            if (list != null && list.size() > 0)
            {
                for (String email : list)
                {
                    if (email.equals(userEmail))
                    {
                        continue;
                    }
                    emailList.add(email);
                }
            }
        }
        else
        {
            if (list != null && list.size() > 0)
            {
                emailList.addAll(list);
            }
        }
        return emailList;
    }

    /**
     * Leaves out user.email because getUserEmail adds it back at the front. The list is stored
     * under key + ".email" and the settings file is rewritten at once.
     */
    public void saveUserEmail(String key, List<String> emailList)
    {
        String userEmail = get("user.email", null);

        StringBuilder sb = new StringBuilder();
        for (String email : emailList)
        {
            if (email.equals(userEmail))
            {
                continue;
            }
            // Addresses are separated by commas so that getUserEmail can split them again.
            if (sb.length() > 0)
            {
                sb.append(",");
            }
            sb.append(email);
        }

        getUserConfig().set(key + ".email", sb.toString());
        saveUserConfig();
    }

    /**
     * Base entries go in first and user entries with the same suffix replace them. User keys lose
     * the prefix: with prefix "mail.", "mail.host=x" becomes "host" -> "x".
     */
    @Override
    public ParameterMap sub(String prefix)
    {
        Map<String, String> result = new HashMap<String, String>();
        for (Map.Entry<String, String> e : super.sub(prefix).entrySet())
        {
            result.put(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : userProperties.entrySet())
        {
            String param_name = e.getKey();
            if (param_name.startsWith(prefix))
            {
                String param_value = e.getValue();
                String suffix = param_name.substring(prefix.length(), param_name.length());
                result.put(suffix, param_value);
            }
        }
        return new ParameterMap.DefaultParameterMap(result);
    }

    public void setModulesParametrs(Map<String, Preferences> modulesParametrs)
    {
        this.modulesParametrs = modulesParametrs;
    }

    public void setPluginsParametrs(Map<String, Preferences> pluginsParametrs)
    {
        this.pluginsParametrs = pluginsParametrs;
    }

    /**
     * Module ids are looked up as decimal strings, such as 12 -> "12".
     */
    public Preferences getModuleParameterPreferences(int moduleId)
    {
        return modulesParametrs.get(String.valueOf(moduleId));
    }

    public Preferences getPluginParameterPreferences(String mid)
    {
        return pluginsParametrs.get(mid);
    }

    public String getModuleParameterValue(int moduleId, String key)
    {
        Preferences moduleParameters = modulesParametrs.get(String.valueOf(moduleId));
        // Returns null when the module has no parameter set.
        return moduleParameters == null ? null : moduleParameters.get(key);
    }
    
    public String getPluginParameterValue(String mid, String key)
    {
        Preferences pluginParameters = pluginsParametrs.get(mid);
        // Returns null when no parameters are stored for mid.
        return pluginParameters == null ? null : pluginParameters.get(key);
    }

    public int getUserId()
    {
        return userId;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    /**
     * Pads the id to at least three digits: 5 gives local_005.config, and 1234 stays
     * local_1234.config.
     */
    public static File getLocalConfigFile(int id)
    {
        DecimalFormat decimalFormat = new DecimalFormat("000");
        File configDir = ClientUtils.getLocalSettingFolder();
        return new File(configDir, "local_" + decimalFormat.format(id) + ".config");
    }

    public static String getLocalConfig(int id)
    {
        StringBuffer config = new StringBuffer();
        File file = getLocalConfigFile(id);
        TryCall.call(() ->  {
            try(BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8")))
            {
                // the first line of the file is skipped
                String line = reader.readLine();
                // Each remaining line is given a "\n" whatever its original line ending was, which
                // matches the separator initSetup passes to loadData.
                while ((line = reader.readLine()) != null)
                {
                    config.append(line).append("\n");
                }
            }
        });
        return config.toString();
    }
}
