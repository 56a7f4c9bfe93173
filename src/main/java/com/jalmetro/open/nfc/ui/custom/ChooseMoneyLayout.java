/*
 * Grid of tappable amounts, three per row, with at most one chosen. choose sets the index,
 * recolours every cell and tells the listener. setMoneyData rebuilds the cells and clears the
 * choice, so it must run before setDefaultPositon.
 */
package com.jalmetro.open.nfc.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * 金额选择：每个金额（元）一格，同时只选中一个；再点已选中的一格则取消选择。
 */
public class ChooseMoneyLayout extends GridLayout {

    private int[] moneys = new int[0];
    /**
     * -1 means nothing is chosen; any other value is an index into moneys and into the child views
     * alike.
     */
    private int chosen = -1;
    private OnChoseMoneyListener listener;

    public ChooseMoneyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
    }

    public void setMoneyData(int[] moneys) {
        this.moneys = moneys;
        removeAllViews();
        for (int i = 0; i < moneys.length; i++) {
            final int position = i;
            TextView item = new TextView(getContext());
            item.setText(moneys[i] + "元");
            item.setPadding(32, 24, 32, 24);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example with {10, 50, 100}: tapping 50 reports (1, true, 50); tapping it
                    // again reports (-1, false, 0).
                    choose(position == chosen ? -1 : position);
                }
            });
            addView(item);
        }
        // Resetting here tells an attached listener that the new data starts with nothing chosen.
        choose(-1);
    }

    /**
     * position must be -1 or a valid index into the current moneys.
     */
    public void setDefaultPositon(int position) {
        choose(position);
    }

    /**
     * 设置后立即通知当前的选择
     */
    public void setOnChoseMoneyListener(OnChoseMoneyListener listener) {
        this.listener = listener;
        notifyChoice();
    }

    private void choose(int position) {
        chosen = position;
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds because setMoneyData adds only TextViews as children.
            TextView item = (TextView) getChildAt(i);
            item.setBackgroundColor(i == chosen ? Color.parseColor("#FE9215") : Color.parseColor("#EEEEEE"));
            item.setTextColor(i == chosen ? Color.WHITE : Color.parseColor("#333333"));
        }
        notifyChoice();
    }

    private void notifyChoice() {
        if (listener != null) {
            listener.onChoseMoney(chosen, chosen >= 0, chosen >= 0 ? moneys[chosen] : 0);
        }
    }

    public interface OnChoseMoneyListener {
        void onChoseMoney(int position, boolean isChosen, int money);
    }
}
