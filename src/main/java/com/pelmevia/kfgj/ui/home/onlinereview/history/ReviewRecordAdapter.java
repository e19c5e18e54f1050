/*
 * Binds each review record to a row showing hospital name, stage, diagnosis, latest review time
 * and discharge date, plus three click targets. The plan entry opens ReviewPlanActivity with the
 * record's id. The check entry stores the record's disease code in WorkPreference and then opens
 * either the Flutter screen or ResultActivity, depending on the redirect page. The video entry
 * opens the web view only when videoReviewFlag is 1. The check and video launches use the closed
 * review id, while the plan launch uses the record id.
 */
package com.pelmevia.kfgj.ui.home.onlinereview.history;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.bean.ReviewRecordBean;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.ui.home.onlinereview.FlutterOnlineAcitvity;
import com.pelmevia.kfgj.ui.home.onlinereview.OlineWebView;

import java.util.List;

public class ReviewRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ReviewRecordBean.ModelBean> mDatas;
    private Context mContext;
    private OnItemClickListener itemClickListener;

    public ReviewRecordAdapter(Context context, List<ReviewRecordBean.ModelBean> datas, OnItemClickListener itemClickListener) {
        mDatas = datas;
        mContext = context;
        this.itemClickListener = itemClickListener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_fuchajilu, viewGroup, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // Each text field is filled on every bind, so a reused holder never shows an earlier
        // record's text.
        holder.mTvHosName.setText(mDatas.get(position).getDischarged_hospital_name());
        holder.mTvHosTime.setText(mDatas.get(position).getCloseReviewStageStr());
        holder.mTvZhenduan.setText(mDatas.get(position).getCome_hospital_diagnose());
        holder.mTvNewTime.setText(mDatas.get(position).getClosedReviewTimeStr());
        holder.mTvCyTime.setText(mDatas.get(position).getDischarged_date());

        // The plan entry is active on every row; its handler reads the record at click time
        // through the position captured at binding.
        holder.mLlPlanXj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,ReviewPlanActivity.class);
                intent.putExtra("id",mDatas.get(position).getId());
                mContext.startActivity(intent);
            }
        });

        // Unlike ReviewPlanAdapter, the check entry here is styled and made clickable on every
        // row, whatever the flag.
        holder.mTextViewCheck.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        holder.mIvjiancha.setImageResource(R.mipmap.checkok);
        holder.mLljiancha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                String p;
                // The disease code is stored before the intent is built and started, so it is
                // written whichever screen is chosen below.
                WorkPreference.INSTANCE.setUserType(mDatas.get(position).getDisease_code());
                // A null redirect page makes equals throw; any value other than "checkList" goes
                // to ResultActivity, with the closed review id under "id".
                if (mDatas.get(position).getRedirectPage().equals("checkList")) {
                    intent = new Intent(mContext, FlutterOnlineAcitvity.class);
                    intent.putExtra("intent_tag_reviewid", mDatas.get(position).getClosedReviewId());
                    intent.putExtra("intent_tag_isedit", mDatas.get(position).getVideoReviewFlag());
                    // Concatenating with "" gives the report flag's string form, so the extra is
                    // always a String.
                    p = mDatas.get(position).getShow_report_flag() + "";
                    intent.putExtra("isShowReport", p);
                    intent.putExtra("T", "1");
                } else {
                    intent = new Intent(mContext, ResultActivity.class);
                    intent.putExtra("id", mDatas.get(position).getClosedReviewId());
                }
                mContext.startActivity(intent);
            }
        });

        // The flag is compared as the number 1 here, not as the string "1" used in
        // ReviewPlanAdapter. Example: a flag of 0 takes the else branch, which shows videono and
        // clears any listener left on a recycled holder.
        if (mDatas.get(position).getVideoReviewFlag() == 1) {
            holder.mTextViewVideo.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            holder.mIvshipin.setImageResource(R.mipmap.videook);
            holder.mLlshippin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // T is "2" for the video entry and "1" for the check entry; both pass the
                    // closed review id and the flag.
                    Intent intent = new Intent(mContext, OlineWebView.class);
                    intent.putExtra("intent_tag_reviewid", mDatas.get(position).getClosedReviewId());
                    intent.putExtra("intent_tag_isedit", mDatas.get(position).getVideoReviewFlag());
                    intent.putExtra("T", "2");
                    mContext.startActivity(intent);
                }
            });
        } else {
            holder.mIvshipin.setImageResource(R.mipmap.videono);
            holder.mTextViewVideo.setTextColor(Color.parseColor("#999999"));
            holder.mLlshippin.setOnClickListener(null);
            holder.mTextViewVideo.setTextColor(Color.parseColor("#999999"));
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public interface OnItemClickListener {
        void itemClick(int position);
    }

    /**
     * Finds every child view once per inflated row. mTvHosTime is bound to the review stage id and
     * shows the stage string rather than a time.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvHosName;
        private TextView mTvHosTime;
        private TextView mTvZhenduan;
        private TextView mTvNewTime;
        private TextView mTvCyTime;
        private LinearLayout mLlPlanXj;
        private TextView mTextViewCheck, mTextViewVideo;
        private LinearLayout mLlshippin, mLljiancha;
        private ImageView mIvshipin, mIvjiancha;


        public ViewHolder(View itemView) {
            super(itemView);
            mTvHosName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvHosTime = (TextView) itemView.findViewById(R.id.tv_reviewhistoryadapter_reviewstage);
            mTvZhenduan = (TextView) itemView.findViewById(R.id.tv_zhenduan);
            mTvNewTime = itemView.findViewById(R.id.tv_newtime);
            mTvCyTime = itemView.findViewById(R.id.tv_cytime);
            mLlPlanXj = itemView.findViewById(R.id.ll_plan);



            mTextViewCheck = (TextView) itemView.findViewById(R.id.tv_jiancha);
            mTextViewVideo = (TextView) itemView.findViewById(R.id.tv_shipin);
            mLlshippin = (LinearLayout) itemView.findViewById(R.id.ll_shipin);
            mLljiancha = (LinearLayout) itemView.findViewById(R.id.ll_jiancha);
            mIvshipin = (ImageView) itemView.findViewById(R.id.iv_shipin);
            mIvjiancha = itemView.findViewById(R.id.iv_jiancha);
        }
    }



}
