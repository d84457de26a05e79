/*
 * Declares two no-argument callbacks, onSure and onCancel, that implementers supply.
 */
package cn.cyronex.iat3.utils;

public interface BaseDialogInterface
{
    public void onSure();
    public void onCancel();
}
