package com.branoro.rest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Push centre (base_im_push), called with the app's master secret: binds the signed-in user's
 * alias to this device. The body goes as JSON.
 */
public interface PushRestClient {

    @POST("bind")
    Call<Result> bindRequest(@Body BindRequestEntity entity);

    class BindRequestEntity {
        private String alias;
        private String tags;
        private Android android;

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public void setAndroid(Android android) {
            this.android = android;
        }

        public static class Android {
            private String token;

            public void setToken(String token) {
                this.token = token;
            }
        }
    }

    class Result {
        private int status;
        private String msg;

        @Override
        public String toString() {
            return "Result{status=" + status + ", msg=" + msg + "}";
        }
    }
}
