/*
 * Base holder for the status fields that Client, Document, Invent, Login, Menu and Order all
 * extend: an integer code plus three text fields for server info, server status and an SQL error.
 * Each text field starts as an empty string rather than null.
 */
package com.galvador.mdocdemo.Data;

public class APIResponse {
    public int errorCode;
    public String db_info = "";    //informacja od serwera SQL
    public String db_status = "";  //odpowiedź SQL
    public String sqlError = ""; //błąd SQL

    public APIResponse() {
    }

    public String getSqlError() {
        return sqlError;
    }

    public void setSqlError(String sqlError) {
        this.sqlError = sqlError;
    }

    public String getDb_info() {
        return db_info;
    }

    public void setDb_info(String db_info) {
        this.db_info = db_info;
    }

    public String getDb_status() {
        return db_status;
    }

    public void setDb_status(String db_status) {
        this.db_status = db_status;
    }

    public int getErrorCode() {
        int errorCode = this.errorCode;
        return errorCode == 0 ? null : errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
