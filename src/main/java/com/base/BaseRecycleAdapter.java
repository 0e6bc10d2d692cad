package com.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.utilities.ItemClickSupport;

/**
 * A RecyclerView adapter whose rows are BaseViewHolders: the subclass makes a holder and counts its
 * data; each holder binds its position, and hands taps on its views to performItemClick, which
 * reports them to the RecyclerView's ItemClickSupport listener.
 */
public abstract class BaseRecycleAdapter extends RecyclerView.Adapter<BaseRecycleAdapter.BaseViewHolder> {

    private ViewGroup parent;
    private RecyclerView recyclerView;

    public abstract BaseViewHolder getViewHolder();

    public abstract int getDataCount();

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        return getViewHolder();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    /** Inflates a row layout into the RecyclerView that asks for a holder. */
    public View inflateLayout(int layoutRes) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    public Context getContext() {
        return recyclerView == null ? parent.getContext() : recyclerView.getContext();
    }

    public void performItemClick(int position, View view) {
        ItemClickSupport support = recyclerView == null ? null : ItemClickSupport.of(recyclerView);
        if (support != null) support.click(position, view);
    }

    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void setData(int position);

        @Override
        public void onClick(View v) {
        }
    }
}
