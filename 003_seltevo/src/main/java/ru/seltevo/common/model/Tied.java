package ru.seltevo.common.model;

import java.util.Set;

/**
 * Элемент, связанный с другими элементами того же вида по их кодам.
 */
public interface Tied {
	/**
	 * Коды элементов, без которых этот элемент не может быть подключен.
	 */
	Set<Integer> getDepends();

	/**
	 * Коды элементов, с которыми этот элемент не может быть подключен одновременно.
	 */
	Set<Integer> getIncompatible();
}
