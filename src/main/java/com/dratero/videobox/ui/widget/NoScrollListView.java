/*
 * ListView that always measures at its full content height, so it can sit inside a scrolling
 * parent and show every row without scrolling itself. The height spec uses Integer.MAX_VALUE >> 2
 * because a MeasureSpec keeps its mode in the top two bits, leaving 30 bits for the size.
 */
package com.dratero.videobox.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * NoScrollListView  ，注意继承方式和内部测量的方法
 */

public class NoScrollListView extends ListView {

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // 使用最大尺寸和 AT_MOST 模式构建高度测量值，使列表在垂直方向包裹全部内容
        int expandedHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec,expandedHeightSpec);
    }
}
