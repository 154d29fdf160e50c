/*
 * Collects optional criteria for selecting devices: id, identifier and host text, sets of type and
 * group ids, two pairs of dates, entity attribute filters and a flag for loading group links. The
 * opt methods turn each unset criterion into an empty Optional, treating null, empty sets and
 * blank strings alike, so a consumer can apply a criterion only when it is present. Setters return
 * this, so a filter can be built in one chain.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;

public class DeviceTreeFilter {

	/**
	 * Фильтрация по идентификатору оборудования
	 */
	private String deviceId;

	/**
	 * Фильтрация по идентификационному номеру
	 */
    private String identifier;

    /**
     * Фильтрация по хосту устройства
     */
    private String host;

	/**
	 * Фильтрация по типу оборудования
	 */
	private Set<Integer> deviceTypeIds;

	/**
	 * Фильтрация по группам оборудования
	 */
	private Set<Integer> deviceGroupIds;


	/**
	 * Фильтрация по периоду
	 */
	private Date dateFrom;
	/**
	 * dateFrom and dateTo form one pair, and intersectDateFrom and intersectDateTo form another.
	 * Each bound can be null on its own, and nothing here checks that a start comes before its
	 * end.
	 */
	private Date dateTo;
	private Date intersectDateFrom;
	private Date intersectDateTo;

	/**
	 * Фильтр по параметрам сущности
	 */
	private List<FilterEntityAttr> entityFilter;

	/**
	 * Выбрать оборудование вместе с привязками к группам
	 */
	private boolean loadDeviceGroupLink;

	@XmlAttribute
	public Date getDateFrom() {
		return dateFrom;
	}
	@XmlAttribute
	public Date getDateTo() {
		return dateTo;
	}
	/**
	 * The two id sets and entityFilter have no XmlAttribute, unlike the scalar getters.
	 */
	public Set<Integer> getDeviceGroupIds() {
		return deviceGroupIds;
	}
	@XmlAttribute
	public String getDeviceId() {
		return deviceId;
	}
	public Set<Integer> getDeviceTypeIds() {
		return deviceTypeIds;
	}
	public List<FilterEntityAttr> getEntityFilter() {
		return entityFilter;
	}
	@XmlAttribute
	public String getHost() {
		return host;
	}
	@XmlAttribute
	public String getIdentifier() {
		return identifier;
	}

	@XmlAttribute
	public Date getIntersectDateFrom() {
		return intersectDateFrom;
	}

	@XmlAttribute
	public Date getIntersectDateTo() {
		return intersectDateTo;
	}

	@XmlAttribute
	public boolean isLoadDeviceGroupLink() {
		return loadDeviceGroupLink;
	}

	/**
	 * Date bounds are only wrapped, since a Date has no empty state; a null date gives an empty
	 * Optional.
	 */
	public Optional<Date> optDateFrom() {
		return Optional.ofNullable(dateFrom);
	}

	public Optional<Date> optDateTo() {
		return Optional.ofNullable(dateTo);
	}

	public Optional<Set<Integer>> optDeviceGroupIds() {
		// An empty set counts as unset: deviceGroupIds = {} yields an empty Optional, while {5}
		// yields an Optional holding that same set.
		return Optional.ofNullable(deviceGroupIds==null || deviceGroupIds.isEmpty() ? null : deviceGroupIds);
	}

	public Optional<String> optDeviceId() {
		// Strings that Utils.isBlankString reports as blank count as unset and give an empty
		// Optional; optHost and optIdentifier follow the same rule.
		return Optional.ofNullable(Utils.isBlankString(deviceId) ? null : deviceId);
	}

	public Optional<Set<Integer>> optDeviceTypeIds() {
		return Optional.ofNullable(deviceTypeIds==null || deviceTypeIds.isEmpty() ? null : deviceTypeIds);
	}

	public Optional<String> optHost() {
		return Optional.ofNullable(Utils.isBlankString(host) ? null : host);
	}

	public Optional<String> optIdentifier() {
		return Optional.ofNullable(Utils.isBlankString(identifier) ? null : identifier);
	}

	public Optional<Date> optIntersectDateFrom() {
		return Optional.ofNullable(intersectDateFrom);
	}

	public Optional<Date> optIntersectDateTo() {
		return Optional.ofNullable(intersectDateTo);
	}

	public DeviceTreeFilter setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
		return this;
	}
	public DeviceTreeFilter setDateTo(Date dateTo) {
		this.dateTo = dateTo;
		return this;
	}

	public DeviceTreeFilter setDeviceGroupIds(Set<Integer> deviceGroupIds) {
		this.deviceGroupIds = deviceGroupIds;
		return this;
	}

	public DeviceTreeFilter setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	public DeviceTreeFilter setDeviceTypeIds(Set<Integer> deviceTypeIds) {
		this.deviceTypeIds = deviceTypeIds;
		return this;
	}

	/**
	 * entityFilter has no opt method, so callers must handle null and an empty list themselves.
	 */
	public DeviceTreeFilter setEntityFilter(List<FilterEntityAttr> entityFilter) {
		this.entityFilter = entityFilter;
		return this;
	}
	public DeviceTreeFilter setHost(String host) {
		this.host = host;
		return this;
	}
	public DeviceTreeFilter setIdentifier(String identifier) {
		this.identifier = identifier;
		return this;
	}

	public DeviceTreeFilter setIntersectDateFrom(Date intersectDateFrom) {
		this.intersectDateFrom = intersectDateFrom;
		return this;
	}

	public DeviceTreeFilter setIntersectDateTo(Date intersectDateTo) {
		this.intersectDateTo = intersectDateTo;
		return this;
	}
	public DeviceTreeFilter setLoadDeviceGroupLink(boolean loadDeviceGroupLink) {
		this.loadDeviceGroupLink = loadDeviceGroupLink;
		return this;
	}

}
