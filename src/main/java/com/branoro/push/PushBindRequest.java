package com.branoro.push;

/**
 * Body of the push centre's "bind" request: the user alias and the device's Android push data.
 */
public class PushBindRequest {

    private String alias;
    private Android android;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Android getAndroid() {
        return android;
    }

    public void setAndroid(Android android) {
        this.android = android;
    }

    /**
     * token is the push token (empty to unbind), model the vendor channel ("mi", "hw").
     */
    public static class Android {
        private String token;
        private String model;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }
    }
}
