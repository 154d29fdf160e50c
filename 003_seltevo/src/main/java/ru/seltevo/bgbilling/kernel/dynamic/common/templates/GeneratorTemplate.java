/*
 * Base for generation templates: an IdTitle whose subclasses supply a file extension and
 * GeneratorOptions.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.templates;

import ru.seltevo.bgbilling.kernel.dynamic.common.bean.GeneratorOptions;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

public abstract class GeneratorTemplate extends IdTitle {
    public GeneratorTemplate() {
    }

    public GeneratorTemplate(int id, String title) {
        super(id, title);
    }

    @Override
    public String getGuiTitle() {
        return getTitle();
    }

    public abstract String getExtension();

    public abstract GeneratorOptions getGeneratorOptions();

    public boolean checkResourceName(String filename) {
        // With extension "xml", "a.xml" passes and "a.txt" fails; without one, only names with no
        // dot at all pass, so "Makefile" passes and "a.xml" fails.
        if (Utils.notBlankString(getExtension())) {
            return filename.endsWith("." + getExtension());
        } else {
            return filename.indexOf('.') == -1;
        }
    }
}
