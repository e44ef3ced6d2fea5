/*
 * Shows a student's wrong-question book as a paged list and can turn it into a homework
 * submission. Each load calls ServerApi.loadWrongQuestions with a mode code: 8403 for the first
 * page, 8401 for the next page from lastWrongId, and 8402 for the previous page from firstWrongId.
 * The load stores the reply map in result, and handleResponse then reads it. handleResponse merges
 * the questions into the shared questions list, which backs a WrongBookAdapter wrapped in
 * LoadMoreWrapper, and sets the footer state and the page bounds. Scrolling to load more, or
 * retrying, calls loadNext, and pull-to-refresh calls loadPrevious only while hasPrevious is set.
 * useRandomQuestionGenerateTask builds an id string and a sub-question count from the list,
 * submits them through StudentNetApi, and finishes with a result.
 */
package com.zalrinor;

import DataStructure.QuestionTransferBean;

import app.network.ServerApi;
import app.network.StudentNetApi;

import adapter.WrongBookAdapter;

import telrafen.ConfirmDialog;

import tool.LoadingDialog;
import tool.QuestionUtils;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.ms.square.android.expandabletextview.LoadMoreWrapper;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class WrongQuestionActivity extends BaseActivity {
    public static String studentIdExtra = "student_id";
    private MyApplication app;
    private Map<String, Object> result;
    private LoadMoreWrapper loadMoreAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<QuestionTransferBean> questions;
    /**
     * Ids bounding the loaded range, taken from each reply and sent back as the start point of the
     * next previous or next request.
     */
    private int firstWrongId = 0;
    private int lastWrongId;
    private boolean hasMore = true;
    private boolean hasPrevious = false;
    private boolean loading = false;
    private boolean reachedEnd = false;

    // Removes from "add" every question whose id already occurs in "origin".
    public static ArrayList<QuestionTransferBean> excludeExisting(ArrayList<QuestionTransferBean> origin, ArrayList<QuestionTransferBean> add) {
        // With nothing to compare against, add comes back untouched, and a null add is returned as
        // null.
        if (origin == null || origin.size() < 1) return add;
        if (add == null || add.size() < 1) return add;
        // The list is edited in place, so j only moves on when nothing was removed; a removal
        // shifts the next element into slot j. Example: origin ids {3,5} and add {5,7,3} leave {7}
        // after three passes.
        for (int j = 0, n = add.size(); j < n; ) {
            boolean hasFound = false;
            for (QuestionTransferBean obj : origin) {
                if (add.get(j).getQuestionid() == obj.getQuestionid()) {
                    hasFound = true;
                    add.remove(j);
                    n--;
                    break;
                }
            }
            if (!hasFound) j++;
        }
        return add;
    }

    /**
     * Reads the map stored by the load method that just ran, so it must follow that call. Statuses
     * other than the three listed return without touching the list.
     */
    private void handleResponse(int previousIntent) {
        if (result == null) return;
        int status = (Integer) result.get("intent return stutes");
        switch (status) {
            case -10002:
                loadMoreAdapter.showLoadError();
                return;
            case -10001:
                break;
            case -10006:
                loadMoreAdapter.showNoMore();
                return;
            default:
                return;
        }
        // The count fields are read only for status -10001; the other statuses have already
        // returned.
        int resultNum = (Integer) result.get("search result num");
        int bigQuestionNum = (Integer) result.get("search big question num");
        ArrayList<QuestionTransferBean> add = null;
        switch (previousIntent) {
            case 8403:
                firstWrongId = (Integer) result.get("first wrong id");
                lastWrongId = (Integer) result.get("last wrong id");
                // A full page is taken to be at least 20 results and 10 big questions. For
                // example, 20 results with only 8 big questions shows the no-more footer.
                if (resultNum >= 20 && bigQuestionNum >= 10) {
                    hasMore = true;
                    loadMoreAdapter.showLoadMore();
                } else {
                    hasMore = false;
                    loadMoreAdapter.showNoMore();
                }
                add = (ArrayList<QuestionTransferBean>) result.get("search result question list");
                questions.addAll(add);
                break;
            case 8401:
                lastWrongId = (Integer) result.get("last wrong id");
                add = (ArrayList<QuestionTransferBean>) result.get("search result question list");
                // Replies can overlap rows already shown, so repeats are stripped before the
                // more-or-not decision.
                add = excludeExisting(questions, add);
                // An empty page still counts as having more unless the previous next-page call was
                // also empty, which reachedEnd records.
                if (resultNum >= 20 && (add != null && add.size() >= 1 || !reachedEnd) && bigQuestionNum >= 10) {
                    hasMore = true;
                    loadMoreAdapter.showLoadMore();
                } else {
                    hasMore = false;
                    loadMoreAdapter.showNoMore();
                }
                // Drop leading entries that repeat the last question already shown
                while (add != null && add.size() > 0 && questions.size() > 0 && add.get(0).getQuestionid() == questions.get(questions.size() - 1).getQuestionid()) {
                    add.remove(0);
                }
                // When everything was a repeat, the code marks reachedEnd and calls loadNext again
                // at once. That call starts from the lastWrongId just stored, so it asks for the
                // following range.
                if (add == null || add.size() <= 0) {
                    reachedEnd = true;
                    loadNext();
                    return;
                } else {
                    reachedEnd = false;
                }
                questions.addAll(add);
                break;
            case 8402:
                firstWrongId = (Integer) result.get("first wrong id");
                add = (ArrayList<QuestionTransferBean>) result.get("search result question list");
                add = excludeExisting(questions, add);
                if (add == null || add.size() <= 0) return;
                // Earlier questions go in at the front so the list stays in order.
                questions.addAll(0, add);
                break;
            default:
                Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
                return;
        }
        // The wrapper is the adapter set on the RecyclerView, so this redraws the footer as well
        // as the rows.
        recyclerView.getAdapter().notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }

    private void initViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_wrong_question);
        recyclerView = (RecyclerView) findViewById(R.id.rv_wrong_question);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        initList();
        initRefresh();
    }

    /**
     * Creates a new questions list and hands that same instance to WrongBookAdapter, so later
     * addAll calls on questions show up after notifyDataSetChanged.
     */
    private void initList() {
        questions = new ArrayList<>();
        WrongBookAdapter adapter = new WrongBookAdapter(this, questions);
        loadMoreAdapter = new LoadMoreWrapper(this, adapter);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onRetry() {
                Log.i("ActivityWrongQuestion", "onRetry " + lastWrongId);
                loadNext();
            }

            @Override
            public void onLoadMore() {
                // Failed loads reach onRetry instead, which loads the next page regardless of
                // hasMore.
                if (hasMore) {
                    Log.i("ActivityWrongQuestion", "onLoadMore " + lastWrongId);
                    loadNext();
                } else {
                    Toast.makeText(WrongQuestionActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerView.setAdapter(loadMoreAdapter);
    }

    private void initRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When there is nothing earlier to load, the spinner is stopped here, since no
                // reply will stop it.
                if (hasPrevious)
                    loadPrevious();
                else {
                    Toast.makeText(WrongQuestionActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void loadInitial() {
        // A start id of 0 asks for the first page, and the reply sets both firstWrongId and
        // lastWrongId.
        result = ServerApi.loadWrongQuestions(app.getUserData().getStudentid(), 0, 8403);
        handleResponse(8403);
    }

    private void loadPrevious() {
        result = ServerApi.loadWrongQuestions(app.getUserData().getStudentid(), firstWrongId, 8402);
        handleResponse(8402);
    }

    private void loadNext() {
        result = ServerApi.loadWrongQuestions(app.getUserData().getStudentid(), lastWrongId, 8401);
        handleResponse(8401);
    }

    /**
     * Passes target as the result code with an empty intent, so the caller's onActivityResult
     * chooses what to show.
     */
    private void gotoMain(int target) {
        Intent intent = new Intent();
        setResult(target, intent);
        finish();
    }

    /**
     * Returns result code 604 with extras naming the activity and fragment the caller should
     * switch to.
     */
    private void finishWithTarget() {
        Intent intent = new Intent();
        intent.putExtra("Handler Activity", 20010);
        intent.putExtra("Target Fragment", 21008);
        setResult(604, intent);
        finish();
    }

    public void openMemberIntroduce() {
        Intent intent = new Intent();
        intent.setClass(this, MemberIntroduceActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity finishes this screen when the app restarts; it is then not set up.
        if (isFinishing()) return;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wrong_question);
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        app = (MyApplication) getApplicationContext();
        initViews();
        initList();
        initRefresh();
        // The list is filled before the dialog is dismissed, because loadInitial returns only
        // after handleResponse has run.
        loadInitial();
        loadingDialog.dismiss();
    }

    public void returnMain(View v) {
        gotoMain(601);
    }

    public void useRandomQuestionGenerateTask(View v) {
        // An empty book has nothing to submit, so the method returns before the membership check.
        if (questions == null || questions.size() < 1) {
            Toast.makeText(this, "未找到错题信息，不能生成作业。", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!app.getUserData().isMember()) {
            // Confirming opens the member page and cancelling only closes the dialog; either way
            // nothing is submitted.
            ConfirmDialog dialog = new ConfirmDialog(this, R.style.dialog, "此项功能需要开通会员。", new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onResult(Dialog dialog, boolean confirmed) {
                    if (confirmed) {
                        openMemberIntroduce();
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setSubmitText("开通会员").setTitle("如何开通").showCancelButton().show();
            return;
        }
        String list = "";
        int bigNum = 0;
        // With fewer than five questions, all of them are used, and their sub-question counts are
        // summed into bigNum.
        if (questions.size() < 5) {
            list = QuestionUtils.joinIds(questions);
            for (QuestionTransferBean obj : questions) {
                bigNum += QuestionUtils.countSubQuestions(obj);
            }
        } else {
            ArrayList<Integer> ids = new ArrayList<>();
            ArrayList<Integer> bigNumbers = new ArrayList<>();
            for (QuestionTransferBean obj : questions) {
                ids.add(obj.getQuestionid());
                bigNumbers.add(QuestionUtils.countSubQuestions(obj));
            }
            // Random is seeded with a constant, so for the same list the same five picks come out
            // on every call.
            Random random = new Random(215);

            // Pick five distinct questions at random
            for (int i = 0; i < 5; i++) {
                // ids and bigNumbers are kept parallel, and removing index j from both prevents a
                // repeat pick. For example, five picks out of seven leave two entries.
                int j = random.nextInt(ids.size());
                list += "," + ids.get(j);
                bigNum += bigNumbers.get(j);
                bigNumbers.remove(j);
                ids.remove(j);
            }
            // Each id was added with a leading comma, so the first character is dropped; ",12,4,9"
            // becomes "12,4,9".
            list = list.length() > 1 ? list.substring(1) : list;
        }
        int status = StudentNetApi.submitQuestionBook(app.getUserData().getStudentid(), app.getUserData().getGrade(), list, bigNum);
        Toast toast;
        // Only status -10001 leaves the screen. The listed error statuses show a toast, and any
        // other status returns with no message.
        switch (status) {
            case -10001:
                Toast.makeText(this, "作业提交成功", Toast.LENGTH_SHORT).show();
                finishWithTarget();
                return;
            case -10002:
                toast = Toast.makeText(this, R.string.intent_error, Toast.LENGTH_SHORT);
                break;
            case -10004:
                toast = Toast.makeText(this, "存在重复作业，请检查修改后重新提交", Toast.LENGTH_SHORT);
                break;
            case -10005:
                toast = Toast.makeText(this, R.string.intent_time_out, Toast.LENGTH_SHORT);
                break;
            case -1:
                toast = Toast.makeText(this, "插入习题本错误，请确认网络通畅后重试", Toast.LENGTH_SHORT);
                break;
            default:
                return;
        }
        toast.show();
    }
}
