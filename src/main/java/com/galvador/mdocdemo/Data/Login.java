/*
 * Holds the values of one Login response on top of the inherited status fields. These are
 * float-valued Status, User_type, admin and _Verify_ fields, and text fields such as
 * _SESSION_GUID, USER_GUID, the date_from/date_to pair and ExtFlags. Each field is public and has
 * a getter and setter that pass the value straight through. Unlike Client, Document, Invent, Menu
 * and Order, it keeps no class-wide selected instance, so whoever receives a Login must hold on to
 * it.
 */
package com.galvador.mdocdemo.Data;

public class Login extends APIResponse {
    /**
     * Status, User_type and the other numeric fields here are floats. Whole-number codes still
     * compare exactly with ==, but a counter such as err_logon_count loses exactness above
     * 16,777,216 (2^24), where consecutive integers stop being representable.
     */
    public float Status;
    public float User_type;

    //Administracyjne dane:
    public float err_logon_count;
    public float admin;
    public String USER_Last_Change_Pswd;
    public String USER_First_Day_to_Change_Pswd;
    public String _Verify_Status;
    public float _Verify_OK;
    public float _Verify_Access_available;
    public String _SESSION_GUID;

    public String _MSG;
    public String USER_GUID;
    public String Ad_mail;
    public String L_Mode;
    /**
     * date_from and date_to are held as separate strings, with no parsing and no check that one
     * comes before the other.
     */
    public String date_from;
    public String date_to;
    public String typ;
    public String OsobaGUID;
    /**
     * Set explicitly to null, the same as the default for an unassigned String, so getExtFlags
     * returns null until setExtFlags is called.
     */
    public String ExtFlags = null;

    /**
     * Starts with a fixed placeholder rather than null, so getOwner returns null only if setOwner
     * has been given null.
     */
    public String Owner = "brak danych";


    public Login() {
    }

    public String getAd_mail() {
        return Ad_mail;
    }

    public void setAd_mail(String ad_mail) {
        Ad_mail = ad_mail;
    }

    public String getExtFlags() {
        return ExtFlags;
    }

    public void setExtFlags(String extFlags) {
        ExtFlags = extFlags;
    }

    public String getL_Mode() {
        return L_Mode;
    }

    public void setL_Mode(String l_Mode) {
        L_Mode = l_Mode;
    }

    public String getOsobaGUID() {
        return OsobaGUID;
    }

    public void setOsobaGUID(String osobaGUID) {
        OsobaGUID = osobaGUID;
    }

    public float getStatus() {
        return Status;
    }

    public void setStatus(float status) {
        Status = status;
    }

    public String getUSER_First_Day_to_Change_Pswd() {
        return USER_First_Day_to_Change_Pswd;
    }

    public void setUSER_First_Day_to_Change_Pswd(String USER_First_Day_to_Change_Pswd) {
        this.USER_First_Day_to_Change_Pswd = USER_First_Day_to_Change_Pswd;
    }

    public String getUSER_GUID() {
        return USER_GUID;
    }

    public void setUSER_GUID(String USER_GUID) {
        this.USER_GUID = USER_GUID;
    }

    public String getUSER_Last_Change_Pswd() {
        return USER_Last_Change_Pswd;
    }

    public void setUSER_Last_Change_Pswd(String USER_Last_Change_Pswd) {
        this.USER_Last_Change_Pswd = USER_Last_Change_Pswd;
    }

    public float getUser_type() {
        return User_type;
    }

    public void setUser_type(float user_type) {
        User_type = user_type;
    }

    /**
     * Getter names keep the fields' leading underscore, giving get_MSG rather than getMSG; code
     * that looks up accessors by name must use these forms.
     */
    public String get_MSG() {
        return _MSG;
    }

    public void set_MSG(String _MSG) {
        this._MSG = _MSG;
    }

    public String get_SESSION_GUID() {
        return _SESSION_GUID;
    }

    public void set_SESSION_GUID(String _SESSION_GUID) {
        this._SESSION_GUID = _SESSION_GUID;
    }

    public float get_Verify_Access_available() {
        return _Verify_Access_available;
    }

    public void set_Verify_Access_available(float _Verify_Access_available) {
        this._Verify_Access_available = _Verify_Access_available;
    }

    public float get_Verify_OK() {
        return _Verify_OK;
    }

    public void set_Verify_OK(float _Verify_OK) {
        this._Verify_OK = _Verify_OK;
    }

    public String get_Verify_Status() {
        return _Verify_Status;
    }

    public void set_Verify_Status(String _Verify_Status) {
        this._Verify_Status = _Verify_Status;
    }

    public float getAdmin() {
        return admin;
    }

    public void setAdmin(float admin) {
        this.admin = admin;
    }

    public String getDate_from() {
        return date_from;
    }

    public void setDate_from(String date_from) {
        this.date_from = date_from;
    }

    public String getDate_to() {
        return date_to;
    }

    public void setDate_to(String date_to) {
        this.date_to = date_to;
    }

    public float getErr_logon_count() {
        return err_logon_count;
    }

    public void setErr_logon_count(float err_logon_count) {
        this.err_logon_count = err_logon_count;
    }

    public String getTyp() {
        return typ;
    }

    public void setTyp(String typ) {
        this.typ = typ;
    }

    public String getOwner() {
        return Owner;
    }

    public void setOwner(String owner) {
        this.Owner = owner;
    }
}
