/*
 * Covers Page.toSqlLimit and Page.setRecordCount: a page number counted from 1 and a page size
 * give a LIMIT offset and count, and a record count gives the page count rounded up.
 */
package ru.seltevo.common.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Правило, на котором держатся списки DAO: LIMIT для страницы и число страниц по recordCount.
 */
public class PageTest {
	@Test
	public void limitSelectsTheRequestedPage() {
		assertEquals(" LIMIT 0, 25", Page.toSqlLimit(new Page(1, 25)));
		// Offset is (page - 1) * size, so (3 - 1) * 25 = 50.
		assertEquals(" LIMIT 50, 25", Page.toSqlLimit(new Page(3, 25)));
	}

	@Test
	public void noPageOrNoPageSizeMeansAllRows() {
		assertEquals("", Page.toSqlLimit(null));
		assertEquals("", Page.toSqlLimit(new Page()));
		assertEquals("", Page.toSqlLimit(new Page(0, 0)));
	}

	@Test
	public void pageCountFollowsRecordCount() {
		Page page = new Page(1, 25);
		Page.setRecordCount(page, 51);
		// 51 records at 25 per page make 2 full pages plus 1 record, so 3; 50 records divide
		// exactly into 2.
		assertEquals(3, page.getPageCount());
		Page.setRecordCount(page, 50);
		assertEquals(2, page.getPageCount());
	}
}
