/*
 * Builds, inside a bare FragmentActivity, the views that the list requests write to, and reads
 * rows back by adapter position.
 */
package com.example.yunyingzhishi;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.classic.common.MultipleStatusView;

import org.robolectric.Robolectric;

/** The views a caller of the list requests owns: a RecyclerView inside a MultipleStatusView, a ProgressBar, a WebView. */
class ListHost {
    final FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    final RecyclerView list = new RecyclerView(act);
    final MultipleStatusView statusView = new MultipleStatusView(act, null);
    final ProgressBar ceng = new ProgressBar(act);
    final WebView webView = new WebView(act);

    /**
     * ceng and webView start GONE so tests can see the requests show and hide them; setContentView
     * attaches the tree so the RecyclerView is laid out and binds rows.
     */
    ListHost() {
        LinearLayout root = new LinearLayout(act);
        root.setOrientation(LinearLayout.VERTICAL);
        ceng.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        statusView.addView(list);
        root.addView(ceng);
        root.addView(webView);
        root.addView(statusView);
        act.setContentView(root);
    }

    /**
     * Returns null until that position has a laid-out row, so tests poll it through waitFor.
     */
    View row(int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    int count() {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
