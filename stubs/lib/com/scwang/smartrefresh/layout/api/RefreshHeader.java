// Stand-in for SmartRefreshLayout 1.x (not served): only the members this app calls.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** A view shown at the top while the layout refreshes. */
public interface RefreshHeader {
    View getView();
}
