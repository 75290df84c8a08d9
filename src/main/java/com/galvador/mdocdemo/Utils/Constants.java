/*
 * Holds the API base URL as a shared static constant.
 */
package com.galvador.mdocdemo.Utils;

public class Constants {
    public static final String API_URL = "https://api-host.example:5110";
}
