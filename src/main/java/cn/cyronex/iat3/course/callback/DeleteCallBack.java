/*
 * Delete confirmation callback: delete, or cancel.
 */
package cn.cyronex.iat3.course.callback;

public interface DeleteCallBack {
    void onDel();

    void onCancel();
}
