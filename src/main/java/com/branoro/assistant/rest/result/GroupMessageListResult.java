/*
 * Holds the history list under the key result; Gson leaves it null when the response has none.
 */
package com.branoro.assistant.rest.result;

import java.util.List;

/**
 * The sent-message history.
 */
public class GroupMessageListResult {
    private List<AssistantMessage> result;

    public List<AssistantMessage> getResult() {
        return result;
    }

    public void setResult(List<AssistantMessage> result) {
        this.result = result;
    }
}
