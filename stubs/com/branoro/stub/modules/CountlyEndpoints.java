// Stand-in for the product's analytics receiver (mideacountlysdk HttpSendTask):
// POST <countly_url>/actions/sendmsg with the form
// msgJson=<URL-encoded JSON>&topic=app_base_action|user_action|user_custom_action|erro_msg_report. Each message is
// kept, parsed, under its topic; anything else is refused.
package com.branoro.stub.modules;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Replies code 0 once a message is stored, and code 1 for an unknown topic, a missing field or
 * non-object JSON; messages() returns a snapshot copy.
 */
public class CountlyEndpoints {

    static final List<String> TOPICS = Arrays.asList("app_base_action", "user_action", "user_custom_action", "erro_msg_report");

    public static final class Message {
        public final String topic;
        public final JsonObject json;

        Message(String topic, JsonObject json) {
            this.topic = topic;
            this.json = json;
        }
    }

    final List<Message> messages = new ArrayList<>();

    public synchronized List<Message> messages() {
        return new ArrayList<>(messages);
    }

    synchronized String handle(ModuleRequest r) {
        String topic = r.param("topic");
        String msg = r.param("msgJson");
        if (topic == null || !TOPICS.contains(topic) || msg == null) {
            return "{\"code\":1,\"msg\":\"bad request\"}";
        }
        try {
            messages.add(new Message(topic, new JsonParser().parse(msg).getAsJsonObject()));
        } catch (RuntimeException e) {
            return "{\"code\":1,\"msg\":\"bad json\"}";
        }
        return "{\"code\":0,\"msg\":\"ok\"}";
    }
}
