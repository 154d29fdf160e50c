/*
 * Plain search filter for tariff plans: label ids, module ids, an actuality switch and a title
 * mask, each with a chaining setter. This class carries no XML annotations.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import java.util.List;

/**
 * Параметры поиска тарифных планов; showActual 2 - без отбора по признаку актуальности.
 */
public class TariffPlanSearchParameters
{
    /**
     * Both lists are null until set, and they are stored as passed rather than copied.
     */
    private List<Integer> labelIds;
    private List<Integer> moduleIds;
    /**
     * Defaults to 2, which means no filtering by actuality; this class gives no meaning to other
     * values.
     */
    private int showActual = 2;
    private String titleMask;

    public List<Integer> getLabelIds()
    {
        return labelIds;
    }

    public List<Integer> getModuleIds()
    {
        return moduleIds;
    }

    public int getShowActual()
    {
        return showActual;
    }

    public String getTitleMask()
    {
        return titleMask;
    }

    public TariffPlanSearchParameters setLabelIds( List<Integer> labelIds )
    {
        this.labelIds = labelIds;
        return this;
    }

    public TariffPlanSearchParameters setModuleIds( List<Integer> moduleIds )
    {
        this.moduleIds = moduleIds;
        return this;
    }

    public TariffPlanSearchParameters setShowActual( int showActual )
    {
        this.showActual = showActual;
        return this;
    }

    public TariffPlanSearchParameters setTitleMask( String titleMask )
    {
        this.titleMask = titleMask;
        return this;
    }
}
