/*
 * Looks up each child view by id once, when the holder is built, so binding a card needs no
 * further searches. It reads the same layout ids as FileCardViewHolder but keeps no duplicate
 * names and no size line or badge.
 */
package com.garnedex.calculator.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnedex.myapplication.R;

/**
 * Holds one folder card of R.layout.image_locker_card_view as the move screen shows it: the card,
 * its title, the coloured icon area with its icon, and the preview of the folder's first file.
 */
public class ImageCardViewHolder extends RecyclerView.ViewHolder {

    public View cardView;
    public TextView titleView;
    public View iconBackground;
    public ImageView iconView;
    public ImageView previewView;

    public ImageCardViewHolder(View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.card_view);
        // The name line serves as the title.
        titleView = (TextView) itemView.findViewById(R.id.name);
        iconBackground = itemView.findViewById(R.id.icon_background);
        iconView = (ImageView) itemView.findViewById(R.id.icon);
        previewView = (ImageView) itemView.findViewById(R.id.thumbnail);
    }
}
