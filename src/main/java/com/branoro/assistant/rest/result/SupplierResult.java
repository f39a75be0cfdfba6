/*
 * Wraps the chosen recipients as a list of Data entries under the key result, read from the
 * chooser's JSON.
 */
package com.branoro.assistant.rest.result;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The chosen recipients, read from the chooser's "uids_identifier_json" (a list of
 * {account, appKey}).
 */
public class SupplierResult {
    private ArrayList<Data> result;

    public ArrayList<Data> getResult() {
        return result;
    }

    public void setResult(ArrayList<Data> result) {
        this.result = result;
    }

    public static class Data {
        /**
         * Gson fills uid from the JSON key "account"; name has no matching key in the chooser's
         * entries and can be filled in later through setName.
         */
        @SerializedName("account")
        private String uid;
        private String name;

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
