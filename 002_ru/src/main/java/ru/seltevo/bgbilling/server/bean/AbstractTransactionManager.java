package ru.seltevo.bgbilling.server.bean;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.time.Duration;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.bean.BGAbstractTransaction;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Common for all external payment source functionality. Contains helpers
 * 
 */
public abstract class AbstractTransactionManager extends BGLogger {
    /** Module id this manager associated for */
    private int moduleId;

    /** Connection to operate with database */
    private Connection con;

    /** Billing setup */
    private Setup setup = null;

    /** Setup for this {@link #moduleId} */
    private ModuleSetup moduleSetup = null;

    /**
     * Creates and initialize manager by connection and module id for which this manager associated
     *
     * @param con database connection
     * @param moduleid module id
     */
    public AbstractTransactionManager(Connection con, int moduleid) {
        super();

        this.con = con;
        this.moduleId = moduleid;

        this.setup = Setup.getSetup();
        this.moduleSetup = setup.getModuleSetup(moduleid);
    }

    /**
     * @return the {@link #con}
     */
    protected Connection getConnection() {
        return con;
    }

    /**
     * @return the {@link #setup}
     */
    protected Setup getSetup() {
        return setup;
    }

    /**
     * @return the {@link #moduleSetup}
     */
    protected ModuleSetup getModuleSetup() {
        return moduleSetup;
    }

    /**
     * @return the {@link #moduleId}
     */
    protected int getModuleId() {
        return moduleId;
    }

    /**
     * @param urlPath
     * @param request "POST" or "GET"
     * @param isOutput not used
     * @param data to send (in case of "POST" )
     * @return data as {@link StringBuilder} from the response or <code>null</code> if no data gotten
     * @throws Exception on request failure
     */
    protected StringBuilder doConnection(String urlPath, String request, boolean isOutput, String data) throws Exception {
        return doConnection(urlPath, request, isOutput, data, null);
    }

    protected StringBuilder doConnection(String urlPath, String request, boolean isOutput, String data, Map<String, String> properties) throws Exception {
        // A null data sends no body, which suits "GET"; the method string is passed to the builder
        // unchanged.
        HttpRequest.Builder requestBuilder = HttpRequest.newBuilder()
                .uri(URI.create(urlPath)).method(request, data != null ? HttpRequest.BodyPublishers.ofString(data) : HttpRequest.BodyPublishers.noBody());

        if (properties != null && !properties.isEmpty()) {
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                if(getLogger().isDebugEnabled()) {
                    getLogger().debug(entry.getKey() + ": " + entry.getValue());
                }

                requestBuilder.header(entry.getKey(), entry.getValue());
            }
        }

        if (data != null && getLogger().isDebugEnabled()) {
            getLogger().debug("Data: {}", data);
        }

        HttpClient.Builder httpClientBuilder = HttpClient.newBuilder();
        setConnectionTimeout(httpClientBuilder, requestBuilder);

        // The status code is not inspected, so an error response's body is returned the same way
        // as a successful one; send blocks until a reply or the request timeout.
        HttpResponse<String> httpResponse = httpClientBuilder.build().send(requestBuilder.build(), HttpResponse.BodyHandlers.ofString());

        final String result = httpResponse.body();
        // An empty or missing body gives null, not an empty builder, so callers must check for
        // null before reading the result.
        return result != null && result.length() != 0 ? new StringBuilder(result) : null;
    }

    /**
     * Called before the client and request are built, so subclasses can override this to change
     * both timeouts for every request.
     */
    protected void setConnectionTimeout(HttpClient.Builder httpClientBuilder, HttpRequest.Builder httpRequestBuilder) {
        // Установка таймаута соединения (для попыток соединения)
        httpClientBuilder.connectTimeout(Duration.ofMillis(1000));
        // Установка таймаута выполнения запроса (для попыток получения данных)
        httpRequestBuilder.timeout(Duration.ofMillis(5000));
    }

    /**
     * Sets/adds pair key/value to data
     *
     * @param data source data where value is set
     * @param key
     * @param value
     * @return Resultant string
     */
    protected String setParameter(String data, String key, String value) {
        String result = "";
        boolean isSet = false;

        for(String line : data.split("\n")) {
            final boolean isValue = line.startsWith(key + "=");
            isSet = isSet || isValue;

            // Every line starting with "key=" is replaced, so duplicate keys all get the new
            // value, e.g. "a=1\nb=2" with b=3 becomes "a=1\nb=3".
            result+= (result.length() == 0 ? "" : "\n") + (isValue ? key + "=" + value : line );
        }

        if(!isSet) {
            // The pair is appended only when no line matched; for empty data the result is just
            // "key=value" with no leading newline.
            result+= (result.length() == 0 ? "" : "\n") + key + "=" + value;
        }

        return result;
    }

    /**
     * Значение параметра из параметров
     */
    protected String getParameter(String data, String key) {
        String result = null;

        for(String line : data.split("\n")) {
            if(line.startsWith(key + "=")) {
                // The last matching line wins, e.g. "a=1\na=2" gives "2"; an absent key gives
                // null.
                result = line.substring(key.length() + 1);
            }
        }

        return result;
    }

    /**
     * Converts data to string representation
     *
     * @param jsonObject input data
     * @return string
     */
    protected static String getParamString(JSONObject jsonObject) {
        StringBuilder params = new StringBuilder();
        getParamString(jsonObject, params, "");
        return params.toString();
    }

    /**
     * Converts jsonObject to string representation starting with params
     *
     * @param jsonObject
     * @param params
     * @return string
     */
    protected static String getParamString(JSONObject jsonObject, String params) {
        StringBuilder result = new StringBuilder(params);
        getParamString(jsonObject, result, "");
        return result.toString();
    }

    /**
     * Converts data to string representation
     *
     * @param jsonObject - data for convert to string
     * @param params - converted data is putting here
     * @param prefix - prefix is putting before some value
     */
    protected static void getParamString(JSONObject jsonObject, StringBuilder params, String prefix) {
        if (jsonObject != null) {
            Iterator<?> it = jsonObject.keySet().iterator();
            while (it.hasNext()) {
                String key = String.valueOf(it.next());

                Object value = jsonObject.get(key);
                if (key != null && value != null) {
                    if (value instanceof JSONObject) {
                        // Nested objects are flattened into dotted keys, so {"a":{"b":1}} yields
                        // the line "a.b=1".
                        getParamString((JSONObject) value, params, prefix + key + ".");
                    } else {
                        // The newline goes before every entry except the first, so text passed as
                        // the starting params is continued on a new line.
                        if (params.length() > 0) {
                            params.append("\n");
                        }

                        params.append(prefix + key).append("=").append(value);
                    }
                }
            }
        }
    }

    /**
     * Payment data of the transaction as string; empty by default
     *
     * @param transaction
     * @return string
     */
    protected <T extends BGAbstractTransaction> String getPaymentData (T transaction) {
        // Subclasses override this to supply the transaction's own payment data.
        return "";
    }
}
