// Stand-in for android.viewbinding.ViewBinding (artifact com.android.databinding:viewbinding, not served here): the root-view interface that ViewDataBinding implements.
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
