/*
 * Callback carrying student id, password and name for sign-up.
 */
package cn.cyronex.iat3.course.callback;

public interface SigninCallBack {
    void onSignin(String stuId, String password, String name);
}
