/*
 * LinearLayout that makes its MMTabButton and MMTabTextView children act as a single-choice tab
 * bar. onFinishInflate registers the host as click listener on those children. A click or a
 * setChecked call selects the child at that index and deselects the other tab children. It then
 * reports the index, with a flag telling whether the change came from a click.
 */
package com.dratero.videobox.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * tabhost
 */

public class MMTabHost extends LinearLayout implements View.OnClickListener{

    private OnTabCheckedListener checkedListener;


    public MMTabHost(Context context, AttributeSet attrSet){
        super(context,attrSet);
    }

    /**
     * inform selected and callback
     * @param index
     * @param fromClick
     */
    private void notifyChecked(int index,boolean fromClick){
        // index counts all children, including non-tab ones. An index out of range or pointing at
        // a non-tab child deselects every tab and fires no callback.
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            if (child instanceof MMTabButton || child instanceof MMTabTextView){
                child.setSelected(index==i);
                //callback
                if (index==i&&checkedListener!=null){
                    checkedListener.onTabChecked(index,fromClick);
                }
            }
        }
    }

    /**
     * 监听点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            if(v == this.getChildAt(i)){
                notifyChecked(i,true);
                break;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children present at inflation get the listener; tabs added later do not report
        // clicks through this host.
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            if (child instanceof MMTabButton || child instanceof MMTabTextView){
                child.setOnClickListener(this);
            }
        }
    }

    public void setChecked(int index){
        notifyChecked(index,false);
    }

    public void setOnCheckedChangeListener(OnTabCheckedListener listener){
        checkedListener = listener;
    }


    public interface OnTabCheckedListener{
        public void onTabChecked(int index,boolean fromClick);
    }
}
