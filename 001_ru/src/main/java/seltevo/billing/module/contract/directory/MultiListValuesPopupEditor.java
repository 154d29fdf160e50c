package seltevo.billing.module.contract.directory;

/**
 * Виджет для работы с пользовательскими значениями мультисписков: действия MultiListValues,
 * UpdateMultiListCustomValue и DeleteMultiListCustomValue.
 */
public class MultiListValuesPopupEditor
    extends ListValuesPopupEditor
{
    public MultiListValuesPopupEditor()
    {
        // Set after the superclass constructor, which runs with its own action value.
        action = "MultiList";
    }
}
