/*
 * Stand-in for the status view of the com.classic.common view library, which no registry here
 * serves: it shows its own child views, or one status text in their place.
 */
package com.classic.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MultipleStatusView extends FrameLayout {
    private final TextView statusView;

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        statusView = new TextView(context);
        statusView.setGravity(Gravity.CENTER);
        statusView.setVisibility(GONE);
    }

    public void showContent() {
        show(null);
    }

    public void showLoading() {
        show("加载中…");
    }

    public void showError() {
        show("出错了，点击刷新重试");
    }

    public void showNoNetwork() {
        show("没有网络连接");
    }

    private void show(String status) {
        if (statusView.getParent() == null) {
            addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility((child == statusView) == (status != null) ? VISIBLE : GONE);
        }
        statusView.setText(status);
    }
}
