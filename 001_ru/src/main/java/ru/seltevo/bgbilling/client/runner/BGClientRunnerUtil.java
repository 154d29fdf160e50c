/*
 * Supports a client launcher by locating and creating a per-user settings folder under the home
 * directory, reading and writing UTF-8 text files there such as servers.json, and fetching
 * configuration over HTTP through two lazily built shared HttpClient instances, one for each
 * anySSL setting. Text from files and from responses goes through readInputStream, and errors go
 * both to stderr and to the user through Swing dialogs. It also provides SHA-256 hashing to
 * uppercase hex, exact-length binary reads from streams, recursive directory deletion, a readable
 * message for class version errors, and a Java home check.
 */
package ru.seltevo.bgbilling.client.runner;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.swing.JOptionPane;

import org.json.JSONArray;
import org.json.JSONObject;

public class BGClientRunnerUtil {

    /**
     * Built on first use by getHttpClient and then reused for every request with anySSL false; the
     * field below plays the same role for anySSL true.
     */
    private static HttpClient httpClient = null;
    private static HttpClient anySSLHttpClient = null;

    public static File getLocalSettingsFile() {
        // The file name comes from the local.setting.file.name system property, defaulting to
        // "config", and is resolved inside the settings folder.
        return getLocalFile(System.getProperty("local.setting.file.name", "config"));
    }

    public static File getLocalSettingsDir() {
        // The folder is only resolved here, not created; getLocalFile creates it on demand.
        String folderName = System.getProperty("local.setting.folder.name", ".bgbilling");
        return new File(System.getProperty("user.home") + File.separator + folderName);
    }

    /**
     * Returns an existing regular file inside the settings folder, creating the folder and an
     * empty file when missing, or null after showing an error dialog when either step fails.
     */
    public static File getLocalFile(final String fileName) {
        try {
            File file = getLocalSettingsDir();
            if (!file.exists()) {
                if (!file.mkdir()) {
                    // TODO: если нет прав на запись, то при работе со списоком серверов каждый раз будем падать с ошибкой
                    System.err.println("error create dir " + file.getAbsolutePath());
                    showError("Не получилось создать директорию \"" + file.getAbsolutePath() + "\"");
                    return null;
                }
            }
            // A non-directory already sitting at the folder path gives null without any dialog.
            if (!file.isDirectory()) {
                return null;
            }
            file = new File(file.getAbsoluteFile() + File.separator + fileName);
            if (!file.exists()) {
                // The boolean result is ignored because the check below decides whether the file
                // is usable.
                file.createNewFile();
            }
            if (!file.exists() || !file.isFile()) {
                showError("Проблема с файлом \"" + file.getAbsolutePath() + "\":\nНе существует/не файл/не удалось создать");
                return null;
            }
            return file;
        } catch (Exception ex) {
            System.err.println("error get local file " + fileName);
            ex.printStackTrace();
            showError("Проблема с файлом \"" + fileName + "\": " + ex.toString());
            return null;
        }
    }

    public static File getUserFolderForFile(String fileName) {
        // Unlike getLocalFile, this makes a directory named fileName, creating any missing
        // parents; a mkdirs failure is not reported, so callers get the File whether or not it
        // exists.
        File file = new File(getLocalSettingsDir().getAbsolutePath() + File.separator + fileName);
        if(!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static String loadDefaultConfig() throws Exception {
        String config = null;
        // The resource is looked up through the system class loader and turned into a File, so it
        // must be a plain file on disk; a jar: URL makes the File constructor throw
        // IllegalArgumentException.
        URL url = ClassLoader.getSystemResource("config.json");
        if (url != null) {
            config = readFile(new File(url.toURI()));
        }
        return config;
    }

    public static String loadDefaultHttpConfig(String configURL, String defaultConfigURL, boolean anySSL) throws Exception {
        // An explicit configURL wins, then the default.config.url system property, then
        // defaultConfigURL; the value "none" skips the request and returns null.
        String serverURL = configURL != null ? configURL : System.getProperty("default.config.url", defaultConfigURL);
        String config = null;
        if (!"none".equals(serverURL)) {
            config = doRequest(serverURL,null, "GET", null, anySSL);
        }
        return config;
    }

    public static String loadServersConfig() throws IOException {
        // When the settings file cannot be obtained, readFile gets null and returns an empty
        // string; on first run the file is created empty, which also yields "".
        return readFile(getLocalFile("servers.json"));
    }

    public static String doRequest(String serverUrl, String[][] headers, String requestMethod, String outputText, boolean anySSL) throws Exception {
        return readInputStream(getInputStream(serverUrl, headers, requestMethod, outputText, anySSL));
    }

    public static InputStream getInputStream(String serverURL, String[][] headers, String requestMethod, String outputText, boolean anySSL) throws Exception {
        // Header pairs with fewer than two elements are skipped, and any elements past the second
        // are ignored.
        HttpRequest.Builder requestBuilder = HttpRequest.newBuilder(URI.create(serverURL));
        if (headers != null) {
            for (String[] header : headers) {
                if (header.length > 1) {
                    requestBuilder.header(header[0], header[1]);
                }
            }
        }
        // A null outputText sends no body; otherwise the text is sent as UTF-8.
        requestBuilder.method(requestMethod, outputText != null ? HttpRequest.BodyPublishers.ofString(outputText, StandardCharsets.UTF_8) : HttpRequest.BodyPublishers.noBody());
        HttpResponse<InputStream> response = getHttpClient(anySSL).send(requestBuilder.build(), HttpResponse.BodyHandlers.ofInputStream());
        // Any 4xx or 5xx status is reported as FileNotFoundException carrying the URL, so callers
        // cannot tell the exact status apart.
        if (response.statusCode() >= 400) {
            throw new FileNotFoundException(serverURL);
        }
        return response.body();
    }

    /**
     * Keeps one client per anySSL value so both kinds of request share connection settings across
     * calls.
     */
    private static HttpClient getHttpClient(boolean anySSL) {
        if (anySSL) {
            if(anySSLHttpClient == null) {
                anySSLHttpClient = createHttpClient(true);
            }
            return anySSLHttpClient;
        }
        if(httpClient == null) {
            httpClient = createHttpClient(false);
        }
        return httpClient;
    }

    private static HttpClient createHttpClient(boolean anySSL) {
        // The 3000 ms limit covers only connecting; no request timeout is set, and NORMAL follows
        // redirects except from HTTPS to HTTP.
        HttpClient.Builder builder = HttpClient.newBuilder()
                .connectTimeout(Duration.ofMillis(3000))
                .followRedirects(HttpClient.Redirect.NORMAL);
        if (anySSL) {
            try {
                SSLContext sslContext = SSLContext.getInstance(System.getProperty("version.tls", "TLSv1.2"));
                sslContext.init(new KeyManager[0], new TrustManager[] {new BGClientRunnerTrustManager()}, new SecureRandom());
                builder.sslContext(sslContext);
                SSLParameters sslParameters = new SSLParameters();
                sslParameters.setEndpointIdentificationAlgorithm(null);
                builder.sslParameters(sslParameters);
            } catch (Exception e) {
                System.err.println("error init ssl context");
                e.printStackTrace();
            }
        }
        return builder.build();
    }

    /**
     * Returns "" for a null or unreadable file; the stream is closed inside readInputStream when
     * its reader is closed.
     */
    public static String readFile(File file) throws IOException {
        String serversConfig = "";
        if (file != null && file.canRead()) {
            serversConfig = readInputStream(new FileInputStream(file));
        }
        return serversConfig;
    }

    public static String readInputStream(InputStream inputStream) throws IOException {
        StringBuilder serversConfig = new StringBuilder();
        if (inputStream != null) {
            // Closing the reader through try-with-resources also closes the given stream, so
            // callers hand over ownership.
            try (InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
                char target[] = new char[1024];
                int chars = 0;
                while ((chars = inputStreamReader.read(target)) > -1) {
                    serversConfig.append(target, 0, chars);
                }
            }
        }
        return serversConfig.toString();
    }

    public static void saveServersConfig(List<? extends BGClientRunnerDbInfo> serverList, String defaultServerKey, String serversListMode, boolean anySSL) {
        try {
            File file = BGClientRunnerUtil.getLocalFile("servers.json");
            if (file != null && file.canWrite()) {
                JSONObject paramJSONObject = new JSONObject()
                        .put("defaultServerKey", defaultServerKey)
                        .put("serversListMode", serversListMode)
                        .put("anySSL", String.valueOf(anySSL));
                JSONArray serversJSONArray = new JSONArray();
                for (BGClientRunnerDbInfo dbInfo : serverList) {
                    serversJSONArray.put(dbInfo.toJsonObject());
                }
                JSONObject serversJSONObject = new JSONObject()
                        .put("param", paramJSONObject)
                        .put("servers", serversJSONArray);
                // Indenting by 2 keeps the file readable for manual edits; the write replaces the
                // previous contents.
                saveFile(file, serversJSONObject.toString(2));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void saveFile(File file, String outText) throws IOException {
        try (OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            fileWriter.write(outText);
        }
    }

    /**
     * Symbolic links are deleted themselves rather than followed, so targets outside the tree are
     * left alone; for a plain file listFiles returns null and only the file is deleted.
     */
    public static boolean deleteDir(File dir) {
        File[] contents = dir.listFiles();
        if (contents != null) {
            for (File f : contents) {
                if (Files.isSymbolicLink(f.toPath())) {
                    f.delete();
                } else {
                    deleteDir(f);
                }
            }
        }
        // The result reflects only the top-level delete, which fails if any child could not be
        // removed.
        return dir.delete();
    }

    public static String checkUnsupportedClassVersionError(String message) {
        final Pattern p = Pattern.compile("UnsupportedClassVersionError.+recent.+version\\s+(?<need>\\d+).+up\\s+to\\s+(?<has>\\d+)");
        final Matcher m = p.matcher(message);
        if (m.find()) {
            try {
                // A class file major version minus 44 gives the Java release, for example need 55
                // and has 52 become Java 11 and Java 8.
                int vneed = Integer.parseInt(m.group("need")) - 44;
                int vhas = Integer.parseInt(m.group("has")) - 44;
                return String.format("Для запуска клиента требуется Java %d, а запускается на Java %d\n\n%s", vneed, vhas, message);
            } catch (Exception ex) {
                return message;
            }
        }
        return message;
    }

    public static String randomAlphanumeric(int count) {
        StringBuilder result = new StringBuilder();
        // A count of zero or below returns an empty string.
        if (count > 0) {
            // The alphabet has 62 characters, each drawn with equal probability per position.
            String sym = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM0987654321";
            Random random = new Random();
            for (int i = 0; i < count; i++) {
                result.append(sym.charAt(random.nextInt(sym.length())));
            }
        }
        return result.toString();
    }

    public static void showError(Object message) {
        showError(message, "Ошибка");
    }

    public static void showError(Object message, String title) {
        // The dialog is modal and blocks the calling thread until the user closes it.
        JOptionPane.showMessageDialog(JOptionPane.getRootFrame(), message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Reads the stream in 1024-byte chunks until end of stream; the stream is not closed here, so
     * the caller owns it.
     */
    public static String sha256Hex(final InputStream data) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");

        byte buffer[] = new byte[1024];
        int read = data.read(buffer, 0, 1024);
        while (read > -1) {
            digest.update(buffer, 0, read);
            read = data.read(buffer, 0, 1024);
        }

        return bytesToHexString(digest.digest());
    }

    public final static char[] HEX = new char[] { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };


    public static String bytesToHexString(final byte[] bytes) {
        if (bytes == null || bytes.length == 0)
            return "";

        char[] chars = new char[(bytes.length * 2)];

        for (int i = 0, j = 0; i < bytes.length; i++) {
            // Masking with 0xFF undoes sign extension, so byte -1 becomes 255 and maps to "FF",
            // while 0x0A maps to "0A".
            int v = bytes[i] & 0xFF;
            chars[j++] = HEX[v >>> 4];
            chars[j++] = HEX[v & 0x0F];
        }
        return new String(chars);
    }

    public static String sha256Hex(final File file) throws Exception {
        try (InputStream is = new FileInputStream(file)) {
            return sha256Hex(is);
        }
    }

    /**
     * ByteBuffer is big-endian by default, so bytes 00 00 00 00 00 00 01 02 give 258; an array
     * other than 8 bytes long makes put or getLong throw.
     */
    private static long bytesToLong(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.put(bytes);
        // flip moves the position back to 0 so getLong reads the bytes just written.
        buffer.flip();//need flip
        return buffer.getLong();
    }

    /**
     * Loops because a single read may return fewer bytes than asked; the offset bytes.length - len
     * is where the next chunk lands, and an early end of stream throws EOFException.
     */
    public static byte[] getBytes(InputStream inputStream, int len) throws IOException {
        byte[] bytes = new byte[len];
        int b;
        while(len > 0) {
            b = inputStream.read(bytes, bytes.length - len, len);
            if (b < 0) {
                throw new EOFException();
            }
            len -= b;
        }
        return bytes;
    }

    public static long getLong(InputStream inputStream) throws IOException {
        return bytesToLong(getBytes(inputStream, 8));
    }

    public static String getString(InputStream inputStream, int len) throws IOException {
        // len counts bytes, not characters, so a multi-byte UTF-8 character split at the boundary
        // decodes to a replacement character.
        return new String(getBytes(inputStream, len), StandardCharsets.UTF_8);
    }

    public static boolean isJavaHomeValid(String javaHomePath) {
        // Only existence of bin/java.exe or bin/java is checked, not whether it can run.
        File javaFile = Paths.get(javaHomePath, "bin", "java.exe").toFile();
        if(!javaFile.exists()) {
            javaFile = Paths.get(javaHomePath, "bin", "java").toFile();
            return javaFile.exists();
        }
        else {
            return true;
        }
    }
}
