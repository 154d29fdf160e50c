/*
 * Reuses the list parameter values editor with its action set to MultiListValue.
 */
package seltevo.billing.module.contract.directory;

/**
 * Допустимые значения параметра-мультисписка.
 */
public class MultiListParamValuesEditor
    extends ListParamValuesEditor
{
    public MultiListParamValuesEditor()
    {
        action = "MultiListValue";
    }
}
