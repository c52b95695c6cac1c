/*
 * Stand-in for androidx.viewbinding (not served by the package registry): the one type the
 * generated-style bindings of this library implement.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
