/*
 * Carries the result of an operation on a delivery item: error code and message, status text, item
 * identifiers and names, quantities and a count of positions. Each field is public and mirrored by
 * a getter/setter pair that writes it directly with no checks.
 */
package com.galvador.mdocdemo.Data;

public class Status extends APIResponse {
    /**
     * Has no initializer, so it is 0 until set, and every String field is null.
     */
    public int ERR;
    public String GUID_dostawy;
    public String IdnTowr;
    public int Ile_Poz;
    /**
     * Unlike Pozycja, where Ilosc is a double, both quantities here are Strings, so any arithmetic
     * on them needs parsing by the caller.
     */
    public String Ilosc;
    public String Ilosc_Fakt;
    public String Last_Id;
    public String MSG;
    /**
     * The field shares the class's name; inside the class, this.Status and getStatus refer to this
     * String, not to the type.
     */
    public String Status;
    /**
     * Read and written only through its own accessors here; nothing in the class links it to
     * GUID_dostawy.
     */
    public String oppo_GUID;
    public String pyStatus;
    public String towrnazwa;
    public String towrsymb;

    public String getGUID_dostawy() {
        return this.GUID_dostawy;
    }

    public void setGUID_dostawy(String GUID_dostawy) {
        // Setters assign the argument as given, so passing null clears the field.
        this.GUID_dostawy = GUID_dostawy;
    }

    public String getIlosc_Fakt() {
        return this.Ilosc_Fakt;
    }

    public void setIlosc_Fakt(String ilosc_Fakt) {
        this.Ilosc_Fakt = ilosc_Fakt;
    }

    public String getTowrsymb() {
        return this.towrsymb;
    }

    public void setTowrsymb(String towrsymb) {
        this.towrsymb = towrsymb;
    }

    public String getTowrnazwa() {
        return this.towrnazwa;
    }

    public void setTowrnazwa(String towrnazwa) {
        this.towrnazwa = towrnazwa;
    }

    public String getIdnTowr() {
        return this.IdnTowr;
    }

    public void setIdnTowr(String idnTowr) {
        this.IdnTowr = idnTowr;
    }

    public int getIle_Poz() {
        return this.Ile_Poz;
    }

    public void setIle_Poz(int ile_Poz) {
        this.Ile_Poz = ile_Poz;
    }

    public String getOppo_GUID() {
        return this.oppo_GUID;
    }

    public void setOppo_GUID(String oppo_GUID) {
        this.oppo_GUID = oppo_GUID;
    }

    public String getIlosc() {
        return this.Ilosc;
    }

    public void setIlosc(String ilosc) {
        this.Ilosc = ilosc;
    }

    public String getLast_Id() {
        return this.Last_Id;
    }

    public void setLast_Id(String last_Id) {
        this.Last_Id = last_Id;
    }

    public String getStatus() {
        return this.Status;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public String getPyStatus() {
        return this.pyStatus;
    }

    public void setPyStatus(String pyStatus) {
        this.pyStatus = pyStatus;
    }

    public String getMSG() {
        return this.MSG;
    }

    public void setMSG(String MSG) {
        this.MSG = MSG;
    }

    public int getERR() {
        return this.ERR;
    }

    public void setERR(int ERR) {
        this.ERR = ERR;
    }
}
