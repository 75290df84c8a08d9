/*
 * Holds one Client record with two text fields on top of the inherited status fields. It also has
 * a class-wide slot that stores whichever Client was last passed to setSelectedClient, so other
 * code can read the current choice without passing it along.
 */
package com.galvador.mdocdemo.Data;

public class Client extends APIResponse {

    public String LK_Text;
    public String Result_Key;
    public static Client selectedClient;

    public Client() {
    }

    public static Client getSelectedClient() {
        return selectedClient;
    }

    public static void setSelectedClient(Client selectedClient) {
        Client.selectedClient = selectedClient;
    }

    public String getLK_Text() {
        return LK_Text;
    }

    public void setLK_Text(String LK_Text) {
        this.LK_Text = LK_Text;
    }

    public String getResult_Key() {
        return Result_Key;
    }

    public void setResult_Key(String result_Key) {
        Result_Key = result_Key;
    }
}
