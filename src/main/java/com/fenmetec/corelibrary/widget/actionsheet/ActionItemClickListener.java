/*
 * Callbacks an implementer receives: ok and cancel with a string, a chosen item's string, and
 * clicks in two adapter views.
 */
package com.fenmetec.corelibrary.widget.actionsheet;

import android.view.View;
import android.widget.AdapterView;

public interface ActionItemClickListener {
    void okClick(String str);
    void cancelClick(String str);
    void itemClick(String str);
    void firstItemClick(AdapterView<?> parent, View view, int position, long id);
    void secondItemClick(AdapterView<?> parent, View view, int position, long id);
}
