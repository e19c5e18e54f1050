/*
 * Shows each medical history entry as a row whose styling follows its checked_flag, and passes row
 * taps to an OnItemClickListener. The adapter holds the caller's list by reference and never
 * changes it. The listener updates the flags and calls notifyDataSetChanged, so the rows rebind
 * with the new look.
 */
package com.pelmevia.kfgj.ui.userInfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.bean.UserInfo;

import java.util.List;

public class MedicalHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<UserInfo.MedicalHistoryListBean> medicalHistoryList;
    private OnItemClickListener onItemClickListener;

    public MedicalHistoryAdapter(Context context, List<UserInfo.MedicalHistoryListBean> lists,OnItemClickListener onItemClickListener) {
        this.medicalHistoryList = lists;
        this.mContext = context;
        this.onItemClickListener = onItemClickListener;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_medical_history, parent, false);

        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;
        // Flag 1 gets the highlighted background, the checked icon and white text; any other value
        // gets the plain look. Both branches set all three, so a recycled row drops its earlier
        // state.
        if(medicalHistoryList.get(position).getChecked_flag()==1){
            viewHolder.rlClear.setBackgroundResource(R.drawable.shape_hujiao);
            viewHolder.ivCheck.setImageResource(R.mipmap.yesck);
            viewHolder.tvContent.setTextColor(Color.parseColor("#FFFFFF"));
        }else {
            viewHolder.rlClear.setBackgroundResource(R.drawable.shape_white_bedical);
            viewHolder.ivCheck.setImageResource(R.mipmap.yes);
            viewHolder.tvContent.setTextColor(Color.parseColor("#000000"));
        }
        viewHolder.tvContent.setText(medicalHistoryList.get(position).getMedical_history_name());

        // Reports the position captured at bind time. It stays in step with the list because the
        // owner rebinds every row after each change.
        viewHolder.rlClear.setOnClickListener(v -> onItemClickListener.onItemClick(position));
    }

    @Override
    public int getItemCount() {
        return medicalHistoryList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvContent;
        ImageView ivCheck;
        RelativeLayout rlClear;
        /**
         * Looks up the three row views once per inflated row, for reuse on later binds.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tv_content);
            rlClear = itemView.findViewById(R.id.rl);
            ivCheck = itemView.findViewById(R.id.iv);
        }
    }
    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
