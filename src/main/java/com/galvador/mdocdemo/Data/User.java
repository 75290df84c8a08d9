package com.galvador.mdocdemo.Data;

/**
 * Login request body: the user name and password with the port and database the server should
 * use.
 */
public class User {
    public String user;
    public String password;
    public String port;
    public String db;

    public User(String user, String password, String port, String db) {
        this.user = user;
        this.password = password;
        this.port = port;
        this.db = db;
    }
}
