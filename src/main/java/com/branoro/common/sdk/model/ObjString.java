package com.branoro.common.sdk.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A JSON value (object, array or string) kept as its text: toString gives that text back, so it
 * can be parsed again later (e.g. contact_access in PrivilegesInfo).
 */
@JsonAdapter(ObjString.Adapter.class)
public class ObjString {

    private final String value;

    public ObjString(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    public static class Adapter extends TypeAdapter<ObjString> {
        @Override
        public void write(JsonWriter out, ObjString obj) throws IOException {
            if (obj == null || obj.value == null) {
                out.nullValue();
                return;
            }
            String trimmed = obj.value.trim();
            if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
                Streams.write(new JsonParser().parse(trimmed), out);
            } else {
                out.value(obj.value);
            }
        }

        @Override
        public ObjString read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            JsonElement element = Streams.parse(in);
            if (element.isJsonPrimitive()) {
                return new ObjString(element.getAsString());
            }
            return new ObjString(element.toString());
        }
    }
}
