/*
 * Screen for a three-page questionnaire: a ViewPager of three question fragments tied to a
 * MagicIndicator tab strip, under a collapsing app bar. initView finds the views, asks the
 * presenter for the questionnaire, and sets up the toolbar, the scroll listener and the tabs
 * before attaching the pager adapter. The response arrives later through getQuestion, which shows
 * the description and stores the ids of the second and third categories behind public getters.
 * Until that callback has run, both getters return null.
 */
package com.pelmevia.kfgj.ui.home.question;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.QuestionBean;
import com.pelmevia.kfgj.bean.UploadQuestionBean;
import com.pelmevia.kfgj.ui.home.question.questionfragment.QuestionOneFragment;
import com.pelmevia.kfgj.ui.home.question.questionfragment.QuestionThreeFragment;
import com.pelmevia.kfgj.ui.home.question.questionfragment.QuestionTwoFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class QuestionnaireActivity extends BaseActivity<QuestionP> implements IQuestionV {

    /**
     * Pages in tab order, filled by initFragments and handed to the pager adapter, so indexes 0..2
     * here must match titles.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    public String questinID;
    private Window window;
    private LinearLayout headLayout;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private MagicIndicator magicIndicator;
    public ViewPager viewPager;
    public LinearLayout mLlYinshi;
    public RelativeLayout mRlYinshi;
    public LinearLayout mLlYufang;
    public RelativeLayout mRlYufang;
    public LinearLayout mLlRichang;
    private TextView mTvMs;
    /**
     * Id of the category at index 1 of the response, null until getQuestion runs; questinIDThree
     * holds index 2 the same way.
     */
    private String questinIDTwo;
    private String questinIDThree;

    @Override
    public int getLayoutId() {
        return R.layout.activity_questionnaire;
    }

    /**
     * Tab labels that the navigator adapter reads by index; their order matches the fragments
     * added in initFragments.
     */
    private String[] titles = {"日常情况", "饮食情况", "疾病预防"};


    @Override
    public void initData() {

    }

    @Override
    public QuestionP initPresenter() {
        presenter = new QuestionP(this);
        return presenter;
    }

    @Override
    public void initView() {
        window = getWindow();
        Toolbar toolbar = findViewById(R.id.tb_atf_toolbar);
        headLayout = findViewById(R.id.head_layout);
        appBarLayout = findViewById(R.id.app_bar_layout);
        collapsingToolbarLayout = findViewById(R.id.collapsingToolbarLayout);
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.main_vp_container);
        mLlYinshi = findViewById(R.id.ll_yinshi);
        mRlYinshi = findViewById(R.id.rl_yinshi);
        mLlYufang = findViewById(R.id.ll_yufang);
        mRlYufang = findViewById(R.id.rl_yf);
        mLlRichang = findViewById(R.id.ll_rc);
        mTvMs = findViewById(R.id.tv_2);
        // Tapping this layout moves the pager to page 0.
        mLlRichang.setOnClickListener(view -> viewPager.setCurrentItem(0));

        // Empty id and type are sent, and whatever the server returns comes back asynchronously
        // through getQuestion.
        presenter.getQuestion("","");
        setToolbar(toolbar);
        setTitleToCollapsingToolbarLayout();
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the three titles evenly across the strip's width instead of letting
        // the strip scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed width set next, 70 pixels,
                // whatever the title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(70);
                indicator.setColors(Color.parseColor("#00BE6E"));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(Color.GRAY);
                colorTransitionPagerTitleView.setSelectedColor(Color.BLACK);
                // index runs from 0 to getCount()-1, so it stays within titles.
                colorTransitionPagerTitleView.setText(titles[index]);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                return colorTransitionPagerTitleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding makes the indicator follow pager scrolls and page changes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // The fragments must be in the list before the adapter is built from it on the next line.
        initFragments();
        viewPager.setAdapter(new FragmentsAdapter(getSupportFragmentManager(), fragments));
        // A limit of 3 covers the most neighbours any page can have (2), so all three fragments
        // stay alive while the user swipes.
        viewPager.setOffscreenPageLimit(3);
    }



    @Override
    public void uploadQuestion(UploadQuestionBean bean) {

    }

    @Override
    public void getQuestion(QuestionBean bean) {
        // Reads indexes 1 and 2 of the category list, so a response with fewer than three
        // categories throws IndexOutOfBoundsException here; the category at index 0 is not stored.
        questinIDTwo = bean.getModel().getQuestionCategoryList().get(1).getId();
        questinIDThree = bean.getModel().getQuestionCategoryList().get(2).getId();
        mTvMs.setText(bean.getModel().getQuestionnaireDesc());
    }

    private void setTitleToCollapsingToolbarLayout() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            // verticalOffset is 0 with the header expanded and grows negative as it collapses.
            // With a head layout 600 pixels high the threshold is -300, so the collapsed branch
            // runs from -300 downward; integer division gives a 601-pixel header the same -300.
            // The annotation marks that setStatusBarColor needs API 21.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Show the collapsed title and tab indicator once the header is scrolled past half its height
                if (verticalOffset <= -headLayout.getHeight() / 2) {
                    collapsingToolbarLayout.setTitle("调查问卷");
                    collapsingToolbarLayout.setCollapsedTitleGravity(Gravity.CENTER);
                    // The expanded title is made transparent so the text only shows once the bar
                    // has collapsed.
                    collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
                    collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.black));
                    window.setStatusBarColor(getResources().getColor(R.color.white));
                    magicIndicator.setVisibility(View.VISIBLE);
                } else {
                    // Back in the expanded state the title is cleared, the status bar goes
                    // transparent and the tab strip is removed from the layout.
                    collapsingToolbarLayout.setTitle("");
                    window.setStatusBarColor(Color.TRANSPARENT);
                    magicIndicator.setVisibility(View.GONE);
                }
            }
        });
    }


    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        // The navigation icon behaves like the system back action.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * The order here fixes the page indexes: 0, 1 and 2 line up with the three titles.
     */
    private void initFragments() {
        fragments.add(new QuestionOneFragment());
        fragments.add(new QuestionTwoFragment());
        fragments.add(new QuestionThreeFragment());
    }

    public String getQuestinIDThree() {
        return questinIDThree;
    }

    public String getQuestinIDTwo() {
        return questinIDTwo;
    }
}
