/*
 * Holds the custom permission names that push messaging and related components use, as string
 * constants in a nested class. Each begins with the same application id as
 * AppBuildConfig.APPLICATION_ID, repeated as a literal rather than derived from it.
 */
package com.branoro.connect;

public final class PushConfig {

    /**
     *  自定义权限名称
     */
    public static final class PushPermissions {
        public static final String C2D_MESSAGE = "com.kinglong.meicloud.permission.C2D_MESSAGE";
        public static final String DELETE_MESSAGES = "com.kinglong.meicloud.permission.DELETE_MESSAGES";
        /**
         * Unlike its siblings, this name places the push segment before permission.
         */
        public static final String PUSH_MESSAGE = "com.kinglong.meicloud.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.kinglong.meicloud.permission.MIPUSH_RECEIVE";
        public static final String READ_ATTACHMENT = "com.kinglong.meicloud.permission.READ_ATTACHMENT";
        public static final String READ_MESSAGES = "com.kinglong.meicloud.permission.READ_MESSAGES";
        public static final String REMOTE_CONTROL = "com.kinglong.meicloud.permission.REMOTE_CONTROL";
        public static final String WRITE_ATTACHMENT = "com.kinglong.meicloud.permission.WRITE_ATTACHMENT";

    }
}
