/*
 * Two-way choice callback: go back, or cancel.
 */
package cn.cyronex.iat3.course.callback;

public interface BackCallBack {
    void onBack();

    void onCancel();
}
