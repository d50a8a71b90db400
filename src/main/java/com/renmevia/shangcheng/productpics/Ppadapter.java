/*
 * RecyclerView adapter that binds each URL of the given list to one layout_pp_item row and loads
 * it with Glide into that row's ImageView. The list is kept by reference, so changes to it show
 * only after the owner notifies the adapter.
 */
package com.renmevia.shangcheng.productpics;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renmevia.shangcheng.R;

import java.util.ArrayList;

/**
 * The product pictures, one a row; imageList holds full URLs, so basePath is not needed.
 */
public class Ppadapter extends RecyclerView.Adapter<Ppadapter.PicViewHolder> {

    private final ArrayList<String> imageList;

    public Ppadapter(ArrayList<String> imageList, String basePath) {
        this.imageList = imageList;
    }

    @Override
    public @NonNull PicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_pp_item, parent, false);
        return new PicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PicViewHolder holder, int position) {
        // Glide replaces any earlier load on a recycled ImageView, so a reused row does not end up
        // showing an old picture.
        Glide.with(holder.imageView.getContext()).load(imageList.get(position)).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    /**
     * Holds the row's ImageView so binding skips findViewById.
     */
    static class PicViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        PicViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.pp_image);
        }
    }
}
