// Stand-in for the view-binding library's ViewBinding, whose artifact no registry here serves.
package android.viewbinding;

import android.view.View;

/**
 * A binding of a layout: gives the root view of the layout it was made from.
 */
public interface ViewBinding {
    View getRoot();
}
