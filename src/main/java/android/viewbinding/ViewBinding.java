package android.viewbinding;

import android.view.View;

/**
 * A binding of a layout: gives the root view of the layout it was made from.
 */
public interface ViewBinding {
    View getRoot();
}
