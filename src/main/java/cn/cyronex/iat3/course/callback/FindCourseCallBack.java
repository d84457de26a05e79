/*
 * Callback receiving a list of found courses, or onExe otherwise.
 */
package cn.cyronex.iat3.course.callback;

import cn.cyronex.iat3.bean.Course;

import java.util.List;

public interface FindCourseCallBack {
    void onRefresh(List<Course> courses);

    void onExe();
}
