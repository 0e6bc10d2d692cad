/*
 * Keeps one instance per RecyclerView, stored in the view's tag, so addTo and of find it again. As
 * each row view attaches it gets a shared click listener, which looks up the row's adapter
 * position. Adapter calls end in click too, and click forwards to the single listener set by
 * setOnItemClickListener.
 */
package com.utilities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.breleven.R;

/**
 * Reports taps on a RecyclerView's rows, and on the views inside a row that its adapter passes to
 * performItemClick, to one listener with the row's position and the tapped view.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    /**
     * Null until set; click drops taps made before then.
     */
    private OnItemClickListener onItemClickListener;

    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position is read at tap time rather than stored per view, so a recycled row
            // reports the position it shows now.
            click(recyclerView.getChildViewHolder(v).getAdapterPosition(), v);
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The tag makes addTo return this same instance on later calls and lets of find it.
        // Without it, each call would add another attach listener.
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Set again on every attach, this replaces any click listener the adapter put on
                // the row's root view. Listeners on inner views, such as the player picture, stay
                // in place.
                view.setOnClickListener(rowClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        ItemClickSupport support = (ItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        return support != null ? support : new ItemClickSupport(recyclerView);
    }

    /** The support added to this RecyclerView, or null. */
    public static ItemClickSupport of(RecyclerView recyclerView) {
        return (ItemClickSupport) recyclerView.getTag(R.id.item_click_support);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void click(int position, View view) {
        // A tap is dropped when no listener is set or when the row's position is NO_POSITION, as
        // for a row whose position is not known.
        if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
            onItemClickListener.onItemClicked(recyclerView, position, view);
        }
    }
}
