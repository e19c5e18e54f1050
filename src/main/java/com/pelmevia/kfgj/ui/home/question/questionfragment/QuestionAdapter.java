/*
 * Adapter for a list of questions in which each row carries its own nested QuestionChildAdapter of
 * answer options. Two lists share the same question objects. dataList is the visible list, stored
 * by reference, so inserts and removals also change the caller's list; copydataList keeps every
 * question in original order with a hidden flag. A tap on an option updates the check flags, then
 * removes from dataList the questions named by checked options' hidden lists or puts them back at
 * their original relative place, and finally redraws both lists.
 */
package com.pelmevia.kfgj.ui.home.question.questionfragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.bean.QuestionBean;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private List<QuestionBean.ModelBean.QuestionAndItemModelListBean> dataList = new ArrayList<>();
    private List<QuestionBean.ModelBean.QuestionAndItemModelListBean> copydataList = new ArrayList<>();

    private OnItemClickListener onItemClickListener;

    public QuestionAdapter(Context context, List<QuestionBean.ModelBean.QuestionAndItemModelListBean> list, OnItemClickListener onItemClickListener) {
        this.dataList = list;
        this.mContext = context;
        this.onItemClickListener = onItemClickListener;
        // copydataList keeps every question in its original order. setIndex records each original
        // position so a restored question is put back in that order.
        copydataList.addAll(dataList);
        for (int i = 0; i < copydataList.size(); i++) {
            copydataList.get(i).setIndex(i);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only hands a recycled holder back
        // for the same position index.
        return position;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_question, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.titleText.setText(dataList.get(position).getContent());
        viewHolder.sequenceText.setText(dataList.get(position).getSequenceCode());
        // Type 2 is pushed down onto every option because the child adapter picks its icon from
        // the option's own type; multiTag marks the question as multiple choice.
        if (dataList.get(position).getAnswerType() == 2) {
            for (int j = 0; j < dataList.get(position).getQuestionAnswerItemList().size(); j++) {
                dataList.get(position).getQuestionAnswerItemList().get(j).setAnswerType(2);
            }
            viewHolder.multiTag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.multiTag.setVisibility(View.GONE);
        }
        // childList is refilled with the same option objects the question holds, so check flags
        // set in the click handler also change the beans in dataList.
        viewHolder.childList.clear();
        viewHolder.childList.addAll(dataList.get(position).getQuestionAnswerItemList());
        // The option adapter and its click handler are built only on this holder's first bind, and
        // the handler keeps the position from that bind for its dataList lookups.
        if (viewHolder.adapter == null) {
            viewHolder.adapter = new QuestionChildAdapter(mContext, viewHolder.childList, new QuestionChildAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int i) {
                    // Single choice: tapping an unchecked option checks it and clears the rest,
                    // while tapping the checked one clears all. With A checked, tapping B gives
                    // A=0, B=1; tapping B again leaves both at 0.
                    if (dataList.get(position).getAnswerType() == 1) {
                        for (int k = 0; k < viewHolder.childList.size(); k++) {
                            if (k == i && viewHolder.childList.get(k).getIcCheck() == 0) {
                                viewHolder.childList.get(k).setIcCheck(1);
                            } else {
                                viewHolder.childList.get(k).setIcCheck(0);
                            }
                        }
                    } else {
                        // Deselect the items that exclude the tapped one
                        if (viewHolder.childList.get(i).getRejectItemIdList().size() > 0) {
                            // Each id in the tapped option's reject list clears the option with
                            // that id before the tapped option is toggled below.
                            for (int l = 0; l < viewHolder.childList.get(i).getRejectItemIdList().size(); l++) {
                                for (int k = 0; k < viewHolder.childList.size(); k++) {
                                    if (viewHolder.childList.get(i).getRejectItemIdList().get(l).equals(viewHolder.childList.get(k).getId())) {
                                        viewHolder.childList.get(k).setIcCheck(0);
                                    }
                                }
                            }
                        }
                        if (viewHolder.childList.get(i).getIcCheck() == 0) {
                            viewHolder.childList.get(i).setIcCheck(1);
                        } else {
                            viewHolder.childList.get(i).setIcCheck(0);
                        }
                    }
                    // Option icons are redrawn before the question list is changed.
                    viewHolder.adapter.notifyDataSetChanged();
                    // Collects the hidden lists of every answer that has one. If A hides q5
                    // and C hides q7, it holds [q5, q7].
                    List<String> stringList = new ArrayList<>();
                    for (int j = 0; j < viewHolder.childList.size(); j++) {
                        if (viewHolder.childList.get(j).getHiddernQuestionList().size() > 0) {
                            stringList.addAll(viewHolder.childList.get(j).getHiddernQuestionList());
                        }
                    }
                    // Checked items with hidden questions remove them; other checked items bring them
                    // back, and so does leaving every item unchecked
                    boolean noneChecked = true;
                    // noneChecked is true only when the tap left every option unchecked, and that
                    // alone triggers the restore branch below for each option.
                    for (int j = 0; j < viewHolder.childList.size(); j++) {
                        if (viewHolder.childList.get(j).getIcCheck() == 1) {
                            noneChecked = false;
                        }
                    }
                    // Hide pass: for each checked option with a hidden list, every named question
                    // that is still visible (flag 0) is removed from dataList and flagged 1. w--
                    // keeps the scan on the element that slid into the removed slot, so repeated
                    // entries are removed too.
                    for (int j = 0; j < viewHolder.childList.size(); j++) {
                        if (viewHolder.childList.get(j).getHiddernQuestionList().size() > 0 && (viewHolder.childList.get(j).getIcCheck() == 1)) {
                            for (int l = 0; l < viewHolder.childList.get(j).getHiddernQuestionList().size(); l++) {
                                for (int K = 0; K < copydataList.size(); K++) {
                                    if (copydataList.get(K).getId().equals(viewHolder.childList.get(j).getHiddernQuestionList().get(l))) {
                                        boolean isOk = copydataList.get(K).getIsHiddern() == 0;
                                        if (isOk) {
                                            for (int w = 0; w < dataList.size(); w++) {
                                                if (copydataList.get(K).getId().equals(dataList.get(w).getId())) {
                                                    dataList.remove(w);
                                                    copydataList.get(K).setIsHiddern(1);
                                                    w--;
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        } else if (viewHolder.childList.get(j).getHiddernQuestionList().size() <= 0 && (viewHolder.childList.get(j).getIcCheck() == 1) || noneChecked) {
                            // Restore branch: && binds tighter than ||, so this runs for a checked
                            // option without a hidden list, or for every option once noneChecked
                            // is set. It restores every id gathered in stringList, including ids
                            // from options that are not checked.
                            for (int l = 0; l < stringList.size(); l++) {
                                for (int K = 0; K < copydataList.size(); K++) {
                                    if (copydataList.get(K).getId().equals(stringList.get(l))) {
                                        boolean isOk = copydataList.get(K).getIsHiddern() == 1;
                                        if (isOk) {
                                            // isOkk stops a question that is already visible from
                                            // being inserted a second time.
                                            boolean isOkk = false;
                                            for (int w = 0; w < dataList.size(); w++) {
                                                if (copydataList.get(K).getId().equals(dataList.get(w).getId())) {
                                                    isOkk = true;
                                                    break;
                                                }
                                            }
                                            if (!isOkk) {
                                                // insertAt counts the questions before K in original
                                                // order that are still visible, which gives K's
                                                // place in dataList. With originals q1..q5, q2
                                                // hidden and q5 being restored (K=4), q1, q3 and q4
                                                // count, so q5 goes in at index 3.
                                                int insertAt = 0;
                                                for (int m = 0; m < K; m++) {
                                                    if (dataList.contains(copydataList.get(m))) {
                                                        insertAt++;
                                                    }
                                                }
                                                dataList.add(insertAt, copydataList.get(K));
                                                // The flag goes back to 0 so a later tap can hide
                                                // this question again.
                                                copydataList.get(K).setIsHiddern(0);
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Redraws the outer list so removed and restored questions show; rebinding the
                    // rows refills each holder's childList.
                    notifyDataSetChanged();
                }
            });
            // Vertical scrolling is disabled so the options lay out at full height inside the
            // outer row instead of scrolling on their own.
            viewHolder.answerList.setLayoutManager(new LinearLayoutManager(mContext) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            viewHolder.answerList.setFocusableInTouchMode(false);
            viewHolder.answerList.requestFocus();
            viewHolder.answerList.setAdapter(viewHolder.adapter);
        } else {
            // A reused holder keeps its first option adapter. childList was refilled above, so a
            // redraw shows this question's options, and setPosition hands the adapter the new
            // index.
            viewHolder.adapter.setPosition(position);
            viewHolder.adapter.notifyDataSetChanged();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * childList is the very list the nested adapter displays, so refilling it in onBindViewHolder
     * changes what that adapter shows.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, sequenceText, multiTag;
        private QuestionChildAdapter adapter;
        private List<QuestionBean.ModelBean.QuestionAndItemModelListBean.QuestionAnswerItemListBean> childList = new ArrayList<>();
        RecyclerView answerList;

        public ViewHolder(View itemView) {
            super(itemView);
            answerList = itemView.findViewById(R.id.rv_item);
            sequenceText = itemView.findViewById(R.id.tv_num);
            titleText = itemView.findViewById(R.id.tv_title);
            multiTag = itemView.findViewById(R.id.tv_isduo);
        }
    }
}
