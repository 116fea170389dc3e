/*
 * Text-only tab item that inflates main_tab_text_item into itself and takes its label from the
 * tab_text attribute of the tab_button styleable. Its underline view is visible only while the tab
 * is selected.
 */
package com.dratero.videobox.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratero.videobox.R;

/**
 * 底部切换 TabTextView
 */

public class MMTabTextView extends RelativeLayout {


    private TextView titleView;
    private View lineView;
    private boolean checked = false;

    /**
     * This constructor does not call initViews, so titleView and lineView stay null; only the
     * attribute constructors produce a usable tab.
     */
    public MMTabTextView(Context context) {
        super(context);
    }

    public MMTabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public MMTabTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.main_tab_text_item, this);
        titleView = view.findViewById(R.id.tv_tab_item_text);
        lineView = view.findViewById(R.id.view_line);


        TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.tab_button);
        String text = typedArray.getString(R.styleable.tab_button_tab_text);
        typedArray.recycle();
        //load icon text
        this.titleView.setText(text);

    }


    @Override
    public void setSelected(boolean flag) {
        super.setSelected(flag);//super must exsit,to use setSelect(true) method
        if (flag) {
            lineView.setVisibility(VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the line's space, so the tab's size stays the same
            // whether selected or not.
            lineView.setVisibility(INVISIBLE);
        }
    }


}
