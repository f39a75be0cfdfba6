/*
 * Builds an IMMessage from a JSON object by copying named fields through three lenient readers.
 * These readers give defaults for missing or null values instead of failing. Every message built
 * this way is also marked as locally read and as sent successfully, whatever the JSON holds. Gson
 * calls deserialize when this class is registered as the deserializer for IMMessage.
 */
package com.branoro.rest;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.branoro.im.sdk.model.IMMessage;

import java.lang.reflect.Type;

/**
 * 自定义IMMessage的反序列化
 */

public class IMMessageJsonDeserializer implements JsonDeserializer<IMMessage> {

    @Override
    public IMMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Gson throws IllegalStateException here if the element is not a JSON object.
        JsonObject jsonObject = json.getAsJsonObject();
        IMMessage imMessage = new IMMessage();

        imMessage.setMid(optString(jsonObject, "mid"));
        imMessage.setBody(optString(jsonObject, "body"));
        // Fixed to 1 and not read from the JSON, so each message built here counts as read
        // locally.
        imMessage.setIsLocalRead(1);
        imMessage.setFId(optString(jsonObject, "fId"));
        imMessage.setFName(optString(jsonObject, "fName"));
        imMessage.setMid(optString(jsonObject, "mid"));
        imMessage.setSId(optString(jsonObject, "sId"));
        imMessage.setScene(optString(jsonObject, "scene"));
        imMessage.setSetting(optString(jsonObject, "setting"));
        imMessage.setSubType(optInt(jsonObject, "subType"));
        imMessage.setTimestamp(optLong(jsonObject, "timestamp"));
        imMessage.setToId(optString(jsonObject, "toId"));
        imMessage.setType(optInt(jsonObject, "type"));
        imMessage.setPush(optString(jsonObject, "push"));
        imMessage.setReadAppkeys(optString(jsonObject, "readAppkeys"));
        imMessage.setReadIds(optString(jsonObject, "readIds"));
        imMessage.setAtAppkeys(optString(jsonObject, "atAppkeys"));
        imMessage.setAtIds(optString(jsonObject, "atIds"));
        // Delivery state is also fixed, always set to the send-success state.
        imMessage.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SEND_SUCCESS.getState());
        return imMessage;
    }

    /**
     * Used for every text field and never returns null, so each setter gets a string.
     */
    private String optString(JsonObject jsonObject, String attr){
        JsonElement element = jsonObject.get(attr);
        // A missing key gives "". A JSON object or array gives its JSON text. JSON null also
        // gives "".
        return element == null || element.isJsonNull() ? "" : (!element.isJsonPrimitive() ? element.toString() : element.getAsJsonPrimitive().getAsString());
    }

    /**
     * Returns 0 for a missing key, JSON null, an object or an array; a numeric string such as "7"
     * gives 7, while a non-numeric string throws NumberFormatException.
     */
    private int optInt(JsonObject jsonObject, String attr){
        JsonElement element = jsonObject.get(attr);
        return element != null && element.isJsonPrimitive() ? element.getAsJsonPrimitive().getAsInt() : 0;
    }

    /**
     * Same rules as optInt but with the long range, so timestamp values above 2^31 - 1 still fit.
     */
    private long optLong(JsonObject jsonObject, String attr){
        JsonElement element = jsonObject.get(attr);
        return element != null && element.isJsonPrimitive() ? element.getAsJsonPrimitive().getAsLong() : 0;
    }
}
