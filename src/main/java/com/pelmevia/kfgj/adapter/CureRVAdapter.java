/*
 * Binds one cell per waiting-room entry, with no click handling. A cell's text comes from two
 * string fields, and the state text depends on whether the entry is flagged as the user's own. The
 * caller owns the list and must call a notify method after changing it.
 */
package com.pelmevia.kfgj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.bean.CurePersonBean;

import java.util.ArrayList;

/**
 * The waiting room: one cell per patient with the appointment number and waiting state; the
 * user's own cell says so. The list is kept by reference.
 */
public class CureRVAdapter extends RecyclerView.Adapter<CureRVAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Must not be null: getItemCount calls size() with no check.
     */
    private final ArrayList<CurePersonBean.CurePersonItem> mItems;

    public CureRVAdapter(Context context, ArrayList<CurePersonBean.CurePersonItem> data) {
        this.mContext = context;
        this.mItems = data;
    }

    @Override
    public int getItemCount() {
        // The list is read on every layout pass, so its size must match what was last notified.
        return mItems.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_cure_person, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CurePersonBean.CurePersonItem item = mItems.get(position);
        // review_order is already a string from the server and is shown as it is.
        holder.mTextViewOrder.setText(item.review_order);
        // Only the exact flag "1" marks the user's own entry; it prefixes "我 " (me) to the state
        // text. Any other value, including null, shows the state text alone.
        holder.mTextViewState.setText("1".equals(item.myself_flag) ? "我 " + item.waiting_state_str : item.waiting_state_str);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTextViewOrder;
        final TextView mTextViewState;

        ViewHolder(View itemView) {
            super(itemView);
            mTextViewOrder = itemView.findViewById(R.id.tv_cureadapter_order);
            mTextViewState = itemView.findViewById(R.id.tv_cureadapter_state);
        }
    }
}
