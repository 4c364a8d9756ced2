// Stand-in for the iFlytek speech SDK's ErrorCode: the result codes used here.
package com.iflytek.cloud;

public class ErrorCode {
	public static final int SUCCESS = 0;
	public static final int ERROR_INVALID_PARAM = 20012;
	public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;
}
