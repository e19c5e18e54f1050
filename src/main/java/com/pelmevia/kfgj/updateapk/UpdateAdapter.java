/*
 * Shows a list of strings as text rows in a RecyclerView, one row per entry, each inflated from
 * item_update_version. The adapter keeps the caller's list reference, so the row count and text
 * are read from that list each time they are needed.
 */
package com.pelmevia.kfgj.updateapk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;

import java.util.List;

public class UpdateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> mDatas;
    private Context mContext;
    private OnItemClickListener itemClickListener;

    public UpdateAdapter(Context mContext, List<String> mDatas, OnItemClickListener itemClickListener) {
        this.mDatas = mDatas;
        this.mContext = mContext;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever creates this inner ViewHolder.
        ViewHolder viewHolder = ((ViewHolder) holder);
        viewHolder.mTv.setText(mDatas.get(position));


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_update_version, parent, false);

        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView mTv;

        public ViewHolder(View view){
            super(view);
            mTv = view.findViewById(R.id.tv);
        }

    }

    /**
     * Callback type taken by the constructor; it receives a row position.
     */
    public interface OnItemClickListener{
        void itemClick(int position);
    }
}
