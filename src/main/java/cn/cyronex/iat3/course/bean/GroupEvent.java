package cn.cyronex.iat3.course.bean;

/**
 * Holds one int value; there is no setter, so it cannot change after construction.
 */
public class GroupEvent {
    private int data;

    public GroupEvent(int data) {
        this.data = data;
    }

    public int getData() {
        return data;
    }
}
