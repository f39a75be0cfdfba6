/*
 * Integer constants 0, 1 and 2, named none, group and SN, for use as type codes.
 */
package com.branoro.type;

public class AidType {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_SN = 2;
}
