/*
 * Feeds a RecyclerView listing a fabric series: position 0 is always an intro header, and every
 * other position is a fabric tile with a name and image. Taps on a tile go to the
 * FabricRVClickListener given in the constructor. The list, intro and title can be swapped through
 * setters, which do not notify the RecyclerView. Changes therefore show only on a later bind or a
 * notify call made by the caller.
 */
package com.renmevia.shangcheng.Fabric;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renmevia.shangcheng.ImageDownloaderTask;
import com.renmevia.shangcheng.R;

import java.util.ArrayList;

public class FabricRVAdapter extends RecyclerView.Adapter {
    private final String TAG = "FabricRVAdapter";
    private Context mContext;
    private ArrayList<Fabric> fabricList;
    private FabricRVClickListener mListener;
    private String seriesIntro = "";
    private String seriesTitle = "";
    /**
     * View type values returned by getItemViewType and matched in onCreateViewHolder.
     */
    public static final int ITEM_TYPE_ITEM = 0;
    public static final int ITEM_TYPE_HEADER = 1;
    private ArrayList<ImageDownloaderTask> tasks = new ArrayList<>();

    public FabricRVAdapter(Context context, ArrayList<Fabric> fabricList, FabricRVClickListener listener) {
        mContext = context;
        this.fabricList = fabricList;
        mListener = listener;
    }

    public void setFabricList(ArrayList<Fabric> fabricList) {
        this.fabricList = fabricList;
    }

    public void setSeriesIntro(String s) {
        seriesIntro = s;
    }

    public void setSeriesTitle(String s) {
        seriesTitle = s;
    }


    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == ITEM_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_fabricboxitem, parent, false);
            return new FabricViewHolder(view);
        }

        if (viewType == ITEM_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lauout_fabric_intro, parent, false);
            return new HeaderViewHolder(view);
        }

        // Not reached, as getItemViewType only returns the two types above.
        return null;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);

        // A tile at adapter position p shows fabricList element p, so element 0 is never shown as
        // a tile because its slot is the header.
        if (itemType == ITEM_TYPE_ITEM) {
            ((FabricViewHolder) holder).mTextView.setText(fabricList.get(position).getName());

            // dontAnimate skips Glide's transition, so a recycled tile swaps its image without a
            // fade.
            Glide.with(mContext)
                    .load(fabricList.get(position).getSrc())
                    .thumbnail(0.5f)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL) //cache both original & resized image
                    .into(((FabricViewHolder) holder).mImageView);
        } else if (itemType == ITEM_TYPE_HEADER) {
            // Visibility is set on every view in both branches because holders are recycled and
            // may carry an earlier state.
            if (seriesIntro.equals("")) { //introduction is empty
                ((HeaderViewHolder) holder).seriesTitle.setVisibility(View.GONE);
                ((HeaderViewHolder) holder).seriesIntro.setVisibility(View.GONE);
                ((HeaderViewHolder) holder).iv1.setVisibility(View.GONE);
                ((HeaderViewHolder) holder).iv2.setVisibility(View.GONE);
            } else {
                ((HeaderViewHolder) holder).seriesTitle.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) holder).seriesIntro.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) holder).iv1.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) holder).iv2.setVisibility(View.VISIBLE);


                ((HeaderViewHolder) holder).seriesTitle.setText(seriesTitle);
                ((HeaderViewHolder) holder).seriesIntro.setText(seriesIntro);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return ITEM_TYPE_HEADER;
        return ITEM_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // The count equals the list size, with no extra slot for the header. An empty list
        // therefore shows nothing, and a one-element list shows only the header.
        return fabricList.size();
    }

    private class FabricViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView mImageView;
        public TextView mTextView;

        public FabricViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.imageView);
            mTextView = itemView.findViewById(R.id.textView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the adapter position minus one, so the first tile, at position 1, reports 0.
            // When the holder is detached, getAdapterPosition gives NO_POSITION (-1), which
            // arrives here as -2.
            mListener.OnFabricClick(getAdapterPosition() - 1);
        }
    }


    /**
     * Intro header with a title, intro text and two images, all hidden together when the intro is
     * empty.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv1;
        public ImageView iv2;
        public TextView seriesTitle;
        public TextView seriesIntro;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            iv1 = itemView.findViewById(R.id.iv1);
            iv2 = itemView.findViewById(R.id.iv2);
            seriesTitle = itemView.findViewById(R.id.seriesTitle);
            seriesIntro = itemView.findViewById(R.id.seriesIntro);

        }


    }
}
