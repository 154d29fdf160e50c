package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Результат поиска: условия (страница, сортировка, период), с которыми он выполнен, и найденная
 * страница записей. DAO дописывают записи в getList() и проставляют в страницу общее число записей.
 */
public class SearchResult<T> extends Result<T> {
	/**
	 * Ключи сортировки в виде "ключ:направление", см. AbstractDaoConstant.getSQLOrderFields.
	 */
	private String[] sort;
	private Period period;
	/**
	 * Дополнительные условия поиска по именам (на сервере, по веб-сервису не передаются).
	 */
	private final Map<String, Object> attributes = new HashMap<>();

	/**
	 * Without a page, getPage returns null and the list starts empty.
	 */
	public SearchResult() {
	}

	public SearchResult(Page page) {
		setPage(page);
	}

	public SearchResult(Page page, String[] sort) {
		setPage(page);
		this.sort = sort;
	}

	public SearchResult(Period period, Page page) {
		setPage(page);
		this.period = period;
	}

	public SearchResult(Period period, Page page, String[] sort) {
		setPage(page);
		this.period = period;
		this.sort = sort;
	}

	@XmlElement
	public String[] getSort() {
		return sort;
	}

	public SearchResult<T> setSort(String[] sort) {
		this.sort = sort;
		return this;
	}

	@XmlElement
	public Period getPeriod() {
		return period;
	}

	public SearchResult<T> setPeriod(Period period) {
		this.period = period;
		return this;
	}

	public SearchResult<T> setAttribute(String name, Object value) {
		// A later call with the same name replaces the value. A null value reads back as absent in
		// optAttribute.
		attributes.put(name, value);
		return this;
	}

	/**
	 * Значение условия или null, если оно не задано.
	 */
	@SuppressWarnings("unchecked")
	public <V> V getAttribute(String name) {
		// Unchecked cast: the caller chooses V, and a wrong type fails only where the value is
		// used, with ClassCastException.
		return (V) attributes.get(name);
	}

	public <V> Optional<V> optAttribute(String name) {
		return Optional.ofNullable(getAttribute(name));
	}
}
