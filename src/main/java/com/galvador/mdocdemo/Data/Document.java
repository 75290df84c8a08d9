/*
 * Holds one Document row with the inherited status fields, and keeps a single class-wide selected
 * Document. Every field is public and also has a getter and setter that read or write it directly,
 * with no checks or conversions, so both routes see the same value. Text fields declared here
 * start as null and numeric ones as zero, unlike the inherited info strings, which start empty, so
 * code reading a freshly built Document must allow for null. Setting the selection replaces the
 * previous one for all callers.
 */
package com.galvador.mdocdemo.Data;

public class Document extends APIResponse {
    /**
     * Shared by every caller in the process and null until setSelectedDocument runs. It stores the
     * reference it is given, so later changes to that object show through getSelectedDocument.
     */
    public static Document selectedDocument;
    public String NrDokMag;
    /**
     * Stored as a double, so amounts pass through binary floating point: a value such as 0.1 is
     * held only approximately, and sums of many values can drift in the last digits.
     */
    public double Brutto;
    public int Rodzaj;
    public int Rodzaj_Typ;
    public String pyStatus;
    /**
     * GUID and KontrGUID are separate strings; setting one never updates the other.
     */
    public String KontrGUID;
    public String GUID;
    public String KontrSymbol;
    public String KontrNazwa;
    public String AreaGUID;
    public String ZMagazynu;
    public String DoMagazynu;
    /**
     * Kept as plain text, with no parsing or format check on set.
     */
    public String Create_AT;
    public String CreatorGUID;
    public int IlePoz;
    /**
     * Held as an int rather than a boolean, so any value, not just 0 and 1, is stored as given.
     */
    public int Is_ZM_to_MAG_Scan;
    public int Is_Lock;
    public int Tymczasowa;
    public int IDN;
    /**
     * A plain string stored as received; no individual flag values are parsed from it here.
     */
    public String ExtFlags;
    public String Descr_Short;
    public String Descr_Long;
    /**
     * The five katcol fields are independent ints, each with its own getter and setter; none is
     * derived from another.
     */
    public int katcol0;
    public int katcol1;
    public int katcol2;
    public int katcol3;
    public int katcol4;

    /**
     * Returns the shared reference itself, not a copy, so edits made through it change the
     * selection that every other reader sees.
     */
    public static Document getSelectedDocument() {
        return selectedDocument;
    }

    /**
     * Overwrites the shared selection; passing null clears it.
     */
    public static void setSelectedDocument(Document selectedDocument) {
        Document.selectedDocument = selectedDocument;
    }

    public String getNrDokMag() {
        return NrDokMag;
    }

    public void setNrDokMag(String nrDokMag) {
        NrDokMag = nrDokMag;
    }

    public String getDescr_Long() {
        return Descr_Long;
    }

    public void setDescr_Long(String descr_Long) {
        Descr_Long = descr_Long;
    }

    public String getDescr_Short() {
        return Descr_Short;
    }

    public void setDescr_Short(String descr_Short) {
        Descr_Short = descr_Short;
    }

    public int getIs_ZM_to_MAG_Scan() {
        return Is_ZM_to_MAG_Scan;
    }

    public void setIs_ZM_to_MAG_Scan(int is_ZM_to_MAG_Scan) {
        Is_ZM_to_MAG_Scan = is_ZM_to_MAG_Scan;
    }

    public int getIs_Lock() {
        return Is_Lock;
    }

    public void setIs_Lock(int is_Lock) {
        Is_Lock = is_Lock;
    }

    public int getTymczasowa() {
        return Tymczasowa;
    }

    public void setTymczasowa(int tymczasowa) {
        Tymczasowa = tymczasowa;
    }

    public double getBrutto() {
        return Brutto;
    }

    public void setBrutto(double brutto) {
        Brutto = brutto;
    }

    public int getIlePoz() {
        return IlePoz;
    }

    public void setIlePoz(int ilePoz) {
        IlePoz = ilePoz;
    }

    public int getRodzaj() {
        return Rodzaj;
    }

    public void setRodzaj(int rodzaj) {
        Rodzaj = rodzaj;
    }

    public int getRodzaj_Typ() {
        return Rodzaj_Typ;
    }

    public void setRodzaj_Typ(int rodzaj_Typ) {
        Rodzaj_Typ = rodzaj_Typ;
    }

    public String getPyStatus() {
        return pyStatus;
    }

    public void setPyStatus(String pyStatus) {
        this.pyStatus = pyStatus;
    }

    public int getIDN() {
        return IDN;
    }

    public void setIDN(int IDN) {
        this.IDN = IDN;
    }

    public String getGUID() {
        return GUID;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public String getKontrGUID() {
        return KontrGUID;
    }

    public void setKontrGUID(String kontrGUID) {
        KontrGUID = kontrGUID;
    }

    public String getKontrSymbol() {
        return KontrSymbol;
    }

    public void setKontrSymbol(String kontrSymbol) {
        KontrSymbol = kontrSymbol;
    }

    public String getKontrNazwa() {
        return KontrNazwa;
    }

    public void setKontrNazwa(String kontrNazwa) {
        KontrNazwa = kontrNazwa;
    }

    public String getZMagazynu() {
        return ZMagazynu;
    }

    public void setZMagazynu(String ZMagazynu) {
        this.ZMagazynu = ZMagazynu;
    }

    public String getDoMagazynu() {
        return DoMagazynu;
    }

    public void setDoMagazynu(String doMagazynu) {
        DoMagazynu = doMagazynu;
    }

    public String getAreaGUID() {
        return AreaGUID;
    }

    public void setAreaGUID(String areaGUID) {
        AreaGUID = areaGUID;
    }

    public int getKatcol0() {
        return katcol0;
    }

    public void setKatcol0(int katcol0) {
        this.katcol0 = katcol0;
    }

    public int getKatcol1() {
        return katcol1;
    }

    public void setKatcol1(int katcol1) {
        this.katcol1 = katcol1;
    }

    public int getKatcol2() {
        return katcol2;
    }

    public void setKatcol2(int katcol2) {
        this.katcol2 = katcol2;
    }

    public int getKatcol3() {
        return katcol3;
    }

    public void setKatcol3(int katcol3) {
        this.katcol3 = katcol3;
    }

    public int getKatcol4() {
        return katcol4;
    }

    public void setKatcol4(int katcol4) {
        this.katcol4 = katcol4;
    }

    public String getExtFlags() {
        return ExtFlags;
    }

    public void setExtFlags(String extFlags) {
        ExtFlags = extFlags;
    }

    public String getCreate_AT() {
        return Create_AT;
    }

    public void setCreate_AT(String create_AT) {
        Create_AT = create_AT;
    }

    public String getCreatorGUID() {
        return CreatorGUID;
    }

    public void setCreatorGUID(String creatorGUID) {
        CreatorGUID = creatorGUID;
    }

}
