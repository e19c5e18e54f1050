/*
 * Shows the first questionnaire page and submits its answers. initView asks the presenter for
 * questions, and the presenter answers through getQuestion, which swaps in the server's list and
 * binds it to a RecyclerView. Tapping the upload view turns that same list into one answer bean
 * per question and sends it with an empty record ID. uploadQuestion then stores the returned
 * record ID on the host QuestionnaireActivity, where the other two pages read it, and moves the
 * pager to page 1.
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

public class QuestionOneFragment extends BaseFragment<QuestionP> implements IQuestionV, QuestionAdapter.OnItemClickListener {
    private RecyclerView mRv;
    private RelativeLayout mRlUpload;
    private QuestionAdapter adapter;
    /**
     * Starts empty and is replaced by getQuestion, so a tap before the response arrives uploads an
     * empty answer list.
     */
    private List<QuestionBean.ModelBean.QuestionAndItemModelListBean> questionAndItemModelList = new ArrayList<>();
    private List<QuestionAnswerBean.FillQuestionAndItemModelsBean> fillQuestionAndItemModels = new ArrayList<>();
    private List<String> answerItemIdList;//多选答案列表【可以为空】

    /**
     * Host activity, cast once in initView; the record ID and the pager are shared through it.
     */
    private QuestionnaireActivity activity;


    private QuestionP mPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_questina;
    }

    @Override
    protected void initView(View view) {
        mRv = view.findViewById(R.id.rv);
        mRlUpload = view.findViewById(R.id.iv_homefragment_emergencycall);
        if (activity == null) {
            activity = (QuestionnaireActivity) getActivity();
        }


        // Both arguments are empty here, while the sibling pages pass "2" and "3" as the second
        // argument.
        mPresenter.getQuestion("", "");


        mRlUpload.setOnClickListener(view1 -> {
            //上传作答答案封装
            fillQuestionAndItemModels.clear();
            // The answer list is cleared first so repeated taps rebuild it rather than append to
            // it. Example: a question whose items A and C have a check flag of 1 and B has 0
            // yields answer ids [A, C].
            for (int i = 0; i < questionAndItemModelList.size(); i++) {
                answerItemIdList = new ArrayList<>();//先清空 避免重复叠加值
                QuestionAnswerBean.FillQuestionAndItemModelsBean fillQuestionAndItemModelsBean = new QuestionAnswerBean.FillQuestionAndItemModelsBean();
                fillQuestionAndItemModelsBean.setQuestionId(questionAndItemModelList.get(i).getId());
                fillQuestionAndItemModelsBean.setAnswer_type(questionAndItemModelList.get(i).getAnswerType() + "");
                fillQuestionAndItemModelsBean.setRequireFlag(questionAndItemModelList.get(i).getRequireFlag() + "");
                for (int j = 0; j < questionAndItemModelList.get(i).getQuestionAnswerItemList().size(); j++) {
                    if (questionAndItemModelList.get(i).getQuestionAnswerItemList().get(j).getIcCheck() == 1) {
                        answerItemIdList.add(questionAndItemModelList.get(i).getQuestionAnswerItemList().get(j).getId());
                    }
                }
                // Each bean keeps its own list reference, which is why a fresh list is made per
                // question rather than reused.
                fillQuestionAndItemModelsBean.setAnswerItemIdList(answerItemIdList);

                fillQuestionAndItemModels.add(fillQuestionAndItemModelsBean);

            }
            mPresenter.uploadQuestion("JKXN_MZWJ", "", fillQuestionAndItemModels);//第一个题目的提交是没有questinID的因为还没有生成数据
        });
    }

    @Override
    protected QuestionP createPresenter() {
        // Sets the presenter field that initView calls, so this has to run before initView.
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
        activity.questinID = data.getModel().getPatientQuestionnaireRecordId();//获取问卷ID用于二三问卷访每题的提交

        // Index 1 is the second page; the listener set below lets that tab bring it back later.
        activity.viewPager.setCurrentItem(1);
        activity.mRlYinshi.setBackgroundResource(R.drawable.shape_richang);
        activity.mLlYinshi.setBackgroundResource(R.drawable.shape_qingk_wai);
        activity.mLlYinshi.setOnClickListener(view -> {
            activity.viewPager.setCurrentItem(1);
        });
    }
}
