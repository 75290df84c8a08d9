/*
 * Groups item details and stock levels as two lists, each of its own non-static inner type: Info
 * holds prices, names, descriptions and two locations, and TowarStan holds a quantity with its
 * warehouse text and two locations. All fields are public, and the getters and setters read or
 * write them directly.
 */
package com.galvador.mdocdemo.Data;

import java.util.List;

public class TowarInfo extends APIResponse {
    /**
     * Null until set; getInfo and getStan return the stored list reference itself, so changes made
     * through the returned list change this object.
     */
    public List<Info> info;
    public List<TowarStan> stan;

    public List<Info> getInfo() {
        return this.info;
    }

    public void setInfo(List<Info> info) {
        this.info = info;
    }

    public List<TowarStan> getStan() {
        return this.stan;
    }

    public void setStan(List<TowarStan> stan) {
        this.stan = stan;
    }

    /**
     * Being an inner class rather than static, every TowarStan needs an enclosing TowarInfo, so
     * code outside must create it as outer.new TowarStan().
     */
    public class TowarStan {
        /**
         * A double, unlike the String quantities in Status, and 0.0 until set.
         */
        public double Ilosc;
        public String MagazynStr;
        public String lokalizacja1;
        public String lokalizacja2;

        public TowarStan() {
        }

        public String getLokalizacja1() {
            return this.lokalizacja1;
        }

        public void setLokalizacja1(String lokalizacja1) {
            this.lokalizacja1 = lokalizacja1;
        }

        public String getLokalizacja2() {
            return this.lokalizacja2;
        }

        public void setLokalizacja2(String lokalizacja2) {
            this.lokalizacja2 = lokalizacja2;
        }

        public String getMagazynStr() {
            return this.MagazynStr;
        }

        public void setMagazynStr(String magazynStr) {
            this.MagazynStr = magazynStr;
        }

        public double getIlosc() {
            return this.Ilosc;
        }

        public void setIlosc(double ilosc) {
            this.Ilosc = ilosc;
        }
    }

    /**
     * Also a non-static inner class, so it holds a reference to the TowarInfo it was created from.
     */
    public class Info {
        /**
         * Gross and net price are stored separately and never derived from each other here, so
         * setting one leaves the other unchanged.
         */
        public double CenaBrt;
        public double CenaNet;
        public String Descr_Long;
        public String Descr_Short;
        public String Nazwa;
        public String Symbol;
        public String lokalizacja1;
        public String lokalizacja2;

        public Info() {
        }

        public double getCenaBrt() {
            return this.CenaBrt;
        }

        public void setCenaBrt(double cenaBrt) {
            this.CenaBrt = cenaBrt;
        }

        public String getLokalizacja2() {
            return this.lokalizacja2;
        }

        public void setLokalizacja2(String lokalizacja2) {
            this.lokalizacja2 = lokalizacja2;
        }

        public double getCenaNet() {
            return this.CenaNet;
        }

        public void setCenaNet(double cenaNet) {
            this.CenaNet = cenaNet;
        }

        public String getSymbol() {
            return this.Symbol;
        }

        public void setSymbol(String symbol) {
            this.Symbol = symbol;
        }

        public String getNazwa() {
            return this.Nazwa;
        }

        public void setNazwa(String nazwa) {
            this.Nazwa = nazwa;
        }

        public String getDescr_Short() {
            return this.Descr_Short;
        }

        public void setDescr_Short(String descr_Short) {
            this.Descr_Short = descr_Short;
        }

        public String getDescr_Long() {
            return this.Descr_Long;
        }

        public String getLokalizacja1() {
            return this.lokalizacja1;
        }

        public void setLokalizacja1(String lokalizacja1) {
            this.lokalizacja1 = lokalizacja1;
        }

        public void setDescr_Long(String descr_Long) {
            this.Descr_Long = descr_Long;
        }
    }
}
