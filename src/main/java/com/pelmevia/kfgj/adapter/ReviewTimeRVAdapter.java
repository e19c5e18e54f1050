/*
 * Lists booked follow-up times, each row showing an order_time string and a delete icon. Tapping
 * the icon reports the row's bind-time position through ListItemListener.onItemClick. The adapter
 * itself never changes mDatas.
 */
package com.pelmevia.kfgj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.adapter.callback.ListItemListener;
import com.pelmevia.kfgj.bean.ReviewTimeBean;

import java.util.ArrayList;

/**
 * 复诊时间区域的
 */
public class ReviewTimeRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<ReviewTimeBean.ReviewTimeItem> mDatas;
    private ListItemListener listItemListener;

    public ReviewTimeRVAdapter(Context mContext, ArrayList<ReviewTimeBean.ReviewTimeItem> mDatas, ListItemListener listItemListener) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.listItemListener = listItemListener;
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // order_time must be non-null. Every hyphen becomes a dot, so "10-30" is shown as "10.30";
        // a string with no hyphen is shown unchanged.
        String s=mDatas.get(position).order_time;
        if(s.contains("-")){
            s=s.replace("-",".");
        }
        viewHolder.mTextViewTime.setText(s);

        viewHolder.mImageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the position is captured at bind, the adapter must be notified after an
                // item is removed so the remaining rows rebind with their new indexes.
                listItemListener.onItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.adapter_reviewtime,viewGroup,false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView mImageViewDelete;
        private TextView mTextViewTime;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mImageViewDelete=(ImageView)itemView.findViewById(R.id.iv_reviewtimeadapter_delete);
            mTextViewTime=(TextView)itemView.findViewById(R.id.tv_reviewtimeadapter_time);
        }
    }

}
