// Stand-in for the handmark Android-PullToRefresh library (customised fork used by this app):
// the labels of the pull header/footer, as returned by PullToRefreshBase.getLoadingLayoutProxy().
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);
}
