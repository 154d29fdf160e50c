/*
 * Pairs one page of items with the Page describing it, both sent as XML elements; the no-argument
 * constructor starts with an empty list, so items can be added through getList().
 */
package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Одна страница списка вместе с описанием страницы (в нем - общее число записей).
 */
public class Result<T> {
	private List<T> list = new ArrayList<>();
	private Page page;

	public Result() {
	}

	public Result(List<T> list, Page page) {
		this.list = list;
		this.page = page;
	}

	@XmlElement
	public List<T> getList() {
		return list;
	}

	public Result<T> setList(List<T> list) {
		this.list = list;
		return this;
	}

	@XmlElement
	public Page getPage() {
		return page;
	}

	public Result<T> setPage(Page page) {
		this.page = page;
		return this;
	}
}
