package seltevo.billing.server.admin.action.base;

/**
 * Базовый класс действий модуля admin.
 */
public abstract class ActionBase
    extends seltevo.billing.server.ActionBase
{
}
