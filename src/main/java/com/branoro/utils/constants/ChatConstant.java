/*
 * Holds the argument keys mUid, mSid and mName, and request codes 10 to 17, each distinct, so the
 * album, camera, file, remind, cloud, location, call and add-member results can be told apart.
 */
package com.branoro.utils.constants;

public class ChatConstant {
    public static final String M_UID_ARG = "mUid";
    public static final String M_SID_ARG = "mSid";

    public static final String M_NAME_ARG = "mName";

    public static final int REQUEST_CODE_ALBUM = 10;
    public static final int REQUEST_CODE_CAMERA = 11;
    public static final int REQUEST_CODE_FILE = 12;
    public static final int REQUEST_CODE_REMIND = 13;
    public static final int REQUEST_CODE_CLOUD = 14;
    public static final int REQUEST_CODE_LOCATION = 15;
    public static final int REQUEST_CODE_CALL = 16;

    public static final int REQUEST_CODE_ADD_MEMBER = 17;

}
