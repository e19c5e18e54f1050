/*
 * Binds a list of CaseHistoryListBean.ModelBean records to rows inflated from adapter_caselist.
 * Each row gets four text views, filled from getDischarged_hospital_name,
 * getCome_hospital_diagnose, getCome_hospital_date and getDischarged_date. A tap anywhere on a row
 * reports its adapter position to the OnItemClickListener given at construction, leaving the
 * caller to look up the record.
 */
package com.pelmevia.kfgj.ui.mine.casehistroy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.bean.CaseHistoryListBean;

import java.util.List;

public class CaseHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list, not a copy; it must be non-null, and later changes need
     * notifyDataSetChanged to show.
     */
    private List<CaseHistoryListBean.ModelBean> mDatas;
    private Context mContext;
    private OnItemClickListener itemClickListener;

    public CaseHistoryAdapter(Context context, List<CaseHistoryListBean.ModelBean> list, OnItemClickListener itemClickListener) {
        this.mDatas = list;
        this.mContext = context;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast matches onCreateViewHolder, which builds this ViewHolder for every view type.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.mTvHosName.setText(mDatas.get(position).getDischarged_hospital_name());
        viewHolder.mTvZhenDuan.setText(mDatas.get(position).getCome_hospital_diagnose());
        viewHolder.mTvRyTime.setText(mDatas.get(position).getCome_hospital_date());
        viewHolder.mTvCyTime.setText(mDatas.get(position).getDischarged_date());
        // The listener is set again on each bind, so a recycled row reports the position it was
        // last bound to.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.itemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent only supplies
        // layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_caselist, parent, false);
        return new ViewHolder(view);
    }

    public interface OnItemClickListener {
        void itemClick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemLayout;
        private TextView mTvHosName;
        private TextView mTvZhenDuan;
        private TextView mTvRyTime;
        private TextView mTvCyTime;

        public ViewHolder(View itemView) {
            super(itemView);
            // The layout's root view must be a LinearLayout, or this cast throws
            // ClassCastException.
            itemLayout = (LinearLayout) itemView;
            mTvHosName = itemView.findViewById(R.id.tv_name);
            mTvZhenDuan = itemView.findViewById(R.id.tv_zhenduan);
            mTvRyTime = itemView.findViewById(R.id.tv_rytime);
            mTvCyTime = itemView.findViewById(R.id.tv_cytime);
        }
    }
}
