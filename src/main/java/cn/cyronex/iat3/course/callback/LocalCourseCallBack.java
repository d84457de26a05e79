/*
 * Local course action callback: delete, update, or cancel.
 */
package cn.cyronex.iat3.course.callback;

public interface LocalCourseCallBack {
    void onDel();

    void onUpt();

    void onCancel();
}
