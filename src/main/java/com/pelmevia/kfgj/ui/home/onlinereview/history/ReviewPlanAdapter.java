/*
 * Binds each review item to a row with its stage name and time, a check entry and a video entry.
 * The item's videoReviewFlag picks the styling. "1" gives a green stage background and lets the
 * review state decide whether the video entry opens the web view. Any other value gives another
 * background and an inactive video entry. In both cases the check entry opens either the Flutter
 * screen or ResultActivity, depending on the item's redirect page.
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
import com.pelmevia.kfgj.bean.ReviewListBean;
import com.pelmevia.kfgj.ui.home.onlinereview.FlutterOnlineAcitvity;
import com.pelmevia.kfgj.ui.home.onlinereview.OlineWebView;

import java.util.List;

public class ReviewPlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows to show, one per position, held by reference as passed in, so getItemCount follows the
     * list's current size.
     */
    private List<ReviewListBean.ModelBean.OtherReviewBean> mDatas;
    private Context mContext;
    private OnItemClickListener itemClickListener;

    public ReviewPlanAdapter(Context context, List<ReviewListBean.ModelBean.OtherReviewBean> datas, OnItemClickListener itemClickListener) {
        mDatas = datas;
        mContext = context;
        this.itemClickListener = itemClickListener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_reviewhistory, viewGroup, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.mTextViewStage.setText(mDatas.get(position).getStage_name());
        holder.mTextViewTime.setText(mDatas.get(position).getTime_stage());

        // Holders are reused, so each branch sets every image, colour and listener it relies on;
        // otherwise a row could keep a video listener from an earlier flag "1" row. A null flag
        // makes equals throw here.
        if (mDatas.get(position).getVideoReviewFlag().equals("1")) {
            holder.mTextViewStage.setBackgroundResource(R.drawable.shape_corner_green_10);
            holder.mTextViewCheck.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            holder.mIvjiancha.setImageResource(R.mipmap.checkok);
            // The handler reads mDatas when clicked, using the position captured at binding.
            holder.mLljiancha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    String p;
                    // A redirect page of "checkList" opens the Flutter screen with the review id,
                    // the flag, T as "1" and the report flag; any other value opens ResultActivity
                    // with only the id under "id". A null redirect page makes equals throw.
                    if (mDatas.get(position).getRedirectPage().equals("checkList")) {
                        intent = new Intent(mContext, FlutterOnlineAcitvity.class);
                        intent.putExtra("intent_tag_reviewid", mDatas.get(position).getId());
                        intent.putExtra("intent_tag_isedit", mDatas.get(position).getVideoReviewFlag());
                        intent.putExtra("T", "1");
                        // Concatenating with "" turns the report flag into its string form, so
                        // this extra is always a String.
                        p = mDatas.get(position).getShow_report_flag() + "";
                        intent.putExtra("isShowReport", p);
                    } else {
                        intent = new Intent(mContext, ResultActivity.class);
                        p = mDatas.get(position).getId();
                        intent.putExtra("id", p);
                    }

                    mContext.startActivity(intent);
                }
            });

            // The video entry is active only when the review state is not 4. Otherwise it is shown
            // inactive with no click listener.
            if (mDatas.get(position).getReview_state() != 4) {
                holder.mTextViewVideo.setTextColor(mContext.getResources().getColor(R.color.color_333333));
                holder.mIvshipin.setImageResource(R.mipmap.videook);
                holder.mLlshippin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The video entry passes T as "2" where the check entry passes "1", with
                        // the same id and flag keys.
                        Intent intent = new Intent(mContext, OlineWebView.class);
                        intent.putExtra("intent_tag_reviewid", mDatas.get(position).getId());
                        intent.putExtra("intent_tag_isedit", mDatas.get(position).getVideoReviewFlag());
                        intent.putExtra("T", "2");
                        mContext.startActivity(intent);
                    }
                });
            } else {
                holder.mTextViewVideo.setTextColor(Color.parseColor("#999999"));
                holder.mIvshipin.setImageResource(R.mipmap.videono);
                // Clearing the listener matters because a recycled holder may still carry one set
                // for an earlier row.
                holder.mLlshippin.setOnClickListener(null);
            }
        } else {
            // Example: a flag of "0" lands here, so the video entry shows videono with no listener
            // while the check entry keeps checkok and stays clickable.
            holder.itemView.setOnClickListener(null);
            holder.mLlshippin.setOnClickListener(null);
            holder.mIvshipin.setImageResource(R.mipmap.videono);
            holder.mIvjiancha.setImageResource(R.mipmap.checkok);
            // Same launch logic as the flag "1" branch, so the check entry opens a screen whatever
            // the flag.
            holder.mLljiancha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    String p;
                    if (mDatas.get(position).getRedirectPage().equals("checkList")) {
                        intent = new Intent(mContext, FlutterOnlineAcitvity.class);
                        intent.putExtra("intent_tag_reviewid", mDatas.get(position).getId());
                        intent.putExtra("intent_tag_isedit", mDatas.get(position).getVideoReviewFlag());
                        intent.putExtra("T", "1");
                        p = mDatas.get(position).getShow_report_flag() + "";
                        intent.putExtra("isShowReport", p);
                    } else {
                        intent = new Intent(mContext, ResultActivity.class);
                        p = mDatas.get(position).getId();
                        intent.putExtra("id", p);
                    }
                    mContext.startActivity(intent);
                }
            });
            holder.mTextViewStage.setBackgroundResource(R.drawable.shape_corner_gre_25);
            holder.mTextViewCheck.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            holder.mTextViewVideo.setTextColor(Color.parseColor("#999999"));
        }
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null, or this call throws.
        return mDatas.size();
    }

    public interface OnItemClickListener {
        void itemClick(int position);
    }

    /**
     * Looks up the child views once per inflated row so binding does not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextViewStage, mTextViewTime, mTextViewResult, mTextViewCheck, mTextViewVideo;
        private LinearLayout mLlshippin, mLljiancha;
        private ImageView mIvshipin, mIvjiancha;


        public ViewHolder(View itemView) {
            super(itemView);
            mTextViewStage = (TextView) itemView.findViewById(R.id.tv_reviewhistoryadapter_reviewstage);
            mTextViewTime = (TextView) itemView.findViewById(R.id.tv_reviewhistoryadapter_time);

            mTextViewCheck = (TextView) itemView.findViewById(R.id.tv_jiancha);
            mTextViewVideo = (TextView) itemView.findViewById(R.id.tv_shipin);
            mLlshippin = (LinearLayout) itemView.findViewById(R.id.ll_shipin);
            mLljiancha = (LinearLayout) itemView.findViewById(R.id.ll_jiancha);
            mIvshipin = (ImageView) itemView.findViewById(R.id.iv_shipin);
            mIvjiancha = itemView.findViewById(R.id.iv_jiancha);
        }
    }


}
