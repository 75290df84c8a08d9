/*
 * Describes one item as a display string, an identifier and a search label, each a public String
 * with a matching getter/setter pair.
 */
package com.galvador.mdocdemo.Data;

public class Towar extends APIResponse {
    public String LabelSearch;
    /**
     * The field has the same name as the class; this.Towar and getTowar resolve to this String.
     */
    public String Towar;
    public String TowrGUID;

    public String getTowar() {
        return this.Towar;
    }

    public void setTowar(String towar) {
        this.Towar = towar;
    }

    public String getTowrGUID() {
        return this.TowrGUID;
    }

    public void setTowrGUID(String towrGUID) {
        this.TowrGUID = towrGUID;
    }

    public String getLabelSearch() {
        return this.LabelSearch;
    }

    public void setLabelSearch(String labelSearch) {
        this.LabelSearch = labelSearch;
    }
}
