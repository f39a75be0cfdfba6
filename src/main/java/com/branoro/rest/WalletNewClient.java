package com.branoro.rest;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Wallet servers. getRSAData asks the sign server (base_new_wallet_wss) to RSA-sign the MD5 of a
 * request; getToken asks the wallet (base_new_wallet) for a login token with signed parameters.
 */
public interface WalletNewClient {

    @FormUrlEncoded
    @POST("rsa/sign")
    Call<RSAResult> getRSAData(@Field("md5") String md5);

    @FormUrlEncoded
    @POST("auth/token.htm")
    Call<TokenResult> getToken(@FieldMap Map<String, String> params);

    /**
     * msg holds the signature; it is empty when signing failed.
     */
    class RSAResult {
        private String msg;

        public String getMsg() {
            return msg;
        }
    }

    /**
     * token is empty when the wallet refused; result_code and result_msg then say why.
     */
    class TokenResult {
        private String token;
        private String result_code;
        private String result_msg;

        public String getToken() {
            return token;
        }

        public String getResult_code() {
            return result_code;
        }

        public String getResult_msg() {
            return result_msg;
        }
    }
}
