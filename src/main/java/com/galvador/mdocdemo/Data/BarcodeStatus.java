package com.galvador.mdocdemo.Data;

/**
 * Reply to a barcode check or confirmation: Status 1 when the code now belongs to the product,
 * 0 when another product holds it, with the server's message.
 */
public class BarcodeStatus extends APIResponse {
    public int Status;
    public String Msg;

    public int getStatus() {
        return Status;
    }

    public String getMsg() {
        return Msg;
    }
}
