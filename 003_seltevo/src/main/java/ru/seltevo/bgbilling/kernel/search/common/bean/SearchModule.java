/*
 * Mutable bean describing a search module: an id, an on/off flag, a title, an implementation class
 * name and a configuration string. Each setter returns this so values can be chained. The
 * no-argument constructor leaves id at 0, on at false and the strings null.
 */
package ru.seltevo.bgbilling.kernel.search.common.bean;

public class SearchModule {
    private int id;

    private boolean on;
    private String title;
    private String classImpl;
    private String config;

    public SearchModule() {
    }

    public String getClassImpl() {
        return classImpl;
    }

    public String getConfig() {
        return config;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isOn() {
        return on;
    }

    public SearchModule setClassImpl(String classImpl) {
        this.classImpl = classImpl;
        return this;
    }

    public SearchModule setConfig(String config) {
        this.config = config;
        return this;
    }

    public SearchModule setId(int id) {
        this.id = id;
        return this;
    }

    public SearchModule setOn(boolean on) {
        this.on = on;
        return this;
    }

    public SearchModule setTitle(String title) {
        this.title = title;
        return this;
    }
}
