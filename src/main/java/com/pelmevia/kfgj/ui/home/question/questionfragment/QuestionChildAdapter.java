/*
 * Adapter that draws the answer options of one question and passes each tap to its listener with
 * the tapped index. It keeps the list it is given by reference, so the owning QuestionAdapter can
 * refill that list and call notifyDataSetChanged. Check state is never changed here; the listener
 * changes it, and this class only draws it.
 */
package com.pelmevia.kfgj.ui.home.question.questionfragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.bean.QuestionBean;

import java.util.ArrayList;
import java.util.List;

public class QuestionChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private List<QuestionBean.ModelBean.QuestionAndItemModelListBean.QuestionAnswerItemListBean> dataList = new ArrayList<>();

    private OnItemClickListener onItemClickListener;
    private int mPosition;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public QuestionChildAdapter(Context context, List<QuestionBean.ModelBean.QuestionAndItemModelListBean.QuestionAnswerItemListBean> list, OnItemClickListener onItemClickListener) {
        this.dataList = list;
        this.mContext = context;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list, so it changes when the owner refills that list.
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each index gets its own view type, so recycled option rows are only reused at the same
        // index.
        return position;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_question_child, parent, false);
        return new QuestionChildAdapter.ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QuestionChildAdapter.ViewHolder viewHolder = (QuestionChildAdapter.ViewHolder) holder;
        viewHolder.contentText.setText(dataList.get(position).getContent());
        // Answer type 1 is single choice, anything else is multiple choice
        if (dataList.get(position).getAnswerType() == 1) {
            // icCheck 0 draws the empty icon, and any other value draws the checked one.
            if (dataList.get(position).getIcCheck() == 0) {
                viewHolder.checkIcon.setImageResource(R.mipmap.questionno);
            } else {
                viewHolder.checkIcon.setImageResource(R.mipmap.questionok);
            }
        } else {
            if (dataList.get(position).getIcCheck() == 0) {
                viewHolder.checkIcon.setImageResource(R.mipmap.quesduono);
            } else {
                viewHolder.checkIcon.setImageResource(R.mipmap.quesduook);
            }
        }
        // The click listener is replaced on every bind, so a tap reports the index from the latest
        // bind.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(position);
            }
        });
    }

    /**
     * Stores the outer question position that QuestionAdapter passes when it reuses this adapter.
     */
    public void setPosition(int position) {
        this.mPosition = position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView contentText;
        ImageView checkIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            // The cast requires the item layout's root to be a RelativeLayout; any other root
            // throws ClassCastException.
            RelativeLayout relativeLayout = (RelativeLayout) itemView;
            checkIcon = itemView.findViewById(R.id.iv_que_ck);
            contentText = itemView.findViewById(R.id.tv_que_content);
        }
    }
}
