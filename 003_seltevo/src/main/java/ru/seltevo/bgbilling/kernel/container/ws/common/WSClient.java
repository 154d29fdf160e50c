/*
 * Builds and caches JAX-WS Service objects for interfaces annotated with @WebService, and hands
 * out ports set up for one computed endpoint. getPort builds a cache key and asks getService for a
 * cached or newly built Service. It then makes a port with optional MTOM and sets session keeping,
 * the endpoint address and a gzip Accept-Encoding header. getService derives the namespace,
 * service name, module path and address from the interface, and loads the WSDL from the classpath
 * or the server. It attaches the subclass's handler resolver before caching, in either a private
 * map or one static map shared by all clients built with the static flag.
 */
package ru.seltevo.bgbilling.kernel.container.ws.common;

import jakarta.jws.WebService;
import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebServiceException;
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
 * The static initializer runs once when the class loads and sets a JVM-wide system property, so it
 * is in place before any subclass creates a Service.
 */
public abstract class WSClient {
	static {
		// использовать SAAJ от reference implementation
		System.setProperty("jakarta.xml.soap.SAAJMetaFactory", "com.sun.xml.messaging.saaj.soap.SAAJMetaFactoryImpl");
	}

	/**
	 * Shared by every instance built with staticCache true, across all subclasses, so equal keys
	 * from different clients reuse one Service.
	 */
	private static final Map<WSKey, WSService> SERVICE_MAP = new ConcurrentHashMap<>();
	/**
	 * Either SERVICE_MAP or a map owned by this instance; fixed at construction and used by every
	 * lookup, store and eviction below.
	 */
	private final Map<WSKey, WSService> serviceMap;

	/**
	 * Passes no module name; the module argument only takes part in the cache key, because
	 * getService recomputes the module from the interface.
	 */
	protected <T> T getPort(final String url, Class<T> iface, int moduleId) {
		return getPort(url, iface, null, moduleId);
	}

	/**
	 * Cache key over url, interface, module and moduleId, holding the caller's original url before
	 * any /executer rewrite; keys with equal fields are equal whichever client instance created
	 * them.
	 */
	protected class WSKey {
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

		/**
		 * Combines the four fields with the usual 31 multiplier and treats null as 0, so equal
		 * keys always hash alike.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((iface == null) ? 0 : iface.hashCode());
			result = prime * result + moduleId;
			result = prime * result + ((module == null) ? 0 : module.hashCode());
			result = prime * result + ((url == null) ? 0 : url.hashCode());
			return result;
		}

		/**
		 * Null-safe field-by-field comparison; getClass rather than instanceof means a subclass of
		 * WSKey never equals a plain WSKey.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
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
	 * Pairs a built Service with the endpoint address computed for it; getPort uses this address
	 * to override whatever address the WSDL declares.
	 */
	protected class WSService {

		final Service service;
		final String endpointAddress;

		public WSService(Service service, String endpointAddress) {
			super();
			this.service = service;
			this.endpointAddress = endpointAddress;
		}

	}

	/**
	 * По умолчанию используется собственный кеш сервисов экземпляра.
	 */
	protected WSClient() {
		this(false);
	}

	/**
	 * With staticCache the instance reads and writes the static map; otherwise each client starts
	 * with an empty map of its own, so services are rebuilt per client.
	 */
	protected WSClient(boolean staticCache) {
		if (staticCache) {
			this.serviceMap = SERVICE_MAP;
		} else {
			this.serviceMap = new ConcurrentHashMap<>();
		}
	}

	/**
	 * Plain cache lookup; returns null when nothing is stored for the key.
	 */
	protected WSService getService(WSKey key) {
		return this.serviceMap.get(key);
	}

	protected void putService(WSKey key, WSService service) {
		this.serviceMap.put(key, service);
	}

	protected WSService getService(final String url, Class<?> iface, String module, int moduleId)
			throws MalformedURLException {
		final WSKey key = new WSKey(url, iface, module, moduleId);
		return getService(key, url, iface, module, moduleId);
	}

	public static String getNamespace(String packageName) {
		if (packageName.length() == 0)
			return null;

		StringTokenizer st = new StringTokenizer(packageName, ".");
		final String[] pkgParts;
		if (st.countTokens() == 0) {
			pkgParts = new String[0];
		} else {
			pkgParts = new String[st.countTokens()];
			// The start value reads countTokens once, then the loop fills from the end: with three
			// tokens the first goes to index 2 and the last to index 0.
			for (int i = st.countTokens() - 1; i >= 0; i--) {
				pkgParts[i] = st.nextToken();
			}
		}

		StringBuilder namespace = new StringBuilder("http://");
		for (int i = 0; i < pkgParts.length; i++) {
			if (i != 0) {
				namespace.append('.');
			}
			namespace.append(pkgParts[i]);
		}
		namespace.append('/');
		return namespace.toString();
	}

	protected WSService getService(final WSKey key, final String url, Class<?> iface, String module, int moduleId)
			throws MalformedURLException {
		return getService(key, url, iface, module, moduleId, false);
	}

	/**
	 * Cache first; otherwise derive names and address, build the Service and store it.
	 * forceServerWsdl skips the classpath WSDL and always fetches endpointAddress?wsdl.
	 */
	protected WSService getService(final WSKey key, String url, Class<?> iface, String module, int moduleId,
			boolean forceServerWsdl) throws MalformedURLException {
		WSService result = getService(key);
		if (result != null) {
			return result;
		}

		// Interfaces without @WebService fail with IllegalArgumentException before any network
		// access.
		WebService service = iface.getAnnotation(WebService.class);
		if (service == null) {
			throw new IllegalArgumentException("WebService annotation not found!");
		}

		// Empty annotation values fall back to the namespace derived from the interface's package
		// and to its simple name; the pair forms the service QName.
		String n = service.targetNamespace();
		if (Utils.isEmptyString(n)) {
			n = getNamespace(iface.getPackage().getName());
		}
		String s = service.serviceName();
		if (Utils.isEmptyString(s)) {
			s = iface.getSimpleName();
		}
		// The module argument is replaced in every branch below, so the value passed in matters
		// only for the cache key.
		final String name = iface.getSimpleName();
		final String ifaceName = iface.getName();
		// Example: ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService gives
		// module "ru.seltevo.bgbilling.kernel.contract.api".
		if (ifaceName.startsWith("ru.seltevo.bgbilling.")) {
			// Classes from kernel - remove package and Service class name: ru.seltevo.bgbilling.kernel.container, ru.seltevo.bgbilling.modules.inetkbfo
			module = ifaceName.substring(0, ifaceName.length() - iface.getSimpleName().length() - 1); // -1 remove period
			// The longer suffix is tested first, so ".common.service" is removed whole rather than
			// leaving ".service" behind.
			if (module.endsWith(".common.service")) {
				module = module.substring(0, module.length() - ".common.service".length());
			} else if (module.endsWith(".common")) {
				module = module.substring(0, module.length() - ".common".length());
			}
		}else if (ifaceName.startsWith("ru.seltevo.oss.")) {
			// Classes from ru.seltevo.oss - remove package and Service class name
			module = ifaceName.substring(0, ifaceName.length() - iface.getSimpleName().length() - 1); // -1 remove period
			if (module.endsWith(".common.service")) {
				module = module.substring(0, module.length() - ".common.service".length());
			} else if (module.endsWith(".common")) {
				module = module.substring(0, module.length() - ".common".length());
			}
		}else if (ifaceName.startsWith("api.")) {
			// API classes: api.payment, api.contract
			module = ifaceName.substring("api.".length(), ifaceName.length() - iface.getSimpleName().length() - 1); // -1 remove period
			// endpoint URL ending with /executer is served under /api
			url = url.replaceFirst("/executer\\z", "/api");
		} else {
			// Classes from a required library - remove Service class name
			module = ifaceName.substring(0, ifaceName.length() - iface.getSimpleName().length() - 1); // -1 remove period
		}
		// For api.payment.PaymentService the module is "payment". With url U, module m, moduleId 3
		// and simple name X the address is U/m/3/X; a moduleId of 0 or below drops that segment,
		// giving U/m/X.
		final String endpointAddress = url + "/" + module + "/" + (moduleId > 0 ? moduleId + "/" : "") + name;

		final URL wsdlURL;
		Service webService;
		// Looks for a WSDL named after the interface's simple name, in the interface's own package
		// on the classpath.
		wsdlURL = iface.getResource(iface.getSimpleName() + ".wsdl");
		if (wsdlURL != null && !forceServerWsdl) {
			try {
				webService = Service.create(wsdlURL, new QName(n, s));
			} catch (WebServiceException ex) {
				// Any WebServiceException from the bundled WSDL is printed and the server's ?wsdl
				// is fetched instead; a failure there reaches the caller.
				ex.printStackTrace();
				// если неправильная версия сервиса, пока только так
				URL serverUrl = URI.create(endpointAddress + "?wsdl").toURL();
				webService = Service.create(serverUrl, new QName(n, s));
			}
		} else {
			URL serverUrl = URI.create(endpointAddress + "?wsdl").toURL();
			webService = Service.create(serverUrl, new QName(n, s));
		}

		// Handlers are attached before caching, so every cached Service, and every port later made
		// from it, uses the subclass's handler chain.
		webService.setHandlerResolver(newHandlerResolver(webService));
		result = new WSService(webService, endpointAddress);
		// Concurrent first calls for one key can each build a Service; the last put stays in the
		// map.
		this.putService(key, result);
		return result;
	}

	/**
	 * Returns a configured proxy, or null when the address cannot form a URL. A
	 * WebServiceException on the first attempt evicts the entry and retries once with the server
	 * WSDL; an exception from that retry reaches the caller.
	 */
	protected <T> T getPort(final String url, Class<T> iface, String module, int moduleId) {
		try {
			WSService service;
			// Built from the caller's url and module, so it matches the key getService stores
			// under.
			final WSKey key = new WSKey(url, iface, module, moduleId);
			T port;
			try {
				service = getService(key, url, iface, module, moduleId);
				final Service webService = service.service;
				MTOMFeature mtomFeature = null;
				// @MTOM on the interface becomes a feature with its enabled flag and threshold;
				// without it the port is made without that feature.
				final MTOM mtom = iface.getAnnotation(MTOM.class);
				if (mtom != null) {
					mtomFeature = new MTOMFeature(mtom.enabled(), mtom.threshold());
				}
				if (mtomFeature != null) {
					port = webService.getPort(iface, mtomFeature);
				} else {
					port = webService.getPort(iface);
				}
			} catch (WebServiceException ex) {
				// Without this eviction getService would hand back the same cached Service and
				// never rebuild it from the server WSDL.
				this.serviceMap.remove(key);
				service = getService(key, url, iface, module, moduleId, true);
				final Service webService = service.service;
				MTOMFeature mtomFeature = null;
				final MTOM mtom = iface.getAnnotation(MTOM.class);
				if (mtom != null) {
					mtomFeature = new MTOMFeature(mtom.enabled(), mtom.threshold());
				}
				if (mtomFeature != null) {
					port = webService.getPort(iface, mtomFeature);
				} else {
					port = webService.getPort(iface);
				}
			}
			BindingProvider bindingProvider = (BindingProvider) port;
			Map<String, Object> requestContext = bindingProvider.getRequestContext();
			// Keeps the HTTP session across calls made through this port.
			requestContext.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);

			// Overrides the WSDL address, so a WSDL taken from the classpath still targets the
			// computed endpoint.
			requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, service.endpointAddress);
			
			// включить сжатие
			Map<String, List<String>> httpHeaders = new HashMap<>();
			httpHeaders.put("Accept-Encoding",  Collections.singletonList("gzip"));
			// Replaces any header map already held in the request context.
			requestContext.put(MessageContext.HTTP_REQUEST_HEADERS, httpHeaders);

			return port;
		} catch (MalformedURLException e) {
			// A malformed address is printed and reported as null, so callers must check the
			// result.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Called once per newly built Service, not on cache hits.
	 */
	public abstract HandlerResolver newHandlerResolver(Service service);
}
