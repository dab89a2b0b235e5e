/*
 * Holds one product option that can be bought. parse reads only month, money and the info text.
 * name, type and desc are public fields filled from outside, as ProductList does on the Product it
 * passes to JSONHelper.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

public class Product extends BaseObject {
    public String name;
    public String type;
    public String month;
    public String money;
    public String infor;
    public String desc;

    public long calculateMemSize() {
        long size = 0;
        return size;
    }

    @Override
    protected void parse(JSONObject jsonObject) {
        month = jsonObject.optString("month");
        money = jsonObject.optString("money");
        // Both key spellings are accepted; if both are present, info wins because it is read
        // second.
        if (jsonObject.has("infor")) {
            infor = jsonObject.optString("infor");
        }
        if (jsonObject.has("info")) {
            infor = jsonObject.optString("info");
        }
    }

    @Override
    public String toString() {
        return "name = " + name + " type = " + type + " info = " + infor + " month = " + month + " money = " + money;
    }
}
