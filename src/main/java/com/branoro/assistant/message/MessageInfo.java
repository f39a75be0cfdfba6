/*
 * Plain mutable holder for one message's title, content, time and sender, each a String read and
 * written through paired getters and setters with no checks.
 */
package com.branoro.assistant.message;

public class MessageInfo {
    private String title;
    private String content;
    private String time;
    private String sender;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
