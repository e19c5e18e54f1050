/*
 * Shows the second questionnaire page and submits its answers. initView loads questions with "2"
 * as the second argument, and getQuestion binds the returned list to a RecyclerView. A tap on the
 * upload view builds one answer bean per question from the items whose check flag is 1. It sends
 * them under the record ID that page one stored on the host QuestionnaireActivity. The upload
 * response moves the pager to page 2, restyles that tab and makes it clickable.
 */
package com.pelmevia.kfgj.ui.home.question.questionfragment;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseFragment;
import com.pelmevia.kfgj.bean.QuestionAnswerBean;
import com.pelmevia.kfgj.bean.QuestionBean;
import com.pelmevia.kfgj.bean.UploadQuestionBean;
import com.pelmevia.kfgj.ui.home.question.IQuestionV;
import com.pelmevia.kfgj.ui.home.question.QuestionP;
import com.pelmevia.kfgj.ui.home.question.QuestionnaireActivity;

import java.util.ArrayList;
import java.util.List;

public class QuestionTwoFragment extends BaseFragment<QuestionP> implements IQuestionV, QuestionAdapter.OnItemClickListener {
    private RecyclerView mRv;
    private RelativeLayout mRlUpload;
    private QuestionAdapter adapter;
    private List<QuestionBean.ModelBean.QuestionAndItemModelListBean> questionAndItemModelList = new ArrayList<>();
    private List<QuestionAnswerBean.FillQuestionAndItemModelsBean> fillQuestionAndItemModels = new ArrayList<>();
    private List<String> answerItemIdList;//多选答案列表【可以为空】

    /**
     * Host activity, cast once in initView; it holds the pager, the tabs and the shared record ID.
     */
    private QuestionnaireActivity activity;
    private QuestionP mPresenter;
    private String questinID;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_questina;
    }

    @Override
    protected void initView(View view) {
        mRv = view.findViewById(R.id.rv);
        if (activity == null) {
            activity = (QuestionnaireActivity) getActivity();
        }

        questinID = activity.getQuestinIDTwo();

        // Page one passes an empty second argument and page three passes "3".
        mPresenter.getQuestion("", "2");

        mRlUpload = view.findViewById(R.id.iv_homefragment_emergencycall);
        mRlUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //上传作答答案封装
                fillQuestionAndItemModels.clear();
                // fillQuestionAndItemModels is cleared first, so each tap sends only the current
                // answers. Example: with items X and Y where only Y is flagged 1, this question's
                // bean carries [Y's id].
                for (int i = 0; i < questionAndItemModelList.size(); i++) {
                    answerItemIdList = new ArrayList<>();//先清空 避免重复叠加值
                    QuestionAnswerBean.FillQuestionAndItemModelsBean fillQuestionAndItemModelsBean = new QuestionAnswerBean.FillQuestionAndItemModelsBean();
                    fillQuestionAndItemModelsBean.setQuestionId(questionAndItemModelList.get(i).getId());
                    // The numeric answer type and require flag become strings, e.g. 1 becomes "1".
                    fillQuestionAndItemModelsBean.setAnswer_type(questionAndItemModelList.get(i).getAnswerType() + "");
                    fillQuestionAndItemModelsBean.setRequireFlag(questionAndItemModelList.get(i).getRequireFlag() + "");
                    for (int j = 0; j < questionAndItemModelList.get(i).getQuestionAnswerItemList().size(); j++) {
                        if (questionAndItemModelList.get(i).getQuestionAnswerItemList().get(j).getIcCheck() == 1) {
                            answerItemIdList.add(questionAndItemModelList.get(i).getQuestionAnswerItemList().get(j).getId());
                        }
                    }
                    fillQuestionAndItemModelsBean.setAnswerItemIdList(answerItemIdList);
                    fillQuestionAndItemModels.add(fillQuestionAndItemModelsBean);
                }

                // The record ID is read from the activity at tap time, so it is whatever page
                // one's upload response stored there.
                mPresenter.uploadQuestion("JKXN_MZWJ", activity.questinID, fillQuestionAndItemModels);

            }
        });
    }

    @Override
    protected QuestionP createPresenter() {
        // Sets the presenter field that initView calls, so this must run before initView.
        mPresenter = new QuestionP(this);
        return mPresenter;
    }

    @Override
    public void getQuestion(QuestionBean data) {
        questionAndItemModelList = data.getModel().getQuestionAndItemModelList();
        adapter = new QuestionAdapter(getActivity(), questionAndItemModelList, this);
        mRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRv.setAdapter(adapter);
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void uploadQuestion(UploadQuestionBean data) {
        // Index 2 is the third page; the listener below lets its tab bring it back later.
        activity.viewPager.setCurrentItem(2);
        activity.mRlYufang.setBackgroundResource(R.drawable.shape_richang);
        activity.mLlYufang.setBackgroundResource(R.drawable.shape_qingk_wai);
        activity.mLlYufang.setOnClickListener(view -> {
            activity.viewPager.setCurrentItem(2);
        });
    }
}
