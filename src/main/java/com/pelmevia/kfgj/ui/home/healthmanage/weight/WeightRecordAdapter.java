/*
 * Binds a list of date groups to RecyclerView rows. Each row shows the group's date with one text
 * line per reading below it, and those lines are built at bind time. onCreateViewHolder inflates
 * item_weight_record, and ViewHolder finds the date label and the line container once.
 * onBindViewHolder then fills them from the group at that position. The list reference is kept as
 * given, so callers must notify the adapter after changing it.
 */
package com.pelmevia.kfgj.ui.home.healthmanage.weight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.bean.WeightRecordBean;

import java.util.List;

/**
 * The record list under the chart: one group per date, with a line per reading (period, time,
 * value and unit).
 */
public class WeightRecordAdapter extends RecyclerView.Adapter<WeightRecordAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * One entry per row; each entry's getModel() supplies that row's readings.
     */
    private final List<WeightRecordBean> mGroups;

    public WeightRecordAdapter(Context context, List<WeightRecordBean> data) {
        this.mContext = context;
        this.mGroups = data;
    }

    @Override
    public int getItemCount() {
        return mGroups.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_weight_record, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WeightRecordBean group = mGroups.get(position);
        holder.mTextViewDate.setText(group.getDate());
        // Holders are recycled, so the previous group's lines are cleared first; without this,
        // scrolling would stack old readings under the new date.
        holder.mLinearLayoutRecords.removeAllViews();
        for (WeightRecordBean.ModelBean record : group.getModel()) {
            TextView line = new TextView(mContext);
            // Period codes as WeightActivity names them: 1 早晨, 2 中午, 3 晚上.
            String code = record.getPeriod_time();
            // Any other code is shown as it stands, and a null code prints as "null"; e.g. code
            // "2" with time 12:30, weight 60 and unit kg becomes "中午  12:30    60 kg".
            String period = "1".equals(code) ? "早晨" : "2".equals(code) ? "中午" : "3".equals(code) ? "晚上" : code;
            line.setText(period + "  " + record.getC_time() + "    " + record.getWeight() + " " + record.getUnit());
            holder.mLinearLayoutRecords.addView(line);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTextViewDate;
        final LinearLayout mLinearLayoutRecords;

        ViewHolder(View itemView) {
            super(itemView);
            mTextViewDate = itemView.findViewById(R.id.tv_weightrecord_date);
            mLinearLayoutRecords = itemView.findViewById(R.id.ll_weightrecord_records);
        }
    }
}
