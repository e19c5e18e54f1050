/*
 * Shows follow-up review history rows with a stage name, a time, and two entry points: a check
 * entry that opens FlutterOnlineAcitvity and a video entry that opens OlineWebView. Both launches
 * carry the review id and edit_flag as extras, plus a T extra of "1" for check or "2" for video.
 * An edit_flag of "1" gives the row a green stage background and enables video unless review_state
 * is "4". Any other edit_flag greys the stage and disables video whatever the state is, while the
 * check entry stays tappable. Every branch resets icons, colors and listeners, because holders are
 * recycled between rows of different states.
 */
package com.pelmevia.kfgj.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.bean.ReviewHistoryBean;
import com.pelmevia.kfgj.ui.home.onlinereview.FlutterOnlineAcitvity;
import com.pelmevia.kfgj.ui.home.onlinereview.OlineWebView;

import java.util.ArrayList;

/**
 * 复诊历史的
 */
public class ReviewHistoryRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<ReviewHistoryBean.ReviewHistoryItem> mDatas;
    private OnItemClickListener itemClickListener;
    public ReviewHistoryRVAdapter(Context context, ArrayList<ReviewHistoryBean.ReviewHistoryItem> mDatas, OnItemClickListener itemClickListener) {
        this.mDatas = mDatas;
        this.mContext=context;
        this.itemClickListener=itemClickListener;
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.mTextViewStage.setText(mDatas.get(position).stage_name);
        viewHolder.mTextViewTime.setText(mDatas.get(position).time_stage);
        //判断是否可修改
        if(mDatas.get(position).edit_flag.equals("1")){
            viewHolder.mTextViewStage.setBackgroundResource(R.drawable.shape_corner_green_10);
            viewHolder.mTextViewCheck.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            viewHolder.mIvjiancha.setImageResource(R.mipmap.checkok);
            viewHolder.mLljiancha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id and edit_flag are read from mDatas at click time using the bind-time
                    // position, so the list must not change without a rebind.
                    Intent intent=new Intent(mContext,FlutterOnlineAcitvity.class);
                    intent.putExtra("intent_tag_reviewid",mDatas.get(position).id);
                    intent.putExtra("intent_tag_isedit",mDatas.get(position).edit_flag);
                    intent.putExtra("T","1");
                    mContext.startActivity(intent);
                }
            });

            //判断视频是否可用
            if(mDatas.get(position).review_state.equals("4") ){

                viewHolder.mIvshipin.setImageResource(R.mipmap.videono);
                viewHolder.mTextViewVideo.setTextColor(Color.parseColor("#999999"));
                // The listener is cleared because this holder may earlier have been bound to a row
                // with working video.
                viewHolder.mLlshippin.setOnClickListener(null);
            }else {
                viewHolder.mTextViewVideo.setTextColor(mContext.getResources().getColor(R.color.color_333333));
                viewHolder.mIvshipin.setImageResource(R.mipmap.videook);
                viewHolder.mLlshippin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(mContext,OlineWebView.class);
                        intent.putExtra("intent_tag_reviewid",mDatas.get(position).id);
                        intent.putExtra("intent_tag_isedit",mDatas.get(position).edit_flag);
                        intent.putExtra("T","2");
                        mContext.startActivity(intent);

                    }
                });
            }

        }else {
            // For a non-editable row the video entry is cleared and greyed regardless of
            // review_state. The check entry still launches the same screen, and it receives the
            // non-"1" edit_flag in its extras.
            viewHolder.itemView.setOnClickListener(null);
            viewHolder.mLlshippin.setOnClickListener(null);
            viewHolder.mIvshipin.setImageResource(R.mipmap.videono);
            viewHolder.mIvjiancha.setImageResource(R.mipmap.checkok);
            viewHolder.mLljiancha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext,FlutterOnlineAcitvity.class);
                    intent.putExtra("intent_tag_reviewid",mDatas.get(position).id);
                    intent.putExtra("intent_tag_isedit",mDatas.get(position).edit_flag);
                    intent.putExtra("T","1");
                    mContext.startActivity(intent);
                }
            });
            // Text colors are set in both branches so a recycled holder never keeps the previous
            // row's video color.
            viewHolder.mTextViewStage.setBackgroundResource(R.drawable.shape_corner_gre_25);
            viewHolder.mTextViewCheck.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            viewHolder.mTextViewVideo.setTextColor(Color.parseColor("#999999"));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.adapter_reviewhistory,viewGroup,false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView mTextViewStage;
        private TextView mTextViewTime;
        private TextView mTextViewCheck;
        private TextView mTextViewVideo;
        private TextView mTextViewResult;
        private LinearLayout mLlshippin;
        private LinearLayout mLljiancha;
        private ImageView mIvshipin;
        private ImageView mIvjiancha;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mTextViewStage=(TextView)itemView.findViewById(R.id.tv_reviewhistoryadapter_reviewstage);
            mTextViewTime=(TextView)itemView.findViewById(R.id.tv_reviewhistoryadapter_time);

            mTextViewCheck=(TextView)itemView.findViewById(R.id.tv_jiancha);
            mTextViewVideo=(TextView)itemView.findViewById(R.id.tv_shipin);
            mLlshippin=(LinearLayout)itemView.findViewById(R.id.ll_shipin);
            mLljiancha=(LinearLayout)itemView.findViewById(R.id.ll_jiancha);
            mIvshipin=itemView.findViewById(R.id.iv_shipin);
            mIvjiancha=itemView.findViewById(R.id.iv_jiancha);
        }

    }

    /**
     * Callback type accepted by the constructor; itemClick takes an adapter position.
     */
    public interface OnItemClickListener{
        void itemClick(int position);
    }



}
