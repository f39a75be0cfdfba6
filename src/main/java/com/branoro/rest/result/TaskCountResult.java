package com.branoro.rest.result;

/**
 * Reply of a module's task-count URL: {"data": {"count": "3"}}.
 */
public class TaskCountResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String count;

        public String getCount() {
            return count;
        }
    }
}
