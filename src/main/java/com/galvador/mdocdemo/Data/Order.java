/*
 * Holds one Order record with the inherited status fields, plus two class-wide slots,
 * selectedOrder and selectedProdOrder. The slots are independent, so setting one leaves the other
 * untouched, and each stays null until its setter runs. Instance fields are passed straight
 * through their getters and setters.
 */
package com.galvador.mdocdemo.Data;

public class Order extends APIResponse {
    public String GUID;
    public int Rodzaj;
    public String Descr_Short;
    public String Descr_Long;
    /**
     * Data_Realizacji and TerminRealizacji are both free text and kept separately; neither is
     * derived from or checked against the other.
     */
    public String Data_Realizacji;
    public String Rodzaj_Realizacji;
    /**
     * Held as text, so leading zeros or letters in it are kept exactly as given.
     */
    public String Nrzamw;

    public static Order selectedOrder;
    public static Order selectedProdOrder;
    public String TerminRealizacji;

    public Order() {
    }

    public static Order getSelectedProdOrder() {
        return selectedProdOrder;
    }

    public static void setSelectedProdOrder(Order selectedProdOrder) {
        Order.selectedProdOrder = selectedProdOrder;
    }

    public static Order getSelectedOrder() {
        return selectedOrder;
    }

    public static void setSelectedOrder(Order selectedOrder) {
        Order.selectedOrder = selectedOrder;
    }

    public String getRodzaj_Realizacji() {
        return Rodzaj_Realizacji;
    }

    public void setRodzaj_Realizacji(String rodzaj_Realizacji) {
        Rodzaj_Realizacji = rodzaj_Realizacji;
    }

    public String getData_Realizacji() {
        return Data_Realizacji;
    }

    public void setData_Realizacji(String data_Realizacji) {
        Data_Realizacji = data_Realizacji;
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

    public String getGUID() {
        return GUID;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public String getNrzamw() {
        return Nrzamw;
    }

    public void setNrzamw(String nrzamw) {
        Nrzamw = nrzamw;
    }

    public String getTerminRealizacji() {
        return TerminRealizacji;
    }

    public void setTerminRealizacji(String terminRealizacji) {
        TerminRealizacji = terminRealizacji;
    }

    public int getRodzaj() {
        return Rodzaj;
    }

    public void setRodzaj(int rodzaj) {
        Rodzaj = rodzaj;
    }


}
