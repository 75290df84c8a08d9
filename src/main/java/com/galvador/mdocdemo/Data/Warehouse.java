/*
 * Describes a warehouse by number, name, type, direction and a per-instance selected flag. Three
 * static slots, warehouse1 to warehouse3, hold shared Warehouse objects that any code in the
 * process can read or replace through the static accessors.
 */
package com.galvador.mdocdemo.Data;

public class Warehouse extends APIResponse {
    /**
     * Static, so one value is shared by all code in the process; each slot is null until its
     * setter runs, and a later set replaces it for every reader.
     */
    public static Warehouse warehouse1;
    public static Warehouse warehouse2;
    public static Warehouse warehouse3;
    public String Kierunek;
    public int Magazyn;
    public String Nazwa;
    public int magtyp;
    /**
     * Per instance and false by default, unlike the static slots, so marking one Warehouse
     * selected does not affect the others.
     */
    public boolean selected = false;

    public static Warehouse getWarehouse1() {
        return warehouse1;
    }

    /**
     * The parameter shadows the static field, so the assignment needs the class-qualified name
     * Warehouse.warehouse1.
     */
    public static void setWarehouse1(Warehouse warehouse1) {
        Warehouse.warehouse1 = warehouse1;
    }

    public static Warehouse getWarehouse2() {
        return warehouse2;
    }

    public static void setWarehouse2(Warehouse warehouse2) {
        Warehouse.warehouse2 = warehouse2;
    }

    public static Warehouse getWarehouse3() {
        return warehouse3;
    }

    public static void setWarehouse3(Warehouse warehouse3) {
        Warehouse.warehouse3 = warehouse3;
    }

    public String getKierunek() {
        return this.Kierunek;
    }

    public void setKierunek(String kierunek) {
        this.Kierunek = kierunek;
    }

    public int getMagazyn() {
        return this.Magazyn;
    }

    public void setMagazyn(int magazyn) {
        this.Magazyn = magazyn;
    }

    public String getNazwa() {
        return this.Nazwa;
    }

    public void setNazwa(String nazwa) {
        this.Nazwa = nazwa;
    }

    public int getMagtyp() {
        return this.magtyp;
    }

    public void setMagtyp(int magtyp) {
        this.magtyp = magtyp;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
