/*
 * Holds one document position as a plain data object: item identifiers and names, quantities as
 * both numbers and display strings, status codes, error fields and a timestamp. Every field is
 * public and is also reachable through a getter/setter pair that reads or writes that same field
 * with no checks or conversion. PozycjaItemView in this package reads TowrSymb, Ilosc_str and
 * Status_Poz to draw one list row, so changing how those three are filled changes what that row
 * shows.
 */
package com.galvador.mdocdemo.Data;

import java.util.Date;

public class Pozycja extends APIResponse {
    public String ExtFlags;
    public String GUID;
    public int IDN;
    public String IdnTowr;
    /**
     * Display text for the quantity, kept apart from the numeric Ilosc; nothing here derives one
     * from the other, so code that changes Ilosc must also update this string or the list row
     * keeps showing the old text.
     */
    public String Ilosc_str;
    /**
     * Its accessors are named getIlosc_w_Mag and setIlosc_w_Mag, without the _Str suffix the field
     * carries, so searches by field name will not find them.
     */
    public String Ilosc_w_Mag_Str;
    public String JednostkaStr;
    public String LocalTime;
    public String MSG;
    public String Typ_poz;
    public String lokalizacja1;
    public String pyStatus;
    public String towrnazwa2;
    /**
     * The numeric fields start at zero, so a position built without these values reads as quantity
     * 0, packed 0 and status 0, while every String field stays null.
     */
    public double Ilosc = 0.0d;
    /**
     * PozycjaItemView compares this against 100, so with the default 0 a position whose status was
     * never set is drawn in red.
     */
    public int Status_Poz = 0;
    public int kat0 = 0;
    public String Status_Poz_Str;
    /**
     * Held as a double like Ilosc and IloscDo, so fractional quantities survive here even though
     * the list row shows only the Ilosc_str text.
     */
    public double Spakowano = 0.0d;
    public double IloscDo = 0.0d;
    public int Is_Poz_do_ZM = 0;
    public String TowrSymb;
    public String TowrNazwa;
    /**
     * ERR and MSG carry an error code and message next to the data; Status declares the same pair.
     */
    public int ERR = 0;
    public int exported = 0;
    public double WartNet = 0.0d;

    public Date getData() {
        return this.data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    /**
     * Declared after its accessors, which Java allows; like the other reference fields it is null
     * until setData or a direct write fills it.
     */
    public Date data;

    public String getLocalTime() {
        return this.LocalTime;
    }

    public void setLocalTime(String localTime) {
        this.LocalTime = localTime;
    }

    public String getJednostkaStr() {
        return this.JednostkaStr;
    }

    public void setJednostkaStr(String xJednostkaStr) {
        this.JednostkaStr = xJednostkaStr;
    }

    public String getIlosc_w_Mag() {
        return this.Ilosc_w_Mag_Str;
    }

    public void setIlosc_w_Mag(String xIlosc_w_Mag) {
        this.Ilosc_w_Mag_Str = xIlosc_w_Mag;
    }

    public String getLokalizacja1() {
        return this.lokalizacja1;
    }

    public void setLokalizacja1(String lokalizacja1) {
        this.lokalizacja1 = lokalizacja1;
    }

    public String getTyp_poz() {
        return this.Typ_poz;
    }

    public void setTyp_poz(String typ_poz) {
        this.Typ_poz = typ_poz;
    }

    public int getExported() {
        return this.exported;
    }

    public void setExported(int exported) {
        this.exported = exported;
    }

    public String getIlosc_str() {
        return this.Ilosc_str;
    }

    public void setIlosc_str(String ilosc_str) {
        this.Ilosc_str = ilosc_str;
    }

    public int getStatus_Poz() {
        return this.Status_Poz;
    }

    public void setStatus_Poz(int status_Poz) {
        this.Status_Poz = status_Poz;
    }

    public String getStatus_Poz_Str() {
        return this.Status_Poz_Str;
    }

    public void setStatus_Poz_Str(String status_Poz_Str) {
        this.Status_Poz_Str = status_Poz_Str;
    }

    public double getIloscDo() {
        return this.IloscDo;
    }

    public void setIloscDo(double iloscDo) {
        this.IloscDo = iloscDo;
    }

    public int getIs_Poz_do_ZM() {
        return this.Is_Poz_do_ZM;
    }

    public void setIs_Poz_do_ZM(int is_Poz_do_ZM) {
        this.Is_Poz_do_ZM = is_Poz_do_ZM;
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

    public String getPyStatus() {
        return this.pyStatus;
    }

    public void setPyStatus(String pyStatus) {
        this.pyStatus = pyStatus;
    }

    public int getIDN() {
        return this.IDN;
    }

    public void setIDN(int IDN) {
        this.IDN = IDN;
    }

    public String getGUID() {
        return this.GUID;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public String getIdnTowr() {
        return this.IdnTowr;
    }

    public void setIdnTowr(String idnTowr) {
        this.IdnTowr = idnTowr;
    }

    public double getIlosc() {
        return this.Ilosc;
    }

    public void setIlosc(double ilosc) {
        this.Ilosc = ilosc;
    }

    public double getSpakowano() {
        return this.Spakowano;
    }

    public void setSpakowano(double spakowano) {
        this.Spakowano = spakowano;
    }

    public String getTowrSymb() {
        return this.TowrSymb;
    }

    public void setTowrSymb(String towrSymb) {
        this.TowrSymb = towrSymb;
    }

    public String getTowrNazwa() {
        return this.TowrNazwa;
    }

    public void setTowrNazwa(String towrNazwa) {
        this.TowrNazwa = towrNazwa;
    }

    public String getTowrnazwa2() {
        return this.towrnazwa2;
    }

    public void setTowrnazwa2(String towrnazwa2) {
        this.towrnazwa2 = towrnazwa2;
    }

    public int getKat0() {
        return this.kat0;
    }

    public void setKat0(int kat0) {
        this.kat0 = kat0;
    }

    public String getExtFlags() {
        return this.ExtFlags;
    }

    public void setExtFlags(String extFlags) {
        this.ExtFlags = extFlags;
    }

    public double getWartNet() {
        return this.WartNet;
    }

    public void setWartNet(double wartNet) {
        this.WartNet = wartNet;
    }
}
