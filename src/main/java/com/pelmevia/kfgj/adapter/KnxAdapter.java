/*
 * Lists ECG records one per row, showing the record time and, once a report time exists, the
 * report time, diagnosis and an urgency label. Each row has two buttons that start activities from
 * the adapter's context. One opens KnxReportActivity with the final report under "url", and the
 * other opens EcgPlaybackActivity with the record's ECG id under "ecg_id".
 */
package com.pelmevia.kfgj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.bean.KnxListBean;
import com.pelmevia.kfgj.ui.home.healthmanage.knx.KnxReportActivity;
import com.symetia.ecg.axd.lib.playback.userInterface.EcgPlaybackActivity;

import java.util.List;

public class KnxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference from the constructor; it must be non-null, and the caller notifies the
     * adapter after changing it.
     */
    private List<KnxListBean.ModelBean.DataBean> dataList;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public KnxAdapter(Context mContext, List<KnxListBean.ModelBean.DataBean> list, OnItemClickListener onItemClickListener) {
        this.dataList = list;
        this.mContext = mContext;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.timeText.setText(dataList.get(position).getC_time());
        // A non-null report time marks a finished result. Both layouts are set in each branch
        // because a recycled row may still show the other state.
        if (dataList.get(position).getEcg_report_time() != null) {
            viewHolder.resultLayout.setVisibility(View.VISIBLE);
            viewHolder.noDataLayout.setVisibility(View.GONE);
            viewHolder.resultTimeText.setText((CharSequence) dataList.get(position).getEcg_report_time());
            viewHolder.resultText.setText((CharSequence) dataList.get(position).getDiagnosis());
            // Emergency codes "1" to "4" map to a colour and a label (普通, 急, 紧急, 无法评估).
            // getEmergency must be non-null, and any other code leaves the label and colour the
            // holder already had.
            if (dataList.get(position).getEmergency().equals("1")) {
                viewHolder.levelText.setTextColor(mContext.getResources().getColor(R.color.pt));
                viewHolder.levelText.setText("● 普通");
            } else if (dataList.get(position).getEmergency().equals("2")) {
                viewHolder.levelText.setTextColor(mContext.getResources().getColor(R.color.ji));
                viewHolder.levelText.setText("● 急");
            } else if (dataList.get(position).getEmergency().equals("3")) {
                viewHolder.levelText.setTextColor(mContext.getResources().getColor(R.color.jj));
                viewHolder.levelText.setText("● 紧急");
            } else if (dataList.get(position).getEmergency().equals("4")) {
                viewHolder.levelText.setTextColor(mContext.getResources().getColor(R.color.wfpg));
                viewHolder.levelText.setText("● 无法评估");
            }
        } else {
            viewHolder.noDataLayout.setVisibility(View.VISIBLE);
            viewHolder.resultLayout.setVisibility(View.GONE);
        }
        // Both click listeners are replaced on every bind and use the position captured then. The
        // report button starts its activity whether or not a result exists.
        viewHolder.reportButton.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(mContext, KnxReportActivity.class);
            intent.putExtra("url", String.valueOf((dataList.get(position).getFinal_ecg_report())));
            mContext.startActivity(intent);
        });
        viewHolder.playbackButton.setOnClickListener(view -> {
            // A record without an ECG id ignores the tap, so no playback screen opens for it.
            if (dataList.get(position).getEcg_id() != null) {
                Intent intent = new Intent(mContext, EcgPlaybackActivity.class);
                intent.putExtra("ecg_id", String.valueOf(dataList.get(position).getEcg_id()));
                mContext.startActivity(intent);
            }

        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params and leaves
        // attaching to RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_knx, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Caches the row's text views and the two alternative layouts, ll_nodata and ll_result, that
     * binding switches between.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView levelText;
        TextView timeText;
        TextView resultText;
        TextView resultTimeText;
        TextView playbackButton;
        TextView reportButton;
        LinearLayout noDataLayout;
        LinearLayout resultLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            timeText=itemView.findViewById(R.id.tv_time);
            reportButton=itemView.findViewById(R.id.tv_ckbg);
            playbackButton=itemView.findViewById(R.id.tv_ckxdt);
            resultTimeText=itemView.findViewById(R.id.tv_result_time);
            resultText=itemView.findViewById(R.id.tv_result);
            levelText=itemView.findViewById(R.id.tv_lv);
            noDataLayout=itemView.findViewById(R.id.ll_nodata);
            resultLayout=itemView.findViewById(R.id.ll_result);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
