/*
 * Works through the online review screens of one seeded patient, whom the @Before logs in with
 * camera, storage and audio permissions granted. JobRun drives the screens: open builds an
 * activity, follow builds the one a screen has just started, tap presses a view by its text, until
 * polls a condition, and texts collects shown text. review, reviewAt and record read the server's
 * current state through HomeApi with whatever token WorkPreference holds, so the waiting-room test
 * swaps tokens and restores the patient's own before reading. ask calls the app's "kfgj" Flutter
 * handler as the Dart side would and returns the answer given during the call.
 */
package com.pelmevia.kfgj.ui.home.onlinereview;

import static com.pelmevia.kfgj.JobRun.follow;
import static com.pelmevia.kfgj.JobRun.open;
import static com.pelmevia.kfgj.JobRun.tap;
import static com.pelmevia.kfgj.JobRun.texts;
import static com.pelmevia.kfgj.JobRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.JobRun;
import com.pelmevia.kfgj.Jobs;
import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.manager.JSHandler;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.ui.common.CommonWebView;
import com.pelmevia.kfgj.ui.home.onlinereview.cure.CureActivity;
import com.pelmevia.kfgj.bean.ResultBean;
import com.pelmevia.kfgj.bean.ReviewHistoryBean;
import com.pelmevia.kfgj.bean.ReviewRecordBean;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.ui.home.onlinereview.history.ResultActivity;
import com.pelmevia.kfgj.ui.home.onlinereview.history.ResultPicActivity;
import com.pelmevia.kfgj.ui.home.onlinereview.history.ReviewHistoryActivity;
import com.pelmevia.kfgj.ui.home.onlinereview.history.ReviewPlanActivity;
import com.pelmevia.kfgj.ui.home.onlinereview.history.ReviewRecordActivity;
import com.pelmevia.kfgj.ui.home.onlinereview.uploadimg.UploadImgActivity;
import com.pelmevia.kfgj.ui.mine.casehistroy.CaseHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

/**
 * The online review jobs of 赵建华, whom the hospital discharged twice (seed.json): the heart
 * department's plan is at its 3-month review, accepted (the waiting room is open), with the check
 * list page; the rehabilitation department's first review is still to apply for, with the native
 * check results.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobsTest {

    /**
     * Rows and hospital records are found by matching these names as shown and as stored.
     */
    private static final String HEART = "滨江市第一人民医院心内科";
    private static final String REHAB = "滨江市第二人民医院康复科";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        // The video test calls this again to switch back to this patient after another one has
        // signed up.
        JobRun.signUpAndLogIn("13709090021", "赵建华", "110102196504120315");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void hospitalListOpensThePlanAndTheDischargeRecord() throws Exception {
        ActivityController<ReviewRecordActivity> records = records();
        View heart = row(records.get(), HEART);
        // The first argument is the row's texts, shown if the assertion fails.
        assertTrue(texts(heart).toString(), texts(heart).containsAll(List.of("出院后3个月复查", "不稳定型心绞痛", "2026-08-18", "2026-05-18")));

        // the video review is closed until the hospital accepts the review
        row(records.get(), REHAB).findViewById(R.id.ll_shipin).performClick();
        // peekNextStartedActivity does not consume the queue, so the null result shows that
        // tapping the rehabilitation row started nothing.
        assertEquals(null, shadowOf(records.get()).peekNextStartedActivity());

        heart.findViewById(R.id.ll_plan).performClick();
        ActivityController<ReviewPlanActivity> plan = follow(records.get(), ReviewPlanActivity.class);
        View screen = plan.get().getWindow().getDecorView();
        // The plan loads asynchronously, so its discharge line is awaited before the other texts
        // are read.
        until("the plan is shown", () -> texts(screen).contains("出院时间：2026-05-18"));
        assertTrue(texts(screen).toString(), texts(screen).containsAll(List.of(HEART, "出院后3个月复查", "2026-08-18",
                "出院后1个月复查", "2026-06-18", "出院后6个月复查", "2026-11-18")));

        plan.get().findViewById(R.id.bingli).performClick();
        // The discharge record opens only after a request, so the started activity is polled for.
        until("the discharge record opens", () -> shadowOf(plan.get()).peekNextStartedActivity() != null);
        ActivityController<CaseHistoryActivity> record = follow(plan.get(), CaseHistoryActivity.class);
        assertTrue(texts(record.get().getWindow().getDecorView()).containsAll(List.of(HEART, "2026-05-06", "2026-05-18",
                "活动后胸闷1周", "不稳定型心绞痛", "冠心病，不稳定型心绞痛", "戒烟限酒，规律服药，出院后1、3、6个月复查")));
    }

    @Test
    public void checkPictureAddedFromThePickerThenOpenedAndDeleted() throws Exception {
        ActivityController<ReviewRecordActivity> records = records();
        row(records.get(), REHAB).findViewById(R.id.ll_jiancha).performClick();
        ActivityController<ResultActivity> results = follow(records.get(), ResultActivity.class);
        // ResultActivity's "id" extra is the review id the server lists its pictures under.
        String reviewId = results.get().getIntent().getStringExtra("id");
        RecyclerView grid = results.get().findViewById(R.id.rv);
        // With no pictures, the grid holds only its count tile.
        until("the grid shows only its count tile", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);

        results.get().findViewById(R.id.rl_add).performClick();
        // The add button opens a choice dialog; choosing the album lets pickPhoto supply a
        // picture.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        JobRun.pickPhoto(results.get());
        until("the picture is listed", () -> texts(grid).contains("共1张"));
        // The server must then list exactly one picture, with an address under /files/.
        List<ResultBean.ModelBean> pictures = HomeApi.getInstance().getReviewPatientCheckPicList(reviewId).blockingFirst().getModel();
        assertEquals(1, pictures.size());
        assertTrue(pictures.get(0).getImage_url().contains("/files/"));

        grid.getChildAt(0).findViewById(R.id.iv).performClick();
        // The results screen is paused and stopped so that the picture screen is built as if it
        // had come to the front.
        results.pause().stop();
        ActivityController<ResultPicActivity> picture = follow(results.get(), ResultPicActivity.class);
        assertEquals(pictures.get(0).getImage_url(), picture.get().getIntent().getStringExtra("url"));
        tap(picture.get().getWindow().getDecorView(), "删除");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the delete dialog finishes the picture screen once the deletion is done.
        until("the picture is deleted", () -> picture.get().isFinishing());
        picture.pause().stop().destroy();
        // Resuming the results screen reloads the grid, which falls back to its count tile alone.
        results.restart().resume();
        until("the grid is empty again", () -> grid.getAdapter().getItemCount() == 1);
        assertTrue(HomeApi.getInstance().getReviewPatientCheckPicList(reviewId).blockingFirst().getModel().isEmpty());
    }

    @Test
    public void checkListPageIsAnsweredAndItsPicturesUploaded() throws Exception {
        ActivityController<ReviewRecordActivity> records = records();
        row(records.get(), HEART).findViewById(R.id.ll_jiancha).performClick();
        ActivityController<FlutterOnlineAcitvity> page = follow(records.get(), FlutterOnlineAcitvity.class);
        FlutterView flutter = JobRun.find(page.get().getWindow().getDecorView(), FlutterView.class);
        // The route carries "route3?" and the current token.
        assertEquals("route3?" + WorkPreference.INSTANCE.getToken(), flutter.getInitialRoute());
        List<MethodCall> toDart = new ArrayList<>();
        // Records every call the app makes to the Dart side on the "kfgj" channel.
        flutter.setDartHandler("kfgj", (call, result) -> toDart.add(call));

        // Answers to the page's questions: the heart record's closed review id, the patient's
        // gender, review type "cz" and show-report "2".
        assertEquals(record(HEART).getClosedReviewId(), ask(flutter, "getReviewId"));
        assertEquals("男", ask(flutter, "getGender"));
        assertEquals("cz", ask(flutter, "getReviewType"));
        assertEquals("2", ask(flutter, "getShowReport"));

        // UploadCheckImgs answers at once with a fixed string and opens the picker dialog; the
        // uploaded address follows later as an "imgurls" call.
        assertEquals("adadadad", ask(flutter, "UploadCheckImgs"));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        JobRun.pickPhoto(page.get());
        until("the picture's address is sent to the page", () -> !toDart.isEmpty());
        assertEquals("imgurls", toDart.get(0).method);
        assertTrue((String) toDart.get(0).arguments, ((String) toDart.get(0).arguments).matches("http://127\\.0\\.0\\.1:\\d+/files/[^;]+"));

        // SpeechInput answers null, then its dialog shows the error code 20001 as the replacement
        // has no speech service.
        assertEquals(null, ask(flutter, "SpeechInput"));
        until("the speech dialog says it can't reach the service", () ->
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("语音服务连接失败 (20001)"));
    }

    @Test
    public void checkListPageAnswersByTheReviewItIsOpenedFor() throws Exception {
        // a diabetes patient's review whose report is out (the record's disease code is kept as the list opens a check)
        WorkPreference.INSTANCE.setUserType("D001");
        // The page is opened directly with its review id and report flag, without going through
        // the records list.
        ActivityController<FlutterOnlineAcitvity> page = open(FlutterOnlineAcitvity.class, new Intent(app, FlutterOnlineAcitvity.class)
                .putExtra("intent_tag_reviewid", "R1").putExtra("isShowReport", "1"));
        FlutterView flutter = JobRun.find(page.get().getWindow().getDecorView(), FlutterView.class);
        // With the user type set to D001, the review type answers "xt" and the report flag is
        // echoed as "1".
        assertEquals("xt", ask(flutter, "getReviewType"));
        assertEquals("1", ask(flutter, "getShowReport"));
        // An unknown method answers null; ask turns notImplemented into the text "not
        // implemented", so the null answer is a success whose value is null.
        assertEquals(null, ask(flutter, "getUnknown"));
    }

    @Test
    public void videoReviewPageAndItsWaitingRoom() throws Exception {
        // A second patient signs up first; her token and heart review id are kept for the queue
        // step, and then logIn switches back.
        JobRun.signUpAndLogIn("13709090022", "钱淑芬", "110102197208300623");
        String otherToken = WorkPreference.INSTANCE.getToken();
        String otherReview = record(HEART).getClosedReviewId();
        logIn();

        ActivityController<ReviewRecordActivity> records = records();
        String reviewId = record(HEART).getClosedReviewId();
        row(records.get(), HEART).findViewById(R.id.ll_shipin).performClick();
        ActivityController<OlineWebView> video = follow(records.get(), OlineWebView.class);
        WebView web = video.get().findViewById(R.id.wb_knowledge_load);
        until("the video review page is loaded", () -> shadowOf(web).getLastLoadedUrl() != null);
        // The page address carries the token, the review id, T=2 and module=cz.
        assertEquals(System.getProperty("kfgj.baseurl") + "patient/page4.html?token=" + WorkPreference.INSTANCE.getToken()
                + "&reviewId=" + reviewId + "&T=2&module=cz", shadowOf(web).getLastLoadedUrl());
        // a link to another site opens outside the app, not in the page that holds the bridge
        String page4 = shadowOf(web).getLastLoadedUrl();
        // shouldOverrideUrlLoading returns true for an outside link, which starts an activity with
        // that address as its data, while the web view keeps the page it had.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/a.html"));
        assertEquals("https://elsewhere.example/a.html", shadowOf(video.get()).getNextStartedActivity().getDataString());
        assertEquals(page4, shadowOf(web).getLastLoadedUrl());

        // The page's bridge is the JSHandler registered under the name "android"; its system
        // params JSON includes the current token.
        JSHandler page = (JSHandler) shadowOf(web).getJavascriptInterface("android");
        assertTrue(page.getSystemParams().contains("\"token\":\"" + WorkPreference.INSTANCE.getToken() + "\""));
        // uploading opens the picker, and the picked picture reaches the page as a
        // javascript:imgList(...) call loaded into the web view.
        page.uploading();
        JobRun.pickPhoto(video.get());
        until("the picture is handed to the page", () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:imgList("));

        String news = System.getProperty("kfgj.baseurl") + "pages/video.html";
        page.goBrowser("康复新闻", news);
        assertEquals(news, follow(video.get(), CommonWebView.class).get().getIntent().getStringExtra(CommonWebView.INTENT_URL));

        // waitingRoom opens the waiting room for the given review.
        page.waitingRoom(reviewId);
        ActivityController<CureActivity> room = follow(video.get(), CureActivity.class);
        RecyclerView queue = room.get().findViewById(R.id.rv_cure_personlist);
        // The queue starts with only this patient, with nobody ahead.
        until("the queue is shown", () -> texts(queue).contains("我 候诊中，前面还有0人"));

        // another patient of the hospital comes into the waiting room; the queue shows her within 30 s
        String mine = WorkPreference.INSTANCE.getToken();
        // The waiting state is set under the other patient's token, then the token is restored so
        // that later reads are made as this patient.
        WorkPreference.INSTANCE.setToken(otherToken);
        HomeApi.getInstance().setWaitingState(otherReview, "1").blockingFirst();
        WorkPreference.INSTANCE.setToken(mine);
        // Allows 45 seconds because the queue refreshes within 30 seconds; the other patient makes
        // two entries.
        until("the queue is refreshed", 45, () -> queue.getAdapter().getItemCount() == 2);

        room.pause().stop().destroy();
        // Destroying the room reports leaving, after which the server's queue for this review
        // holds one entry.
        until("leaving is reported", () -> HomeApi.getInstance().getCurePerson(reviewId).blockingFirst().model.data.size() == 1);
        page.goBack();
        assertTrue(video.get().isFinishing());
        WorkPreference.INSTANCE.setToken(otherToken);
        // The other patient's waiting state is set to "2", and her token stays stored when the
        // test ends.
        HomeApi.getInstance().setWaitingState(otherReview, "2").blockingFirst();
    }

    @Test
    public void olderReviewFlowsOpenedByTheirIntents() throws Exception {
        // the review records: one added for a stage the latest discharge has no review of, then swiped away
        ActivityController<ReviewHistoryActivity> history = open(ReviewHistoryActivity.class, new Intent(app, ReviewHistoryActivity.class));
        // The list is ready once the six-month review's date appears.
        RecyclerView list = history.get().findViewById(R.id.srv_reviewhistory_list);
        until("the reviews are listed", () -> texts(list).contains("2026-11-18"));
        history.get().findViewById(R.id.tv_reviewhistory_add).performClick();
        // the stage wheel comes set on the last stage still open, the 12-month review
        until("the stages are offered", () -> history.get().getWindow().getDecorView().findViewById(R.id.tv_finish) != null);
        history.get().getWindow().getDecorView().findViewById(R.id.tv_finish).performClick();
        until("the added review opens", () -> shadowOf(history.get()).peekNextStartedActivity() != null);
        ActivityController<OlineWebView> web = follow(history.get(), OlineWebView.class);
        history.pause().stop();
        // The new review's id arrives as the web screen's reviewid extra, and the server names its
        // stage as the 12-month review.
        String added = web.get().getIntent().getStringExtra(ReviewHistoryActivity.INTENT_TAG_REVIEWID);
        assertEquals("出院后12个月复查", review(added).stage_name);
        web.pause().stop().destroy();
        history.restart().resume();
        // Resuming the history reloads the list, now with five reviews.
        until("the list is reloaded", () -> list.getAdapter().getItemCount() == 5);
        // A large upward drag scrolls to the end, where the added review is listed.
        Jobs.drag(list, 0, -3000);
        until("the added review is listed at the end", () -> texts(list).contains("2027-07-02"));
        View row = JobRun.rowOf(list, "2027-07-02");
        // A leftward drag of the row reveals its delete button.
        Jobs.drag(row, -600, 0);
        until("the delete button shows", () -> texts(row).contains("删除"));
        tap(row, "删除");
        until("the review is deleted", () -> !texts(list).contains("2027-07-02"));
        // After deletion, review finds no item with that id and returns null.
        assertEquals(null, review(added));

        // a review to apply for: a time, a check's picture uploaded and deleted, the application sent and withdrawn
        String sixMonths = reviewAt("2026-11-18");
        ActivityController<OnlineReviewActivity> apply = open(OnlineReviewActivity.class, new Intent(app, OnlineReviewActivity.class)
                .putExtra("intent_tag_reviewid", sixMonths).putExtra("intent_tag_isedit", "1"));
        View screen = apply.get().getWindow().getDecorView();
        until("the review is shown", () -> texts(screen).containsAll(List.of("出院后6个月复查", "2026-11-18", "血常规", "提交申请")));
        // Confirming the picker unchanged adds today's date, which the list shows with dots in
        // place of dashes.
        apply.get().findViewById(R.id.tv_onlinereview_addtime).performClick();
        tap(screen, "确定");
        String today = LocalDate.now().toString().replace("-", ".");
        until("the time is listed", () -> texts(apply.get().findViewById(R.id.rv_onlinereview_reviewtimelist)).contains(today));

        tap(apply.get().findViewById(R.id.rv_onlinereview_checklist), "血常规");
        ActivityController<UploadImgActivity> upload = follow(apply.get(), UploadImgActivity.class);
        RecyclerView tiles = upload.get().findViewById(R.id.rv_uploadimg_list);
        until("the add tile shows", () -> tiles.getChildCount() == 1);
        // Each pick adds one tile after the add tile; tilesThen is copied because the lambda needs
        // a variable that does not change, so it waits for 2, then 3 tiles.
        for (int picked = 1; picked <= 2; picked++) {
            tiles.getChildAt(0).performClick();
            JobRun.pickPhoto(upload.get());
            int tilesThen = picked + 1;
            until("the picture is uploaded", () -> tiles.getChildCount() == tilesThen);
        }
        // The server has both pictures under type "1"; deleting the second tile leaves the add
        // tile plus one picture, and one picture on the server.
        assertEquals(2, HomeApi.getInstance().getReviewImgs(sixMonths, "1").blockingFirst().model.data.size());
        tiles.getChildAt(1).findViewById(R.id.ll_reviewdataadapter_delete).performClick();
        until("the picture is deleted", () -> tiles.getChildCount() == 2);
        assertEquals(1, HomeApi.getInstance().getReviewImgs(sixMonths, "1").blockingFirst().model.data.size());
        upload.pause().stop().destroy();

        tap(screen, "提交申请");
        until("the application is sent", () -> texts(screen).contains("取消申请"));
        // Once sent, the server holds review_state "2", and the screen offers withdrawal in place
        // of submission.
        assertEquals("2", HomeApi.getInstance().getReviewStage(sixMonths).blockingFirst().model.review_state);
        tap(screen, "取消申请");
        until("the application is withdrawn", () -> texts(screen).contains("提交申请"));

        // an accepted review's waiting room
        String threeMonths = reviewAt("2026-08-18");
        // The three-month review is opened with the isedit extra set to "0", and its waiting-room
        // button appears once loaded.
        ActivityController<OnlineReviewActivity> accepted = open(OnlineReviewActivity.class, new Intent(app, OnlineReviewActivity.class)
                .putExtra("intent_tag_reviewid", threeMonths).putExtra("intent_tag_isedit", "0"));
        until("the waiting room can be entered", () -> accepted.get().findViewById(R.id.tv_onlinereview_gowaitroom).isShown());
        accepted.get().findViewById(R.id.tv_onlinereview_gowaitroom).performClick();
        ActivityController<CureActivity> room = follow(accepted.get(), CureActivity.class);
        until("the room shows the queue", () -> texts(room.get().findViewById(R.id.rv_cure_personlist)).toString().contains("我 候诊中"));
        room.pause().stop().destroy();
    }

    /** The records screen as the home tile opens it, once its list has come. */
    private ActivityController<ReviewRecordActivity> records() {
        ActivityController<ReviewRecordActivity> records = open(ReviewRecordActivity.class, new Intent(app, ReviewRecordActivity.class));
        // The list is ready once the rehabilitation row is found, which row reports as null until
        // then.
        until("the hospitals are listed", () -> row(records.get(), REHAB) != null);
        return records;
    }

    private static View row(ReviewRecordActivity records, String hospital) {
        // rowOf finds the list row that shows this hospital's name.
        return JobRun.rowOf(records.findViewById(R.id.srv_reviewhistory_list), hospital);
    }

    /** The review of the review records list with this id, as the server has it now. */
    private static ReviewHistoryBean.ReviewHistoryItem review(String id) {
        // Returns null if the server lists no review with this id.
        for (ReviewHistoryBean.ReviewHistoryItem review : HomeApi.getInstance().getReviewHistory().blockingFirst().model.data) {
            if (review.id.equals(id)) {
                return review;
            }
        }
        return null;
    }

    private static String reviewAt(String date) {
        for (ReviewHistoryBean.ReviewHistoryItem review : HomeApi.getInstance().getReviewHistory().blockingFirst().model.data) {
            if (review.time_stage.equals(date)) {
                return review.id;
            }
        }
        return null;
    }

    /** What the app's handler answers the page's call with. */
    private static Object ask(FlutterView flutter, String method) {
        // The one-slot array lets the callback store an answer that is read right after the call,
        // so only an answer given during it is seen.
        Object[] answer = new Object[1];
        flutter.invokeFromDart("kfgj", method, null, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                // An error answer gives its error code.
                answer[0] = errorCode;
            }

            @Override
            public void notImplemented() {
                answer[0] = "not implemented";
            }
        });
        return answer[0];
    }

    /** The hospital list's record of this hospital, as the server has it now. */
    private static ReviewRecordBean.ModelBean record(String hospital) {
        // Returns null if no record has this hospital name.
        for (ReviewRecordBean.ModelBean record : HomeApi.getInstance().getUserReviewHospitalList().blockingFirst().getModel()) {
            if (record.getDischarged_hospital_name().equals(hospital)) {
                return record;
            }
        }
        return null;
    }
}
