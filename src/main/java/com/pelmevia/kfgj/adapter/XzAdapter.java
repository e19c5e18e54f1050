/*
 * Shows health readings, each with a type name, its raw value, and a state label. The label
 * compares the value with that item's own lower and upper limits. All three strings are parsed as
 * doubles: below the lower limit gives 较低, above the upper limit gives 较高, and anything else gives
 * 正常. Out-of-range labels share one background drawable and in-range labels use another. If
 * parsing fails, the label is hidden.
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
import com.pelmevia.kfgj.bean.HealthXzBean;

import java.util.ArrayList;

public class XzAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<HealthXzBean> titleList = new ArrayList<>();
    private Context mContext;

    public XzAdapter(Context mContext, ArrayList<HealthXzBean> titleList) {
        this.titleList = titleList;
        this.mContext = mContext;
    }


    @Override
    public int getItemCount() {
        return titleList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.mTvName.setText(titleList.get(position).type);
        // The raw y_value text is shown as given, even when it later fails to parse.
        viewHolder.mTvValue.setText(titleList.get(position).y_value);

        // If any of y_value, down_limit or up_limit is null or not numeric, the exception is
        // caught and the state label is hidden for this bind.
        try {
            Double v = Double.valueOf(titleList.get(position).y_value);
            Double lower = Double.valueOf(titleList.get(position).down_limit);
            Double high = Double.valueOf(titleList.get(position).up_limit);
            // The label is made visible before the comparison because the catch below may have
            // hidden this recycled holder on an earlier bind.
            viewHolder.mTvState.setVisibility(View.VISIBLE);
            // The limits are inclusive. With down_limit "60" and up_limit "100", a value of "100"
            // gives 正常, "100.5" gives 较高 and "59" gives 较低. The Double objects are unboxed for
            // these comparisons.
            if (v < lower) {//低
                viewHolder.mTvState.setBackground(mContext.getResources().getDrawable(R.drawable.corner_8_ff7171));
                viewHolder.mTvState.setText("较低");
            } else if (v > high) {//高
                viewHolder.mTvState.setBackground(mContext.getResources().getDrawable(R.drawable.corner_8_ff7171));
                viewHolder.mTvState.setText("较高");
            } else {
                viewHolder.mTvState.setBackground(mContext.getResources().getDrawable(R.drawable.corner_8_6f96fe));
                viewHolder.mTvState.setText("正常");
            }
        }catch (Exception e){
            // INVISIBLE rather than GONE keeps the label's space, so the row's layout does not
            // shift.
            viewHolder.mTvState.setVisibility(View.INVISIBLE);
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_xz_state, viewGroup, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName;
        private TextView mTvState;
        private TextView mTvValue;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(R.id.tv_healthmanage_xl);
            mTvState = (TextView) itemView.findViewById(R.id.tv_healthmanage_heartstate);
            mTvValue = (TextView) itemView.findViewById(R.id.tv_healthmanage_heart);
        }
    }
}
