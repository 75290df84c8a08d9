/*
 * Describes one menu entry, built through a constructor that fills the text, colour and main-menu
 * flag; the remaining numeric and label fields stay at zero or null until set. Three static
 * members hold state shared across the process: selectedMenu, the orderSubMenu list and
 * selectedOrderSumMenu. Each is null until its setter runs and is replaced as a whole on each
 * later call. Getters and setters pass values straight through with no checks.
 */
package com.galvador.mdocdemo.Data;

import java.util.ArrayList;

public class Menu extends APIResponse {
    public String Descr_Short;
    /**
     * The field and its getter share the name isMainMenu, while the setter is setMainMenu; Java
     * allows a field and a method to have the same name.
     */
    public boolean isMainMenu;
    public String Symb;
    /**
     * Colours are stored as the strings given; nothing here parses or checks their format.
     */
    public String Color_BG;
    public String Color_FG;
    public String Descr_Long;
    public int Rodzaj_typ;
    public int Rodzaj;
    /**
     * Stored as an int, so callers decide what counts as set; nothing here limits it to 0 or 1.
     */
    public int czyZleceniaKosztowe;
    public int Is_Kontrah;
    public int PodRodzaj;
    /**
     * MA_Magzyny is spelled as declared here, and its getter and setter keep the same spelling.
     */
    public int MA_Magzyny;
    public int MA_Kontrahenta;
    public int MagTyp;
    public int TwTyp;
    public int DefaultTymczasowa;
    /**
     * Is_Mag_1 to Is_Mag_3 are ints, not booleans, and are stored as given; nothing here links
     * them to Label_Mag_1 to Label_Mag_3.
     */
    public int Is_Mag_1;
    public int Is_Mag_2;
    public int Is_Mag_3;
    public String Label_Mag_1;
    public String Label_Mag_2;
    public String Label_Mag_3;
    public static Menu selectedMenu;
    /**
     * A static list shared by all callers. getOrderSubMenu hands back this same ArrayList, so
     * adding or removing items through it changes what every reader sees.
     */
    public static ArrayList<Menu> orderSubMenu;
    /**
     * Independent of selectedMenu: setting one leaves the other unchanged.
     */
    public static Menu selectedOrderSumMenu;

    /**
     * This is the only constructor, so Java supplies no no-argument one and every Menu must be
     * built with all six values. The opis argument is stored as Descr_Short.
     */
    public Menu(String opis, String color_BG, String color_FG, String descr_Long, boolean isMainMenu, String symb) {
        Descr_Short = opis;
        Color_BG = color_BG;
        Color_FG = color_FG;
        Descr_Long = descr_Long;
        this.isMainMenu = isMainMenu;
        Symb = symb;
    }

    public int getCzyZleceniaKosztowe() {
        return czyZleceniaKosztowe;
    }

    public void setCzyZleceniaKosztowe(int czyZleceniaKosztowe) {
        this.czyZleceniaKosztowe = czyZleceniaKosztowe;
    }

    public String getSymb() {
        return Symb;
    }

    public void setSymb(String symb) {
        Symb = symb;
    }

    public static Menu getSelectedOrderSumMenu() {
        return selectedOrderSumMenu;
    }

    public static void setSelectedOrderSumMenu(Menu selectedOrderSumMenu) {
        Menu.selectedOrderSumMenu = selectedOrderSumMenu;
    }

    public static ArrayList<Menu> getOrderSubMenu() {
        return orderSubMenu;
    }

    /**
     * Stores the reference passed in, not a copy, so later changes to that list show through
     * getOrderSubMenu.
     */
    public static void setOrderSubMenu(ArrayList<Menu> orderSubMenu) {
        Menu.orderSubMenu = orderSubMenu;
    }

    public int getIs_Kontrah() {
        return Is_Kontrah;
    }

    public void setIs_Kontrah(int is_Kontrah) {
        Is_Kontrah = is_Kontrah;
    }

    public int getRodzaj_typ() {
        return Rodzaj_typ;
    }

    public void setRodzaj_typ(int rodzaj_typ) {
        Rodzaj_typ = rodzaj_typ;
    }

    public int getPodRodzaj() {
        return PodRodzaj;
    }

    public void setPodRodzaj(int podRodzaj) {
        PodRodzaj = podRodzaj;
    }

    public int getMA_Magzyny() {
        return MA_Magzyny;
    }

    public void setMA_Magzyny(int MA_Magzyny) {
        this.MA_Magzyny = MA_Magzyny;
    }

    public int getMA_Kontrahenta() {
        return MA_Kontrahenta;
    }

    public void setMA_Kontrahenta(int MA_Kontrahenta) {
        this.MA_Kontrahenta = MA_Kontrahenta;
    }

    public int getMagTyp() {
        return MagTyp;
    }

    public void setMagTyp(int magTyp) {
        MagTyp = magTyp;
    }

    public int getTwTyp() {
        return TwTyp;
    }

    public void setTwTyp(int twTyp) {
        TwTyp = twTyp;
    }

    public int getDefaultTymczasowa() {
        return DefaultTymczasowa;
    }

    public void setDefaultTymczasowa(int defaultTymczasowa) {
        DefaultTymczasowa = defaultTymczasowa;
    }

    public int getIs_Mag_1() {
        return Is_Mag_1;
    }

    public void setIs_Mag_1(int is_Mag_1) {
        Is_Mag_1 = is_Mag_1;
    }

    public int getIs_Mag_2() {
        return Is_Mag_2;
    }

    public void setIs_Mag_2(int is_Mag_2) {
        Is_Mag_2 = is_Mag_2;
    }

    public int getIs_Mag_3() {
        return Is_Mag_3;
    }

    public void setIs_Mag_3(int is_Mag_3) {
        Is_Mag_3 = is_Mag_3;
    }

    public String getLabel_Mag_1() {
        return Label_Mag_1;
    }

    public void setLabel_Mag_1(String label_Mag_1) {
        Label_Mag_1 = label_Mag_1;
    }

    public String getLabel_Mag_2() {
        return Label_Mag_2;
    }

    public void setLabel_Mag_2(String label_Mag_2) {
        Label_Mag_2 = label_Mag_2;
    }

    public String getLabel_Mag_3() {
        return Label_Mag_3;
    }

    public void setLabel_Mag_3(String label_Mag_3) {
        Label_Mag_3 = label_Mag_3;
    }

    public int getRodzaj() {
        return Rodzaj;
    }

    public void setRodzaj(int rodzaj) {
        Rodzaj = rodzaj;
    }

    public static Menu getSelectedMenu() {
        return selectedMenu;
    }

    public static void setSelectedMenu(Menu selectedMenu) {
        Menu.selectedMenu = selectedMenu;
    }

    public String getDescr_Short() {
        return Descr_Short;
    }

    public void setDescr_Short(String descr_Short) {
        Descr_Short = descr_Short;
    }

    public boolean isMainMenu() {
        return isMainMenu;
    }

    public void setMainMenu(boolean mainMenu) {
        isMainMenu = mainMenu;
    }

    public String getDescr_Long() {
        return Descr_Long;
    }

    public void setDescr_Long(String descr_Long) {
        Descr_Long = descr_Long;
    }

    public String getColor_BG() {
        return Color_BG;
    }

    public void setColor_BG(String color_BG) {
        Color_BG = color_BG;
    }

    public String getColor_FG() {
        return Color_FG;
    }

    public void setColor_FG(String color_FG) {
        Color_FG = color_FG;
    }
}
