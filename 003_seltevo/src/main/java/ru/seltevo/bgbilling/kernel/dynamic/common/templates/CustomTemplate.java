/*
 * User-defined code generation template holding the template text plus metadata (creation and
 * modification dates, user id, comment, extension) behind chainable setters. getGeneratorOptions
 * turns the text into GeneratorOptions, and the extension drives
 * GeneratorTemplate.checkResourceName.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.templates;

import java.util.Date;
import java.util.Objects;

import ru.seltevo.bgbilling.kernel.dynamic.common.bean.GeneratorOptions;

public class CustomTemplate extends GeneratorTemplate {
    private Date createDate;
    private Date lastModificationDate;
    private int userId;
    private String templateData;
    private String comment;
    private String extension;

    public CustomTemplate() {
    }

    /**
     * Leaves all template-specific fields null or zero.
     */
    public CustomTemplate(int id, String title ) {
        super(id, title);
    }


    public Date getCreateDate() {
        return createDate;
    }

    public CustomTemplate setCreateDate(Date createDate) {
        this.createDate = createDate;
        return this;
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public CustomTemplate setLastModificationDate(Date lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
        return this;
    }

    public int getUserId() {
        return userId;
    }

    public CustomTemplate setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public String getTemplateData() {
        return templateData;
    }

    public CustomTemplate setTemplateData(String templateData) {
        this.templateData = templateData;
        return this;
    }

    public String getComment() {
        return comment;
    }

    public CustomTemplate setComment(String comment) {
        this.comment = comment;
        return this;
    }

    @Override
    public String getGuiTitle() {
        return getTitle();
    }

    @Override
    public String getExtension() {
        return extension;
    }

    public CustomTemplate setExtension(String extension) {
        this.extension = extension;
        return this;
    }

    @Override
    public GeneratorOptions getGeneratorOptions() {
        // Builds fresh options on each call with only the raw resource data set, so changing the
        // returned object does not change the template.
        GeneratorOptions generatorOptions = new GeneratorOptions();
        generatorOptions.setRawResourceData(templateData);
        return generatorOptions;
    }

    @Override
    public String toString() {
        return getTitle();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CustomTemplate that = (CustomTemplate) o;
        // Equality uses the title, template text, comment and extension only, ignoring id, user id
        // and dates, so two stored templates with different ids but the same content compare
        // equal; the getClass check keeps subclasses unequal.
        return getTitle().equals(that.getTitle()) && templateData.equals(that.templateData) && Objects.equals(comment, that.comment) && Objects.equals(extension, that.extension);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals, which keeps the two consistent.
        return Objects.hash(getTitle(), templateData, comment, extension);
    }
}
