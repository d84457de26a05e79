/*
 * Carries one int state code, fixed at construction; WifiReceiver posts it through EventBus.
 */
package cn.cyronex.iat3.utils;

/**
 * 网络状态发生变化 0不可用10可用
 */
public class ChangeEvent
{
    private int State;

    public ChangeEvent(int State)
    {
        this.State = State;
    }

    public int getState()
    {
        return this.State;
    }
}
