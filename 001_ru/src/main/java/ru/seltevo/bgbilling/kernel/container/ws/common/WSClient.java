package ru.seltevo.bgbilling.kernel.container.ws.common;

import jakarta.jws.WebService;
import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;
import jakarta.xml.ws.handler.HandlerResolver;
import jakarta.xml.ws.handler.MessageContext;
import jakarta.xml.ws.soap.MTOM;
import jakarta.xml.ws.soap.MTOMFeature;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

import ru.seltevo.common.Utils;

/**
 * Support class to create clients for BGBilling server objects.
 */
public abstract class WSClient {

    /**
     * Object for SERVICE_MAP object keys.
     */
    public class WSKey {
        /**
         * All four fields take part in both equals and hashCode, so two keys match only when url,
         * interface, module and moduleId are all equal; null fields compare equal to null.
         */
        final String url;
        final Class<?> iface;
        final String module;
        final int moduleId;

        public WSKey(String url, Class<?> iface, String module, int moduleId) {
            super();
            this.url = url;
            this.iface = iface;
            this.module = module;
            this.moduleId = moduleId;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Standard 31-multiplier combination; the field order here must stay in step with the
            // fields compared in equals, or equal keys could hash apart.
            result = prime * result + (iface == null ? 0 : iface.hashCode());
            result = prime * result + moduleId;
            result = prime * result + (module == null ? 0 : module.hashCode());
            result = prime * result + (url == null ? 0 : url.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Exact class comparison rather than instanceof, so a subclass key never equals a
            // plain WSKey.
            if (getClass() != obj.getClass())
                return false;
            WSKey other = (WSKey) obj;
            if (iface == null) {
                if (other.iface != null)
                    return false;
            } else if (!iface.equals(other.iface))
                return false;
            if (moduleId != other.moduleId)
                return false;
            if (module == null) {
                if (other.module != null)
                    return false;
            } else if (!module.equals(other.module))
                return false;
            if (url == null) {
                if (other.url != null)
                    return false;
            } else if (!url.equals(other.url))
                return false;
            return true;
        }
    }

    /**
     * Object for SERVICE_MAP object values.
     */
    public class WSService {
        final Service service;
        final String endpointAddress;

        public WSService(Service service, String endpointAddress) {
            super();
            this.service = service;
            this.endpointAddress = endpointAddress;
        }
    }

    /**
     * Set SAAJMetaFactory implementation.
     */
    static {
        // Set in the static initializer so the SAAJ factory is chosen before any service in this
        // class is created.
        System.setProperty("jakarta.xml.soap.SAAJMetaFactory", "com.sun.xml.messaging.saaj.soap.SAAJMetaFactoryImpl");
    }

    /**
     * Shared cache for server objects proxy services.
     */
    private static final Map<WSKey, WSService> SERVICE_MAP = new ConcurrentHashMap<>();

    /**
     * Provider cache for server objects proxy services.
     */
    private final Map<WSKey, WSService> serviceMap;

    protected WSClient() {
        this(false);
    }

    /**
     * With staticCache every instance shares one process-wide cache; otherwise each client keeps
     * its own, so services are not reused across clients.
     */
    protected WSClient(boolean staticCache) {
        if (staticCache) {
            this.serviceMap = SERVICE_MAP;
        } else {
            this.serviceMap = new ConcurrentHashMap<>();
        }
    }

    /**
     * Get a proxy service from the cache.
     *
     * @param key key for cache get operation
     * @return or <code>null</code>
     */
    protected WSService getService(WSKey key) {
        return serviceMap.get(key);
    }

    /**
     * Put a proxy service to the cache.
     *
     * @param key key for cache put operation
     * @param service
     */
    protected void putService(WSKey key, WSService service) {
        serviceMap.put(key, service);
    }

    /**
     * Get object proxy service with a cache support.
     *
     * @param url server URL
     * @param iface interface class with {@link WebService} annotation
     * @param module module name
     * @param moduleId module instance
     * @return created or from cache Service object
     * @throws MalformedURLException
     */
    protected WSService getService(final String url, Class<?> iface, String module, int moduleId) throws MalformedURLException {
        return getService(new WSKey(url, iface, module, moduleId), url, iface, module, moduleId);
    }

    public static String getNamespace(String packageName) {
        // generate targetNamespace
        if (packageName.length() == 0) {
            return null;
        }
        StringTokenizer st = new StringTokenizer(packageName, ".");
        String namespaces[];
        if (st.countTokens() == 0) {
            namespaces = new String[0];
        } else {
            namespaces = new String[st.countTokens()];
            // Tokens are read left to right but stored from the end of the array, which produces
            // the reversed order.
            for (int i = st.countTokens() - 1; i >= 0; i--) {
                namespaces[i] = st.nextToken();
            }
        }
        StringBuilder namespace = new StringBuilder("http://");
        for (int i = 0; i < namespaces.length; i++) {
            if (i != 0) {
                namespace.append('.');
            }
            namespace.append(namespaces[i]);
        }
        namespace.append('/');
        return namespace.toString();
    }

    /**
     * Get object proxy service with a cache support.
     *
     * @param key cache key
     * @param url server URL
     * @param iface interface class with {@link WebService} annotation
     * @param module module name
     * @param moduleId module instance
     * @return created or from cache Service object
     * @throws MalformedURLException
     */
    protected WSService getService(final WSKey key, final String url, Class<?> iface, String module, int moduleId)
            throws MalformedURLException {
        return getService(key, url, iface, module, moduleId, false);
    }

    protected WSService getService(final WSKey key, String url, Class<?> iface, String module, int moduleId,
            boolean forceServerWsdl) throws MalformedURLException {
        // A cached entry is returned without rechecking the interface annotation or the WSDL.
        WSService result = getService(key);
        if (result != null) {
            return result;
        }

        WebService service = iface.getAnnotation(WebService.class);
        if (service == null) {
            throw new IllegalArgumentException("WebService annotation not found!");
        }

        // An empty targetNamespace or serviceName in the annotation falls back to the derived
        // package namespace and the simple interface name.
        String targetNamespace = service.targetNamespace();
        if (Utils.isEmptyString(targetNamespace)) {
            // generate targetNamespace
            targetNamespace = getNamespace(iface.getPackage().getName());
        }
        String serviceName = service.serviceName();
        if (Utils.isEmptyString(serviceName)) {
            serviceName = iface.getSimpleName();
        }

        String port = iface.getSimpleName();
        String ifaceName = iface.getName();
        if (ifaceName.startsWith("ru.seltevo.bgbilling.")) {
            // Module becomes the package name; a trailing ".common.service" (15 chars) or
            // ".common" (7 chars) is cut off, so "x.y.common.service.Foo" gives module "x.y". The
            // module argument passed in is replaced in these branches.
            module = ifaceName.substring(0, ifaceName.length() - iface.getSimpleName().length() - 1);
            if (module.endsWith(".common.service")) {
                module = module.substring(0, module.length() - 15);
            } else if (module.endsWith(".common")) {
                module = module.substring(0, module.length() - 7);
            }
        } else if (ifaceName.startsWith("ru.seltevo.oss.")) {
            module = ifaceName.substring(0, ifaceName.length() - iface.getSimpleName().length() - 1);
            if (module.endsWith(".common.service")) {
                module = module.substring(0, module.length() - 15);
            } else if (module.endsWith(".common")) {
                module = module.substring(0, module.length() - 7);
            }
        } else if (ifaceName.startsWith("api.")) {
            // For "api." interfaces the leading "api." (4 chars) is dropped and a URL ending in
            // "/executer" is pointed at "/api" instead.
            module = ifaceName.substring(4, ifaceName.length() - iface.getSimpleName().length() - 1);
            url = url.replaceFirst("/executer\\z", "/api");
        } else {
            module = ifaceName.substring(0, ifaceName.length() - iface.getSimpleName().length() - 1);
        }

        String endpointAddress = url + "/" + module + "/" + (moduleId > 0 ? moduleId + "/" : "") + port;
        URL wsdlURL;

        Service webService;

        wsdlURL = iface.getResource(iface.getSimpleName() + ".wsdl");
        // A WSDL bundled next to the interface is preferred; if it cannot be loaded, or
        // forceServerWsdl is set, the WSDL is fetched from the server endpoint.
        if (wsdlURL != null && !forceServerWsdl) {
            try {
                webService = Service.create(wsdlURL, new QName(targetNamespace, serviceName));
            } catch (WebServiceException ex) {
                ex.printStackTrace();
                wsdlURL = URI.create(endpointAddress + "?wsdl").toURL();
                webService = Service.create(wsdlURL, new QName(targetNamespace, serviceName));
            }
        } else {
            wsdlURL = URI.create(endpointAddress + "?wsdl").toURL();
            webService = Service.create(wsdlURL, new QName(targetNamespace, serviceName));
        }

        // add handler resolver into new service
        webService.setHandlerResolver(newHandlerResolver(webService));

        // The service is cached only after the handler resolver is attached, so cached entries are
        // always fully set up.
        result = new WSService(webService, endpointAddress);
        putService(key, result);

        return result;
    }

    /**
     * Gen object proxy to server-side object.
     *
     * @param url server URL (for the {@link #getService} call)
     * @param iface object interface to proxy
     * @param moduleId module instance (for the {@link #getService} call)
     * @return an instance of the proxy or null (see stacktrace)
     */
    protected <T> T getPort(final String url, Class<T> iface, int moduleId) {
        return getPort(url, iface, null, moduleId);
    }

    /**
     * Gen object proxy to server-side object.
     *
     * @param url server URL (for the {@link #getService} call)
     * @param iface object interface to proxy
     * @param module module name (for the {@link #getService} call)
     * @param moduleId module instance (for the {@link #getService} call)
     * @return an instance of the proxy or null (see stacktrace)
     */
    @SuppressWarnings("unchecked")
    protected <T> T getPort(final String url, Class<T> iface, String module, int moduleId) {
        // Only a malformed URL is caught here; it is printed and null is returned. Other runtime
        // failures reach the caller.
        try {
            T port;

            WSKey key = new WSKey(url, iface, module, moduleId);
            WSService service;

            // If creating the port fails with the cached or bundled WSDL, the entry is dropped and
            // rebuilt from the server WSDL once; a second failure propagates.
            try {
                service = getService(key, url, iface, module, moduleId);
                Service webService = service.service;

                // MTOM settings are taken from the interface annotation so the port uses the same
                // attachment threshold as declared.
                MTOMFeature mtomFeature = null;
                MTOM mtom = iface.getAnnotation(MTOM.class);
                if (mtom != null) {
                    mtomFeature = new MTOMFeature(mtom.enabled(), mtom.threshold());
                }

                if (mtomFeature != null) {
                    port = webService.getPort(iface, new WebServiceFeature[] { mtomFeature });
                } else {
                    port = webService.getPort(iface);
                }
            } catch (WebServiceException ex) {
                // remove service from cache and retry after it
                serviceMap.remove(key);
                service = getService(key, url, iface, module, moduleId, true);
                Service webService = service.service;

                MTOMFeature mtomFeature = null;
                MTOM mtom = iface.getAnnotation(MTOM.class);
                if (mtom != null) {
                    mtomFeature = new MTOMFeature(mtom.enabled(), mtom.threshold());
                }

                if (mtomFeature != null) {
                    port = webService.getPort(iface, new WebServiceFeature[] { mtomFeature });
                } else {
                    port = webService.getPort(iface);
                }
            }

            // These request context settings are applied per port, so each call to getPort
            // configures a fresh proxy.
            Map<String, Object> requestContext = ((BindingProvider) port).getRequestContext();

            // maintain the session between calls
            requestContext.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);

            // set service address that will be used after the real WSDL
            requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, service.endpointAddress);

            // request GZIP compression of responses
            Map<String, List<String>> httpHeaders = new HashMap<>();
            httpHeaders.put("Accept-Encoding", Collections.singletonList("gzip"));
            requestContext.put(MessageContext.HTTP_REQUEST_HEADERS, httpHeaders);

            return port;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Create new handler resolver to add into WS service.
     *
     * @param source WS service
     * @return new handler resolver
     */
    public abstract HandlerResolver newHandlerResolver(Service source);
}
