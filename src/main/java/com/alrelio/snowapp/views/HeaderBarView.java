/*
 * A header bar that inflates its own layout into itself and shows a title between a left area and
 * a right area. Clicks on either area come to this view, which passes them on to one registered
 * listener.
 */
package com.alrelio.snowapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrelio.snowapp.R;

public class HeaderBarView extends LinearLayout implements View.OnClickListener {
    private final View mLeftLayout;
    private final TextView mTitleView;
    /**
     * Null until setOnViewClick is called; clicks before then are ignored.
     */
    private onViewClick mOnViewClick;

    public HeaderBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_header_bar, this);
        this.mLeftLayout = findViewById(R.id.header_bar_left);
        this.mTitleView = findViewById(R.id.header_bar_title);
        this.mLeftLayout.setOnClickListener(this);
        findViewById(R.id.header_bar_right).setOnClickListener(this);
    }

    public void setTitle(String title) {
        this.mTitleView.setText(title);
    }

    public void setLeftLayoutVisible(boolean visible) {
        // INVISIBLE rather than GONE, so the hidden left area keeps its space in the row.
        this.mLeftLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setOnViewClick(onViewClick onViewClick) {
        this.mOnViewClick = onViewClick;
    }

    @Override
    public void onClick(View v) {
        if (this.mOnViewClick == null) {
            return;
        }
        // Only the two areas have this listener, so any view other than the left one is the right
        // one.
        if (v == this.mLeftLayout) {
            this.mOnViewClick.leftClick(v);
        } else {
            this.mOnViewClick.rightClick(v);
        }
    }

    public interface onViewClick {
        void leftClick(View v);

        void rightClick(View v);
    }
}
