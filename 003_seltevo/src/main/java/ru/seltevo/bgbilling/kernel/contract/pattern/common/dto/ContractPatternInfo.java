/*
 * Describes a contract pattern: the id and title inherited from the parent, plus a title pattern,
 * a pattern mode and a list of master steps. The overrides of the inherited setters narrow their
 * return type, so every setter here can be chained without losing this class's type.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.dto;

import java.util.List;

import ru.seltevo.common.model.IdTitle;

public class ContractPatternInfo extends IdTitle {
    private String titlePattern;
    private String patternMode;
    private List<String> masterStep;

    public List<String> getMasterStep() {
        return masterStep;
    }

    public String getPatternMode() {
        return patternMode;
    }

    public String getTitlePattern() {
        return titlePattern;
    }

    @Override
    public ContractPatternInfo setId(int id) {
        super.setId(id);
        return this;
    }
    /**
     * Stores the given list reference, not a copy.
     */
    public ContractPatternInfo setMasterStep(List<String> masterStep) {
        this.masterStep = masterStep;
        return this;
    }

    public ContractPatternInfo setPatternMode(String patternMode) {
        this.patternMode = patternMode;
        return this;
    }

    @Override
    public ContractPatternInfo setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    public ContractPatternInfo setTitlePattern(String titlePattern) {
        this.titlePattern = titlePattern;
        return this;
    }
}
