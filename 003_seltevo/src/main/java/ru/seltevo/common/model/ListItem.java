package ru.seltevo.common.model;

/**
 * Элемент списка: код и название.
 */
public interface ListItem extends Idable {
	String getTitle();
}
