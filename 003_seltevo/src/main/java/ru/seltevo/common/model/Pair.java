/*
 * Holds two values of independent types; setters return the pair itself, so an empty pair can be
 * filled in one chain, such as new Pair<String, Integer>().setFirst("a").setSecond(1).
 */
package ru.seltevo.common.model;

/**
 * Пара значений; пустая пара (конструктор без параметров) заполняется сеттерами.
 */
public class Pair<A, B> {
	private A first;
	private B second;

	public Pair() {
	}

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public Pair<A, B> setFirst(A first) {
		this.first = first;
		return this;
	}

	public B getSecond() {
		return second;
	}

	public Pair<A, B> setSecond(B second) {
		this.second = second;
		return this;
	}
}
