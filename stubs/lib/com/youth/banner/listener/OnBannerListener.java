// Stand-in for com.youth.banner 1.4.x (not served): only the members this app calls.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position: index of the tapped image in the list given to Banner.setImages. */
    void OnBannerClick(int position);
}
