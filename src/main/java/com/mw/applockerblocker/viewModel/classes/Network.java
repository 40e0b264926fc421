package com.mw.applockerblocker.viewModel.classes;

import android.util.Log;

import org.json.JSONObject;

// class to save WiFi and Bluetooth networks in the List
public class Network {
    String Tag="LockNBlock_Network";
    String name;
    String id;
    public static String ID ="id";
    public static String NAME ="name";

    // Constructor with JsonObject
    public Network(JSONObject obj) {
        // Name is read first, so a missing name leaves both fields null. A missing id keeps the
        // name but leaves id null.
        try {
            this.name = obj.getString(NAME);
            this.id = obj.getString(ID);
        }
        catch (Exception e){
            Log.i(Tag,e.toString());}
    }
    public String getId() {
        return id;
    }

    // Get WiFi or Bluetooth network object in JsonObject format
    public JSONObject getJsonObject() {
        try {
            JSONObject obj = new JSONObject("{}");
            // A null name or id leaves that key out, and reading the result back leaves the fields
            // null.
            obj.put(NAME, name);
            obj.put(ID, id);
            return obj;
        }
        catch (Exception e){Log.i(Tag,e.toString());return null;}
    }

    public String getName() {
        return name;
    }

    public Network(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
