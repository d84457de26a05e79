/*
 * Callbacks of the add-course step: refresh with an address, custom scan, cancel.
 */
package cn.cyronex.iat3.course.callback;

import cn.cyronex.iat3.bean.InputIp;

public interface AddCourseCallBack {
    void onRefresh(InputIp inputIp);

    void onCustomScan();

    void onCancel();
}
