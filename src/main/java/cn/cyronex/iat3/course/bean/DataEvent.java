/*
 * Carries one int state value, fixed when the event is created.
 */
package cn.cyronex.iat3.course.bean;

public class DataEvent {
    private int State;

    public DataEvent(int state) {
        State = state;
    }

    public int getState() {
        return State;
    }
}
