/*
 * Holds one Invent record with the inherited status fields, plus a single class-wide selected
 * Invent. Fields are public and mirrored by plain getters and setters with no validation, so a
 * value set by either route is read back unchanged. Strings declared here start as null and ints
 * as zero until assigned.
 */
package com.galvador.mdocdemo.Data;

public class Invent extends APIResponse {
    public String GUID;
    public int Rodzaj;
    /**
     * Spelled Rodzaj_typ with a lower-case t here, unlike Document's Rodzaj_Typ, so any code or
     * mapping keyed on the exact name must use this spelling.
     */
    public int Rodzaj_typ;
    public String World;
    /**
     * Kept as text rather than a date type, so no parsing or validation happens on set.
     */
    public String Datawplywu;
    public String DoMagazynu;
    public String Magazyn;
    public String Descr_Long;
    public int a;
    public int b;
    public int Status;
    public int Tymczasowa;
    /**
     * C_Pozycji, C_Spakowano and C_exported are independent ints; nothing here keeps them
     * consistent with one another.
     */
    public int C_Pozycji;
    public int C_Spakowano;
    public int C_exported;
    /**
     * One slot for the whole process, null until setSelectedInvent is called. Each call replaces
     * the previous Invent for every reader.
     */
    public static Invent selectedInvent;

    public Invent() {
    }

    public static Invent getSelectedInvent() {
        return selectedInvent;
    }

    public static void setSelectedInvent(Invent selectedInvent) {
        Invent.selectedInvent = selectedInvent;
    }

    public String getWorld() {
        return World;
    }

    public void setWorld(String world) {
        World = world;
    }

    public String getDescr_Long() {
        return Descr_Long;
    }

    public void setDescr_Long(String descr_Long) {
        Descr_Long = descr_Long;
    }

    public String getGUID() {
        return GUID;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public int getRodzaj() {
        return Rodzaj;
    }

    public void setRodzaj(int rodzaj) {
        Rodzaj = rodzaj;
    }

    public int getRodzaj_typ() {
        return Rodzaj_typ;
    }

    public void setRodzaj_typ(int rodzaj_typ) {
        Rodzaj_typ = rodzaj_typ;
    }

    public String getDatawplywu() {
        return Datawplywu;
    }

    public void setDatawplywu(String datawplywu) {
        Datawplywu = datawplywu;
    }

    public String getDoMagazynu() {
        return DoMagazynu;
    }

    public void setDoMagazynu(String doMagazynu) {
        DoMagazynu = doMagazynu;
    }

    public String getMagazyn() {
        return Magazyn;
    }

    public void setMagazyn(String magazyn) {
        Magazyn = magazyn;
    }

    public int getA() {
        return a;
    }

    public void setA(int a) {
        this.a = a;
    }

    public int getB() {
        return b;
    }

    public void setB(int b) {
        this.b = b;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public int getTymczasowa() {
        return Tymczasowa;
    }

    public void setTymczasowa(int tymczasowa) {
        Tymczasowa = tymczasowa;
    }

    public int getC_Pozycji() {
        return C_Pozycji;
    }

    public void setC_Pozycji(int c_Pozycji) {
        C_Pozycji = c_Pozycji;
    }

    public int getC_Spakowano() {
        return C_Spakowano;
    }

    public void setC_Spakowano(int c_Spakowano) {
        C_Spakowano = c_Spakowano;
    }

    public int getC_exported() {
        return C_exported;
    }

    public void setC_exported(int c_exported) {
        C_exported = c_exported;
    }
}
