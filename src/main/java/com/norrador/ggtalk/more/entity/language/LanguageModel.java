/*
 * Plain mutable bean for one entry in a language list; every field is filled through its setter
 * with no checks, so any string may still be null when read.
 */
package com.norrador.ggtalk.more.entity.language;

/**
 * One row of the language list: native and English name, locale language and country, and
 * whether it is the app's current language.
 */
public class LanguageModel {

    private String name;
    private String languageNameEnglish;
    /**
     * Language and country are kept as two separate strings, and nothing here checks their form or
     * that they belong together.
     */
    private String locality;
    private String country;
    /**
     * Stays false until setSelected(true) is called, and nothing in this class keeps only one
     * model selected at a time.
     */
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLanguageNameEnglish(String languageNameEnglish) {
        this.languageNameEnglish = languageNameEnglish;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // Lists every field, with null ones printed as the word null.
        return "LanguageModel{name='" + name + "', languageNameEnglish='" + languageNameEnglish + "', locality='" + locality
                + "', country='" + country + "', selected=" + selected + "}";
    }
}
