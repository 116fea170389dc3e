/*
 * Bottom tab item that inflates main_tab_bottom_item into itself and shows an icon, a label, a tip
 * view and an unread count. The icon and label come from the tab_button styleable. An explicit
 * tab_drawable takes precedence; without one, tab_theme_attr names a theme attribute that is
 * resolved to a drawable resource. Selection uses the standard View selected state, which
 * MMTabHost sets on its tab children.
 */
package com.dratero.videobox.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratero.videobox.R;

/**
 * 底部按钮
 */

public class MMTabButton extends RelativeLayout {


    private ImageView iconView;
    private TextView iconTextView;
    private View tipView;
    private TextView unreadCountView;
    private boolean checked = false;

    /**
     * This constructor does not call initViews, so the child views stay null; only the attribute
     * constructors produce a usable tab.
     */
    public MMTabButton(Context context) {
        super(context);
    }

    public MMTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public MMTabButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.main_tab_bottom_item, this);
        iconView = view.findViewById(R.id.iv_tab_item_icon);
        iconTextView = view.findViewById(R.id.tv_tab_item_icon);
        tipView = view.findViewById(R.id.tab_tip);
        unreadCountView = view.findViewById(R.id.unread_count);


        Resources.Theme theme = getContext().getTheme();
        TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.tab_button);
        Drawable drawable = typedArray.getDrawable(R.styleable.tab_button_tab_drawable);
        String text = typedArray.getString(R.styleable.tab_button_tab_text);
        String attr = typedArray.getString(R.styleable.tab_button_tab_theme_attr);

        // All values are read before recycle, because the TypedArray must not be used after it is
        // recycled.
        typedArray.recycle();
        //load icon text
        this.iconTextView.setText(text);
        //load view
        if (drawable!=null){
            this.iconView.setImageDrawable(drawable);
        }else{//use theme attr
            // Looks up the theme attribute named by tab_theme_attr in the app package. resolveRefs
            // true makes resourceId the final drawable id.
            TypedValue result = new TypedValue();
            theme.resolveAttribute(getResources().getIdentifier(attr, "attr", context.getPackageName()), result, true);
            this.iconView.setImageResource(result.resourceId);
        }
    }

    public void setHasNew(boolean flag) {
        if (tipView != null) {
            // true shows the tip, and false removes it from layout with GONE.
            tipView.setVisibility(flag ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void setSelected(boolean flag) {
        super.setSelected(flag);//super must exsit,to use setSelect(true) method
    }

    /**
     *  show unread count, hidden when it is not positive
     * @param count
     */
    public void setUnreadCount(int count) {
        // The text is set even when the view is hidden, so 0 writes "0" and then hides it.
        unreadCountView.setText(String.valueOf(count));
        unreadCountView.setVisibility((count > 0 ? View.VISIBLE : View.GONE));
    }

}
