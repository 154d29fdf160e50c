/*
 * Checks that a server entry saved by the runner into the per-user servers file comes back through
 * the manager with every field, and that credentials never reach the stored JSON as plain text.
 * The first test points user.home at a temporary folder so the file is written there, then puts
 * the real home back. The second test works only on the JSON of a single entry in memory.
 */
package ru.seltevo.bgbilling.client.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BGClientRunnerServersConfigTest {

    /**
     * A fresh, empty directory for each test, used as the user home so the real home directory is
     * never written.
     */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void serverSavedToServersJsonIsListedAgain() throws Exception {
        // These properties are set before any runner class is used in this test, so they are
        // already in place when the configuration is read.
        System.setProperty("java.awt.headless", "true");
        System.setProperty("default.config.url", "none");
        // System properties are shared by the whole JVM, so the real home is kept here and
        // restored in the finally block; otherwise later tests would still see the temporary
        // folder.
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getAbsolutePath());
        try {
            BGClientRunnerDbInfo info = new BGClientRunnerDbInfo()
                    .setDbServerKey("k1")
                    .setDbServerTitle("Local test")
                    .setDbServerURL("http://localhost:8080/bgbilling/executer")
                    .setDbServerLogin("admin")
                    .setDbServerPassword("secret")
                    .setSaveAccount(true)
                    .setFavorite(true);
            BGClientRunnerUtil.saveServersConfig(List.of(info), "k1", "all", false);

            // The path is built from the temporary root, matching the user.home set above:
            // <home>/.bgbilling/servers.json.
            File file = new File(home.getRoot(), ".bgbilling" + File.separator + "servers.json");
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            assertTrue(json.contains("Local test"));
            // The title is stored readable, but the password must be encoded, so its text must not
            // appear anywhere in the file.
            assertFalse("password stored in plain text", json.contains("secret"));

            // The manager reads the same file back. The default key "k1" and all fields set above
            // must survive the round trip, and the type comes back as "user" although it was never
            // set.
            BGClientRunnerDbInfoManager manager = BGClientRunnerDbInfoManager.getManager();
            assertEquals("k1", manager.getDefaultServerKey());
            BGClientRunnerDbInfo loaded = manager.getBGClientRunnerDbInfo("k1");
            assertNotNull(loaded);
            assertEquals("Local test", loaded.getDbServerTitle());
            assertEquals("http://localhost:8080/bgbilling/executer", loaded.getDbServerURL());
            assertEquals("user", loaded.getDbServerType());
            assertEquals("admin", loaded.getDbServerLogin());
            assertEquals("secret", loaded.getDbServerPassword());
            assertTrue(loaded.isFavorite());
            assertTrue(loaded.isSaveAccount());
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    @Test
    public void storedLoginIsReadBackOnlyWhenSaved() {
        // A Cyrillic login and an empty password check that encoding keeps non-ASCII text and the
        // empty value intact.
        BGClientRunnerDbInfo info = new BGClientRunnerDbInfo()
                .setDbServerKey("k2")
                .setDbServerLogin("оператор")
                .setDbServerPassword("")
                .setSaveAccount(true);
        JSONObject json = info.toJsonObject();
        // With saveAccount true, the login and password go into an "auth" field that must not hold
        // the login as plain text; parsing decodes it again.
        assertFalse(json.getString("auth").contains("оператор"));
        BGClientRunnerDbInfo loaded = BGClientRunnerDbInfo.parseBGClientRunnerDbInfoFromJson(json);
        assertEquals("оператор", loaded.getDbServerLogin());
        assertEquals("", loaded.getDbServerPassword());

        // With saveAccount false, no "auth" field is written at all, so the parsed entry has a
        // null login.
        json = info.setSaveAccount(false).toJsonObject();
        assertFalse(json.has("auth"));
        loaded = BGClientRunnerDbInfo.parseBGClientRunnerDbInfoFromJson(json);
        assertEquals(null, loaded.getDbServerLogin());
    }
}
