/*
 * Carries the reference lists sent to the contract pattern editor as repeated XML elements; both
 * lists start empty, so the getters return a list, not null, unless a setter is given null.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.dto;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.common.model.IdTitle;

/**
 * Справочные данные для редактора шаблонов договора: тарифные группы и скрипты.
 */
public class PatternData
{
    private List<IdTitle> tariffGroupList = new ArrayList<>();
    private List<IdTitle> scriptList = new ArrayList<>();

    @XmlElement
    public List<IdTitle> getTariffGroupList()
    {
        return tariffGroupList;
    }

    @XmlElement
    public List<IdTitle> getScriptList()
    {
        return scriptList;
    }

    /**
     * Stores the given list reference without copying it, so later changes to the caller's list
     * show up here.
     */
    public PatternData setTariffGroupList( List<IdTitle> tariffGroupList )
    {
        this.tariffGroupList = tariffGroupList;
        return this;
    }

    public PatternData setScriptList( List<IdTitle> scriptList )
    {
        this.scriptList = scriptList;
        return this;
    }
}
