/*
 * Groups small value holders for schedule results. An Outcome enum has Success and Fail, a
 * response pairs an Outcome with a message, and two classes each wrap one text. Fields are set
 * only in the constructors and read through getters.
 */
package com.branoro.schedule;

public class ScheduleResult2 {
    public enum Outcome {
        Success,
        Fail
    }

    public static class ScheduleResponse {
        private Outcome status;
        private String message;

        public ScheduleResponse(Outcome status, String message) {
            this.status = status;
            this.message = message;
        }

        public Outcome getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class Label {
        String text;

        public Label(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static class Message2 {
        String text;

        public Message2(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
