package com.pelmevia.kfgj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.bean.RemindBean;
import com.pelmevia.kfgj.utils.GlideUtils;

import java.util.ArrayList;

/**
 * Shows reminders with an icon, a title, content ending in a clickable suffix, a formatted time
 * and an unread dot.
 */
public class RemindFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<RemindBean.RemindItem> mRemindItems;
    private OnItemClickListener mClickListener;


    public RemindFragmentAdapter(Context context, ArrayList<RemindBean.RemindItem> data, OnItemClickListener clickListener) {
        this.mContext = context;
        this.mRemindItems = data;
        this.mClickListener =  clickListener;
    }

    @Override
    public int getItemCount() {
        return mRemindItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,@SuppressLint("RecyclerView") int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        GlideUtils.loadNetImage(mContext,mRemindItems.get(position).icon_url,viewHolder.mImageViewIcon);
        viewHolder.mTextViewTitle.setText(mRemindItems.get(position).notice_name);

        // The suffix "点击进入>" is five characters, so the range length - 5 to length covers exactly
        // the suffix. Changing the suffix means changing the 5 in both spans.
        String remindContent =  mRemindItems.get(position).remind_context+"点击进入>";
        SpannableString desString = new SpannableString(remindContent);
        //点击进入
        desString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                mClickListener.onItemClick(position);
            }
        }, remindContent.length() - 5, remindContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //点击进入字体颜色
        desString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_00da88)),remindContent.length() - 5, remindContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        viewHolder.mTextViewContent.setText(desString);
        // Without LinkMovementMethod the ClickableSpan gets no clicks.
        viewHolder.mTextViewContent.setMovementMethod(LinkMovementMethod.getInstance());

        /**
         * 时间转换
         */
        String remind_time = mRemindItems.get(position).remind_time;
        // remind_time must look like "year-month-day hour:minute". A null value, a missing part or
        // a non-numeric field throws inside the try, and then the time text is not set.
        try {
            String completeTime = "";
            String[] splitTime = remind_time.split(" ");
            String[] dateTime = splitTime[0].split("-");
            String[] timeTime = splitTime[1].split(":");

            String month = dateTime[1];
            // Only one leading zero is removed: "03" becomes "3", and "00" becomes "0".
            if(month.startsWith("0")){
                month = month.substring(1);
            }
            String day = dateTime[2];
            if(day.startsWith("0")){
                day = day.substring(1);
            }
            String clock = timeTime[0];
            if(clock.startsWith("0")){
                clock = clock.substring(1);
            }
            String time1 = "";
            // The hour stays in 24-hour form, and only the prefix changes. For example, "14" gives
            // the afternoon prefix followed by "14".
            if(Integer.valueOf(clock)<12){
                time1 = "上午";
            }else{
                time1 = "下午";
            }
            String minute = timeTime[1];
            if(minute.startsWith("0")){
                minute = minute.substring(1);
            }
            // Whole hours leave out the minutes. For example, minute "00" parses to 0 and ends the
            // text at the hour.
            if(Integer.valueOf(minute)==0){
                completeTime = dateTime[0]+"年"+month+"月"+day+"日  "+time1+clock+"点";
            }else{
                completeTime = dateTime[0]+"年"+month+"月"+day+"日  "+time1+clock+"点"+minute+"分";
            }
            viewHolder.mTextViewTime.setText(completeTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // read_flag "1" hides the unread dot, and any other value shows it. This is outside the
        // try, so a null flag throws.
        if(mRemindItems.get(position).read_flag.equals("1")){
            viewHolder.mTextViewDot.setVisibility(View.GONE);
        }else{
            viewHolder.mTextViewDot.setVisibility(View.VISIBLE);
        }
        // The whole row and the content suffix both report the same bind-time position.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapater_remindfragment,parent,false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView mImageViewIcon;
        private TextView mTextViewTitle;
        private TextView mTextViewContent;
        private TextView mTextViewTime;
        private TextView mTextViewDot;
        public ViewHolder(View itemView) {
            super(itemView);
            mImageViewIcon = itemView.findViewById(R.id.iv_remindadapter_icon);
            mTextViewTitle = itemView.findViewById(R.id.tv_remindadapter_title);
            mTextViewContent = itemView.findViewById(R.id.tv_remindadapter_content);
            mTextViewTime = itemView.findViewById(R.id.tv_remindadapter_time);
            mTextViewDot = itemView.findViewById(R.id.tv_remindadapter_dot);

        }
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
