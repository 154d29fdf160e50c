package seltevo.billing.server.contract.action.base;

/**
 * Базовый класс действий модуля contract.
 */
public abstract class ActionBase
    extends seltevo.billing.server.ActionBase
{
}
