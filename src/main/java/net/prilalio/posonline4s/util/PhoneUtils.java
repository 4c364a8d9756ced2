/*
 * Checks a phone number typed into an EditText. On failure it shows a toast and refocuses the
 * field. A number passes only if it is 11 digits, starts with 1 and has 3, 4, 5, 7 or 8 as its
 * second digit.
 */
package net.prilalio.posonline4s.util;

import android.widget.EditText;

import com.privilin.posonline4s.baidu.R;

import java.util.regex.Pattern;

import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.common.SoftInputUtils;
import net.prilalio.posonline4s.common.StringUtils;
import net.prilalio.posonline4s.widget.MyToast;

public class PhoneUtils {

    public static boolean validatePhoneNum(String phoneNum, EditText et_view) {
        return isPhoneNumValied(phoneNum, et_view);
    }

    private static boolean isPhoneNumValied(String phoneNum, EditText et_view) {
        boolean isSuccess = false;
        if (StringUtils.isEmpty(phoneNum)) {
            MyToast.getInstance(PosOnlineApp.pThis).toastMsg(R.string.account_check_info_tel_error_null);
            SoftInputUtils.requestFocus(PosOnlineApp.pThis, et_view);
        } else if (phoneNum.length() > 11 || phoneNum.length() < 11 || !phoneNum.startsWith("1")) {
            MyToast.getInstance(PosOnlineApp.pThis).toastMsg(R.string.account_check_info_tel_error);
            et_view.setText("");
            SoftInputUtils.requestFocus(PosOnlineApp.pThis, et_view);
        } else if (!isPhoneNumLegal(phoneNum)) {
            MyToast.getInstance(PosOnlineApp.pThis).toastMsg(R.string.hint_phone_invalid);
            SoftInputUtils.requestFocus(PosOnlineApp.pThis, et_view);
        } else {
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * Repeats the empty, length and prefix tests so it gives the same answer when called on its
     * own.
     */
    private static boolean isPhoneNumLegal(String phoneNum) {
        if (StringUtils.isEmpty(phoneNum) || phoneNum.length() > 11 || phoneNum.length() < 11 || !phoneNum.startsWith("1")) {
            return false;
        }

        // Three-digit prefix plus eight digits makes eleven; "13812345678" matches through 13\d,
        // while any letter fails.
        String phoneNumRegex = "^((17\\d)|(14\\d)|(13\\d)|(15\\d)|(18\\d))\\d{8}$";

        Pattern phoneNumPattern = Pattern.compile(phoneNumRegex);

        return phoneNumPattern.matcher(phoneNum).matches();
    }

}
