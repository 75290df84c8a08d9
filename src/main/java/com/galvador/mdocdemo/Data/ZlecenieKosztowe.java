/*
 * Represents a cost order by GUID, order number and description, and keeps one process-wide
 * selected order in a static field.
 */
package com.galvador.mdocdemo.Data;

public class ZlecenieKosztowe extends APIResponse {
    /**
     * Static, so the selection is shared by all callers and is null until
     * setSelectedZlecenieKosztowe runs.
     */
    public static ZlecenieKosztowe selectedZlecenieKosztowe;
    public String GUID;
    public String nr_zlecenia;
    public String opis;

    /**
     * The only constructor, so Java generates no no-arg one and every instance must be built with
     * all three values, though any of them may be null.
     */
    public ZlecenieKosztowe(String GUID, String nr_zlecenia, String opis) {
        this.GUID = GUID;
        this.nr_zlecenia = nr_zlecenia;
        this.opis = opis;
    }

    public String getGUID() {
        return this.GUID;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public String getNr_zlecenia() {
        return this.nr_zlecenia;
    }

    public void setNr_zlecenia(String nr_zlecenia) {
        this.nr_zlecenia = nr_zlecenia;
    }

    public String getOpis() {
        return this.opis;
    }

    public void setOpis(String opis) {
        this.opis = opis;
    }

    public static ZlecenieKosztowe getSelectedZlecenieKosztowe() {
        return selectedZlecenieKosztowe;
    }

    public static void setSelectedZlecenieKosztowe(ZlecenieKosztowe selectedZlecenieKosztowe) {
        // Stores the reference given, so later changes to that object are seen through
        // getSelectedZlecenieKosztowe.
        ZlecenieKosztowe.selectedZlecenieKosztowe = selectedZlecenieKosztowe;
    }
}
