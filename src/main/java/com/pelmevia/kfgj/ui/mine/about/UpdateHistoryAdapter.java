/*
 * Shows each older version as a row with a "V"-prefixed version label and a nested list of that
 * version's note lines. Each ViewHolder owns its own line list and child adapter. On every bind
 * the lines are rebuilt from update_content. The child adapter is created once per holder and
 * later refreshed with notifyDataSetChanged, so a reused holder shows the new entry's lines.
 */
package com.pelmevia.kfgj.ui.mine.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.bean.ForceUpdateVersion;

import java.util.ArrayList;
import java.util.List;

public class UpdateHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Held by reference, so it is the same list the activity trimmed of its first entry.
     */
    private List<ForceUpdateVersion.ModelBean> model;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public UpdateHistoryAdapter(Context context, List<ForceUpdateVersion.ModelBean> datas) {
        this.model = datas;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return model.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a holder is only reused for the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Row label is "V" plus the entry's version, the same format as the current version in the
        // activity.
        viewHolder.versionText.setText("V"+model.get(position).getVersion());
        // Clears first because a reused holder still holds the previous bind's lines; without
        // this, lines would pile up on each rebind.
        viewHolder.childList.clear();
        // Splits on newlines, so "fix\nnew" gives two child rows.
        String[]split = model.get(position).getUpdate_content().split("\n");
        for(int i=0;i<split.length;i++){
            viewHolder.childList.add(split[i]);
        }
        // First bind of this holder: the child adapter wraps the holder's own childList, so later
        // clear and add calls reach it without a new adapter.
        if ( viewHolder.adapter == null) {
            viewHolder.adapter = new UpdateExplainChildAdapter(mContext, viewHolder.childList);
            // 设置布局管理器
            viewHolder.childRecyclerView.setLayoutManager(new LinearLayoutManager(mContext) {
                @Override
                public boolean canScrollVertically() {
                    // Vertical scrolling is turned off in the nested list, so it does not scroll
                    // on its own inside the outer list.
                    return false;
                }
            });
            // Keeps the nested list from taking focus in touch mode.
            viewHolder.childRecyclerView.setFocusableInTouchMode(false);
            viewHolder.childRecyclerView.requestFocus();
            // 设置适配器
            viewHolder.childRecyclerView.setAdapter(viewHolder.adapter);
        } else {
            // 更新当前item的位置
            viewHolder.adapter.setPosition(position);
            // childList was refilled above, so this redraws the child rows with the new entry's
            // lines.
            viewHolder.adapter.notifyDataSetChanged();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_version_history_parent, parent, false);
        return new UpdateHistoryAdapter.ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        RecyclerView childRecyclerView;
        TextView versionText;

        private UpdateExplainChildAdapter adapter;
        /**
         * Line list for this holder, shared with the holder's child adapter.
         */
        private List<String> childList =new ArrayList<>();
        public ViewHolder(View itemView) {
            super(itemView);
            childRecyclerView =itemView.findViewById(R.id.rv_item);
            versionText =itemView.findViewById(R.id.tv_version);
        }
    }
}
