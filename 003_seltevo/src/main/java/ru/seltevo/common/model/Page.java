package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * Страница списка: номер страницы (с 1), размер страницы и общее число записей, которое DAO
 * проставляет после выборки. Размер 0 или меньше означает "без ограничения": все записи на одной
 * странице.
 */
@XmlType(name = "page")
public class Page {
	private int pageIndex = 1;
	private int pageSize = 0;
	private int recordCount = 0;

	public Page() {
	}

	public Page(int pageIndex, int pageSize) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	/**
	 * Номер страницы, начиная с 1.
	 */
	@XmlAttribute
	public int getPageIndex() {
		return pageIndex;
	}

	public Page setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
		return this;
	}

	@XmlAttribute
	public int getPageSize() {
		return pageSize;
	}

	public Page setPageSize(int pageSize) {
		this.pageSize = pageSize;
		return this;
	}

	/**
	 * Общее число записей во всех страницах.
	 */
	@XmlAttribute
	public int getRecordCount() {
		return recordCount;
	}

	public Page setRecordCount(int recordCount) {
		this.recordCount = recordCount;
		return this;
	}

	/**
	 * Число страниц для recordCount записей; без ограничения размера - одна страница.
	 */
	public int getPageCount() {
		if (pageSize <= 0) {
			return 1;
		}
		// Rounds up: 51 records at 25 per page give 2 + 1 = 3 pages. 0 records give 0 pages.
		return recordCount / pageSize + (recordCount % pageSize > 0 ? 1 : 0);
	}

	/**
	 * Номер первой записи страницы, считая с 0. Номер страницы меньше 1 считается первой страницей.
	 */
	public int indexStart() {
		// The offset is computed as a long, so a large page number times the page size cannot
		// overflow. It is then capped at Integer.MAX_VALUE.
		return (int) Math.min(offset(), Integer.MAX_VALUE);
	}

	private long offset() {
		// Page 3 of size 25 starts at (3 - 1) * 25 = 50.
		return pageSize > 0 ? (long) (Math.max(pageIndex, 1) - 1) * pageSize : 0;
	}

	/**
	 * Ограничение выборки для MySQL, дописывается в конец запроса: для 2-й страницы по 25 записей -
	 * " LIMIT 25, 25". Без страницы или без размера страницы - пустая строка (все записи).
	 */
	public static String toSqlLimit(Page page) {
		if (page == null || page.pageSize <= 0) {
			return "";
		}
		return " LIMIT " + page.offset() + ", " + page.pageSize;
	}

	/**
	 * Проставляет общее число записей, если страница задана.
	 */
	public static void setRecordCount(Page page, int recordCount) {
		if (page != null) {
			page.setRecordCount(recordCount);
		}
	}

	/**
	 * Число страниц из атрибута pageCount элемента (см. XMLUtils.setPageAttribute); 0, если
	 * элемента или атрибута нет.
	 */
	public static int getPageCount(Element element) {
		if (element == null) {
			return 0;
		}
		try {
			// DOM getAttribute returns an empty string for a missing attribute, which fails to
			// parse and gives 0.
			return Integer.parseInt(element.getAttribute("pageCount"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
