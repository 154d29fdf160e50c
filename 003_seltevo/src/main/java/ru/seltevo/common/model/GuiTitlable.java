package ru.seltevo.common.model;

/**
 * Объект, у которого есть название для показа в интерфейсе (в списках, комбобоксах).
 */
public interface GuiTitlable {
	String getGuiTitle();
}
