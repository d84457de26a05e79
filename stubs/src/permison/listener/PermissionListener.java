// Stand-in for the permison library's PermissionListener (not served here): told whether the asked permissions were granted.
package permison.listener;

public interface PermissionListener {
    void havePermission();

    void requestPermissionFail();
}
