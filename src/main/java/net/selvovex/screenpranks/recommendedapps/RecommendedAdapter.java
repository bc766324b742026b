/*
 * Binds a list of RecommendedItem entries to grid rows. onCreateViewHolder inflates
 * recommended_app_item and caches its three views in a holder. onBindViewHolder fills those views
 * from the item at the given position. Picasso loads each image from a drawable resource ID, and a
 * row's click goes to the item's own listener, so the adapter holds no click logic itself.
 * getItemCount reads the list's size on each call.
 */
package net.selvovex.screenpranks.recommendedapps;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import net.selvovex.screenpranks.R;

public class RecommendedAdapter extends RecyclerView.Adapter<RecommendedAdapter.RecommendedViewHolder> {

    private List<RecommendedItem> dataList;
    private final LayoutInflater mInflater;
    private Context mContext;

    public RecommendedAdapter(Context context, List<RecommendedItem> dataList) {
        this.mInflater = LayoutInflater.from(context);
        this.dataList = dataList;
        mContext = context;
    }


    @Override
    public RecommendedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.recommended_app_item, parent, false);
        return new RecommendedViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecommendedAdapter.RecommendedViewHolder holder, int position) {
        RecommendedItem item = dataList.get(position);
        Picasso.with(mContext).load(item.drawableResID).into(holder.imageView);
        holder.title_textView.setText(item.title);
        holder.description_textView.setText(item.description);
        // The listener is set on every bind because a recycled holder would otherwise keep the
        // previous item's listener; an item with a null listener clears it.
        holder.itemView.setOnClickListener(item.clickListener);
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class RecommendedViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        private final TextView title_textView;
        private final TextView description_textView;

        public RecommendedViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.imageView);
            this.title_textView = itemView.findViewById(R.id.text_textView);
            this.description_textView = itemView.findViewById(R.id.description_textView);
        }
    }

}
