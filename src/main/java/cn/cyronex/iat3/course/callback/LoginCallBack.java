/*
 * Callback carrying a student id and password for login.
 */
package cn.cyronex.iat3.course.callback;

public interface LoginCallBack {
    void onLogin(String stuId, String password);
}
