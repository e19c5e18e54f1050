/*
 * Shows the third and last questionnaire page and submits its answers. It loads questions with "3"
 * as the second argument, binds the returned list to a RecyclerView through getQuestion, and
 * relabels the upload button. A tap builds one answer bean per question from the checked items and
 * uploads them under the record ID that page one stored on the host activity. When the upload
 * response arrives, the host activity is finished, closing the whole questionnaire.
 */
package com.pelmevia.kfgj.ui.home.question.questionfragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class QuestionThreeFragment extends BaseFragment<QuestionP> implements IQuestionV, QuestionAdapter.OnItemClickListener {
    private RecyclerView mRv;
    private RelativeLayout mRlUpload;
    private QuestionAdapter adapter;
    /**
     * Replaced by getQuestion; the upload handler reads check flags from the same objects that
     * were handed to the adapter.
     */
    private List<QuestionBean.ModelBean.QuestionAndItemModelListBean> questionAndItemModelList = new ArrayList<>();
    private List<QuestionAnswerBean.FillQuestionAndItemModelsBean> fillQuestionAndItemModels = new ArrayList<>();
    private List<String> answerItemIdList;//多选答案列表【可以为空】
    private QuestionnaireActivity activity;
    private QuestionP mPresenter;
    private TextView mTvTijiao;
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

        questinID = activity.getQuestinIDThree();

        // The second argument differs per page: page one passes an empty string and page two
        // passes "2".
        mPresenter.getQuestion("", "3");

        mRlUpload = view.findViewById(R.id.iv_homefragment_emergencycall);
        mTvTijiao = view.findViewById(R.id.tv_tijiao);
        // Only this page relabels the button, as its upload is the last step.
        mTvTijiao.setText("提交");

        mRlUpload.setOnClickListener(view1 -> {

            //上传作答答案封装
            fillQuestionAndItemModels.clear();
            // The answer list is cleared so a second tap rebuilds the answers instead of adding to
            // them; a question with no item flagged 1 still gets a bean, with an empty id list.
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
                // Each bean holds its own list, which is why a new one is made for every question.
                fillQuestionAndItemModelsBean.setAnswerItemIdList(answerItemIdList);
                fillQuestionAndItemModels.add(fillQuestionAndItemModelsBean);
            }

            // Sends the record ID that page one's upload response stored on the activity.
            mPresenter.uploadQuestion("JKXN_MZWJ", activity.questinID, fillQuestionAndItemModels);
        });
    }

    @Override
    protected QuestionP createPresenter() {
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
      // Runs on the upload response and closes the host activity.
      getActivity().finish();
    }
}
