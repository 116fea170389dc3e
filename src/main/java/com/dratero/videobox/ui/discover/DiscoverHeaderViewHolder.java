/*
 * View holder for a discover section header. It shows the item's title, hides the divider above
 * the first row only, and on tap opens DiscoverActivity for that item's category with a region
 * chosen from the category code.
 */
package com.dratero.videobox.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dratero.videobox.R;
import com.dratero.videobox.model.DiscoverItem;
import com.dratero.videobox.ui.fragment.CategoryNames;
import com.dratero.videobox.ui.home.adapter.BaseViewHolder;

public class DiscoverHeaderViewHolder extends BaseViewHolder {

    private View dividerLine;
    private TextView titleView;

    private Context context;
    private View itemView;
    private static final String TAG = DiscoverHeaderViewHolder.class.getSimpleName();

    public DiscoverHeaderViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        dividerLine = itemView.findViewById(R.id.divider_line);
        titleView = itemView.findViewById(R.id.headline_title);
    }

    /**
     * Both entry points end here. Position 0 hides the divider, so a header at the top of the list
     * has no line above it.
     */
    public void bindHeader(DiscoverItem category, int position) {
        super.updateInfo(category, position);
        titleView.setText(category.title);
        if (position == 0) {
            dividerLine.setVisibility(View.GONE);
        } else {
            dividerLine.setVisibility(View.VISIBLE);
        }

        // A new listener is attached on every bind, so a recycled row always opens the category it
        // currently shows.
        itemView.setOnClickListener(new HeaderClickListener(getContext(),category));
    }


    @Override
    public void updateInfo(Object item, int position) {
        bindHeader((DiscoverItem) item, position);
    }

    /**
     * listener of clicking item
     */
    class HeaderClickListener implements View.OnClickListener {
        private Context context;
        private DiscoverItem category = null;

        public HeaderClickListener(Context context, DiscoverItem item) {
            this.context = context;
            this.category = item;
        }

        @Override
        public void onClick(View v) {
            // Later putExtra calls with the same key replace earlier ones, so the region finally
            // sent is JP for the movie category, KR for music, and ALL for any other code.
            if(category != null) {
                Intent intent = new Intent(context, DiscoverActivity.class);
                intent.putExtra("title", category.title);
                intent.putExtra("region", category.title);
                intent.putExtra("categoryCode", category.categoryCode);
                if (CategoryNames.movie.equals(category.categoryCode)) {
                    intent.putExtra("region","JP");
                }else if (CategoryNames.music.equals(category.categoryCode)) {
                    intent.putExtra("region","KR");
                }else{
                    intent.putExtra("region","ALL");
                }

                context.startActivity(intent);
            }

        }
    }
}
