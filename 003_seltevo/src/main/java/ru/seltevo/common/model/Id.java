/*
 * Integer identifier base for domain entities, mapped as a persistence id column and an XML
 * attribute. Equality and hash depend only on the id, but equals also requires the same runtime
 * class, so a subclass instance never equals a plain Id with the same id. Static helpers turn
 * lists or arrays of Idable items into id-keyed maps, id sets or id lists.
 */
package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.Set;

import javax.persistence.Column;

/**
 * Общий идентификатор для сущностей в домене.
 */
@XmlType(name = "id")
public class Id implements Serializable, Idable {
	@javax.persistence.Id
	@XmlTransient
	private int id;

	public Id() {
		
	}

	protected Id(int id) {
		this.id = id;
	}

	@Override
	@XmlAttribute
	@Column(name = "id")
	public int getId() {
		return id;
	}

	@Column(name = "id")
	public Id setId(int id) {
		this.id = id;
		return this;
	}

	@Override
	public int hashCode() {
		// Returning the id keeps hashCode consistent with equals, which compares only the id and
		// the class.
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
			return false;
		
		if(this.id != ((Id)obj).id)
			return false;
		
		return true;
	}

	public static <K extends Idable> Map<Integer, K> newMap(List<K> list) {
		// A later item with a duplicate id replaces the earlier one; the 10 extra slots give
		// headroom over the list size.
		Map<Integer, K> result = new HashMap<>(list.size() + 10);
		// RandomAccess lists are walked by index and other lists by iterator, which avoids slow
		// indexed access on linked lists.
		if(list instanceof RandomAccess) {
			final int size = list.size();
			for(int i = 0; i < size; i++) {
				K k = list.get(i);
				result.put(k.getId(), k);
			}
		} else {
			for(K k : list)
				result.put(k.getId(), k);
		}
		return result;
	}

	public static <K extends Idable> Set<Integer> newIdSet(K[] list) {
		// Duplicate ids collapse, so items with ids 4, 4 and 9 give the set {4, 9}.
		Set<Integer> result = new HashSet<>(list.length);
		final int size = list.length;
		for(int i = 0; i < size; i++)
			result.add(list[i].getId());
		return result;
	}

	public static <K extends Idable> Set<Integer> newIdSet(Collection<K> list) {
		Set<Integer> result = new HashSet<>(list.size());
		for(Idable k : list)
			result.add(k.getId());
		return result;
	}

	public static <K extends Idable> Set<Integer> newIdSet(K entity) {
		Set<Integer> result = new HashSet<>(1);
		result.add(entity.getId());
		return result;
	}

	public static <K extends Idable> Set<Integer> newIdSet(List<K> list) {
		Set<Integer> result = new HashSet<>(list.size());
		if(list instanceof RandomAccess) {
			final int size = list.size();
			for(int i = 0; i < size; i++)
				result.add(list.get(i).getId());
		} else {
			for(Idable k : list)
				result.add(k.getId());
		}
		return result;
	}

	/**
	 * Unlike the set helpers, this list keeps duplicates and the collection's iteration order.
	 */
	public static <K extends Idable> List<Integer> newIdList(Collection<K> list) {
		List<Integer> result = new ArrayList<>(list.size());
		for(Idable k : list)
			result.add(k.getId());
		return result;
	}

	@Override
	public String toString() {
		return "id=" + getId();
	}

	public void copyTo(Id id) {
		id.setId(this.id);
	}
}
