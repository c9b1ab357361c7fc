/*
 * Static input checks; on failure the password check appends its reason to the given buffer.
 */
package com.android.jcj.breedseller2.utils;

/**
 * 输入校验
 */
public class ValidateOperator {

    /**
     * 密码: 不能为空; 不通过时把原因写进 errorMsg
     */
    public static boolean validatePassword(String password, StringBuffer errorMsg) {
        if (StringUtil.isEmpty(password)) {
            errorMsg.append("密码不能为空");
            return false;
        }
        return true;
    }

    /**
     * 两个密码是否相同
     */
    public static boolean comparePasswords(String password, String confirm) {
        // A null password never matches, not even a null confirm.
        return password != null && password.equals(confirm);
    }
}
