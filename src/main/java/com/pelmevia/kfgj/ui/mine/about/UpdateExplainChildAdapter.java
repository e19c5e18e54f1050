/*
 * Binds a list of strings into item_version_history rows, one string per row, and sets each row's
 * text. The list is held by reference, so a caller that refills it and calls notifyDataSetChanged
 * gets the new rows shown. UpdateHistoryAdapter depends on this when it rebinds a holder.
 */
package com.pelmevia.kfgj.ui.mine.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;

import java.util.List;

public class UpdateExplainChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> mDatas;
    private Context mContext;
    public UpdateExplainChildAdapter(Context context,List<String> mDatas) {
        this.mDatas=mDatas;
        this.mContext=context;
    }
    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type makes every row a type of its own, so a row view is
        // only reused for the same position; onCreateViewHolder ignores the type.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Row text is the string at the same index; the list must not shrink between getItemCount
        // and binding.
        viewHolder.mTv.setText(mDatas.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout whatever its view type.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_version_history, parent, false);
        return new UpdateExplainChildAdapter.ViewHolder(view);
    }

    public void setPosition(int position){
        mPosition = position;
    }
    class ViewHolder extends  RecyclerView.ViewHolder{
        private ImageView mIv;
        private TextView  mTv;
        public ViewHolder(View itemView) {
            super(itemView);
            // The layout must provide tv and iv; only tv gets filled when a row is bound.
            mTv =itemView.findViewById(R.id.tv);
            mIv =itemView.findViewById(R.id.iv);

        }
    }
    /**
     *ITEM的位置
     */
    private int mPosition;
}
