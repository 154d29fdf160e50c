package ru.seltevo.common.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Обертка над Map для веб-сервисов: JAXB не передает Map как возвращаемое значение или параметр
 * метода, а как свойство бина - передает.
 */
public class MapHolder<K, V> {
	private Map<K, V> map = new HashMap<>();

	public MapHolder() {
	}

	public MapHolder(Map<K, V> map) {
		// The given map is kept as is, so changes through either reference are seen by both. A
		// null map makes getMap return null.
		this.map = map;
	}

	public Map<K, V> getMap() {
		return map;
	}

	public MapHolder<K, V> setMap(Map<K, V> map) {
		this.map = map;
		return this;
	}
}
