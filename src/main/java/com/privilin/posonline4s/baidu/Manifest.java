/*
 * Declares two permission name strings as constants, one for the location service and one for
 * sending and receiving push messages.
 */
package com.privilin.posonline4s.baidu;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
        /**
         * 自定义用来收发消息的相关权限
         */
        public static final String JPUSH_MESSAGE="com.privilin.posonline4s.baidu.permission.JPUSH_MESSAGE";
    }
}
