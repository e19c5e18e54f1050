/*
 * Binds each device row from the bean list and hands taps back to the caller by position. Whether
 * a row counts as bound depends only on whether its device number is empty, and that one flag
 * drives both the number text and the unbind button.
 */
package com.pelmevia.kfgj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.bean.BooldDeviceBean;

import java.util.List;

/**
 * The blood-pressure devices: name and bound device number. Tapping a row binds one by scanning
 * (itemClick); the unbind button, shown while a number is bound, unbinds it (qxbdClick).
 */
public class BooldPressureAdapter extends RecyclerView.Adapter<BooldPressureAdapter.ViewHolder> {

    /**
     * Each callback receives the row's adapter position at the moment of the tap. qxbdClick can
     * only come from the unbind text, which is hidden on unbound rows.
     */
    public interface OnItemClickListener {
        void itemClick(int position);

        void qxbdClick(int position);
    }

    private final Context mContext;
    private final List<BooldDeviceBean.ModelBean.DataBean> mItems;
    private final OnItemClickListener mListener;

    public BooldPressureAdapter(Context context, List<BooldDeviceBean.ModelBean.DataBean> data, OnItemClickListener listener) {
        this.mContext = context;
        this.mItems = data;
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the adapter can be attached before the device data
        // arrives.
        return mItems == null ? 0 : mItems.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_boold_pressure, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BooldDeviceBean.ModelBean.DataBean item = mItems.get(position);
        // A null or empty device number means unbound.
        boolean bound = !TextUtils.isEmpty(item.getDeviceNo());
        holder.mTextViewName.setText(item.getName());
        // An unbound row shows the "未绑定" (not bound) label in place of a number.
        holder.mTextViewNo.setText(bound ? item.getDeviceNo() : "未绑定");
        // GONE rather than INVISIBLE, so an unbound row takes up no space for the button.
        holder.mTextViewUnbind.setVisibility(bound ? View.VISIBLE : View.GONE);
        // The position is read when the click happens, not captured at bind time, so inserts or
        // removals since binding still report the right row. A holder that has already left the
        // list would report NO_POSITION (-1).
        holder.itemView.setOnClickListener(v -> mListener.itemClick(holder.getAdapterPosition()));
        holder.mTextViewUnbind.setOnClickListener(v -> mListener.qxbdClick(holder.getAdapterPosition()));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTextViewName;
        final TextView mTextViewNo;
        final TextView mTextViewUnbind;

        ViewHolder(View itemView) {
            super(itemView);
            mTextViewName = itemView.findViewById(R.id.tv_booldadapter_name);
            mTextViewNo = itemView.findViewById(R.id.tv_booldadapter_deviceno);
            mTextViewUnbind = itemView.findViewById(R.id.tv_booldadapter_unbind);
        }
    }
}
