package ru.seltevo.common.client;

/**
 * Панель, в которой лежат вложенные панели группы.
 */
public interface GroupParent
{}
