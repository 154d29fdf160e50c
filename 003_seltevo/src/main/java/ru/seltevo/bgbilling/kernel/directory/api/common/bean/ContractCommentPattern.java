/*
 * Bean holding a pattern string alongside the id and title from IdTitle; setId and setTitle are
 * overridden only to return ContractCommentPattern, so setters chain without casts.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common.bean;

import ru.seltevo.common.model.IdTitle;

public class ContractCommentPattern extends IdTitle {
    private String pattern;

    public String getPattern() {
        return pattern;
    }

    @Override
    public ContractCommentPattern setId(int id) {
        super.setId(id);
        return this;
    }

    public ContractCommentPattern setPattern(String pattern) {
        this.pattern = pattern;
        return this;
    }

    @Override
    public ContractCommentPattern setTitle(String title) {
        super.setTitle(title);
        return this;
    }
}
