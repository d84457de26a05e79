/*
 * Carries one int state code, fixed at construction and read back through getDataState.
 */
package cn.cyronex.iat3.utils;

public class DataChangeEvent {
    private int dataState;

    public DataChangeEvent(int i) {
        this.dataState = i;
    }

    public int getDataState() {
        return this.dataState;
    }
}
