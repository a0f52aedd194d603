/*
 * Each view is looked up by id once, when the holder is built, so an adapter can bind a card
 * without searching its layout again. Paired fields hold the very same object (menuButton and
 * cardView, iconBackground and colorBar, icon and iconView, thumbnail and thumbView), so a change
 * made through one shows through the other, and a view missing from the layout leaves both null.
 */
package com.garnedex.calculator.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnedex.myapplication.R;

/**
 * Holds one folder card of R.layout.image_locker_card_view: the card, its name and size lines, the
 * coloured icon area with its icon, the first-file thumbnail over it, and a badge. Some views go by
 * two names, for the adapters that use either.
 */
public class FileCardViewHolder extends RecyclerView.ViewHolder {

    public View cardView;
    /** The card itself: tapping anywhere on it opens the folder's actions. */
    public View menuButton;
    public TextView nameView;
    public TextView sizeView;
    public View badge;
    public View colorBar;
    public View iconBackground;
    public ImageView iconView;
    public ImageView icon;
    public ImageView thumbView;
    public ImageView thumbnail;

    public FileCardViewHolder(View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.card_view);
        menuButton = cardView;
        // These casts fail when the holder is built if an id names a view of another type.
        nameView = (TextView) itemView.findViewById(R.id.name);
        sizeView = (TextView) itemView.findViewById(R.id.size);
        badge = itemView.findViewById(R.id.badge);
        colorBar = itemView.findViewById(R.id.icon_background);
        iconBackground = colorBar;
        iconView = (ImageView) itemView.findViewById(R.id.icon);
        icon = iconView;
        thumbView = (ImageView) itemView.findViewById(R.id.thumbnail);
        thumbnail = thumbView;
    }
}
