/*
 * Lets a user browse a student's wrong words as pages of up to 30 tags, then submit a task built
 * from hand-picked words or from up to 30 drawn at random. Loading runs on worker threads.
 * ServerApi.loadWrongWords fills the shared result map, and handleResult turns it into pages and
 * per-page selection sets. The static WrongWordHandler carries status codes back to the main
 * thread, where onWordsLoaded builds or advances the tag layout. requestType, firstWrongId and
 * lastWrongId are kept between loads, so a load-more continues from where the last load ended.
 */
package com.zalrinor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.classic.common.MultipleStatusView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import app.network.ServerApi;
import app.network.StudentNetApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import tool.StringUtils;

public class WrongWordActivity extends BaseActivity {
    /**
     * Static, so worker threads reach the handler of the most recently created instance; onCreate
     * assigns it before any load starts.
     */
    private static WrongWordHandler handler;
    public static String STUDENT_ID_KEY = "student_id";

    private MultipleStatusView statusView;
    private TagFlowLayout tagFlowLayout;
    private TextView lastPageView, nextPageView, chooseNumView;
    private TextView addRandomTaskView, addChooseTaskView;
    private TextView noDataView;
    private View bottomView, intervalView;
    private LinearLayout bottomLayout;

    /**
     * Read from the TaskContentType extra; values below 1 close the screen in parseIntent, and the
     * value is sent with every load and submission.
     */
    private int taskContentType;
    private LayoutInflater inflater;

    private Map<String, Object> result;
    private MyApplication app;
    /**
     * Both IDs start at 0 for the first load; each successful load stores new values, which the
     * next request sends back.
     */
    private int firstWrongId = 0;
    private int lastWrongId = 0;
    // 8403: first load, 8401: load more
    private int requestType;

    /**
     * Loaded words cut into pages of at most 30; null until a load returns words.
     */
    private ArrayList<String[]> pages;
    /**
     * Moved only by turnPage, and reset to 0 by a first load.
     */
    private int pageIndex;
    private WrongWordAdapter adapter;
    /**
     * One selection set per page, kept parallel to pages by ensureSelectionSlots so a page's picks
     * survive turning to other pages.
     */
    private ArrayList<Set<Integer>> pageSelections;
    /**
     * True when the last response held at least 90 words; decides whether turning past the last
     * page asks the server for more.
     */
    private boolean hasMore = true;
    /**
     * Set by setupTagLayout; while false, turning forward only shows a toast.
     */
    private boolean hasData = false;
    private int selectedCount = 0;
    private String selectedWords = "";

    /**
     * Returns null when there are no pages, and every word when the total is at most winNum.
     * Otherwise all words are flattened and winNum distinct ones are drawn: each draw picks a
     * random position in a pool of unused indexes and removes it, so no word repeats. Example: 65
     * words and winNum 30 give 30 different words in random order.
     */
    public static String pickRandomWords(ArrayList<String[]> srcPages, int winNum) {
        String oneWordStr = "";
        if (srcPages == null || srcPages.size() < 1) {
            return null;
        }
        if (countWords(srcPages) <= winNum) {
            for (String[] aPage: srcPages) {
                oneWordStr = oneWordStr + StringUtils.joinWithComma(aPage);
            }
            return oneWordStr;
        }
        ArrayList<String> oneWords = new ArrayList<>();
        for (String[] aPage: srcPages) {
            oneWords.addAll(Arrays.asList(aPage));
        }
        List<Integer> mapIndexes = new LinkedList<>();
        for (int i = 0; i < oneWords.size(); i++) {
            mapIndexes.add(i);
        }
        Random rd = new Random();
        for (int i = 0; i < winNum; i++) {
            if (mapIndexes.size() < 1) {
                break;
            }
            int poolIndex = rd.nextInt(mapIndexes.size());
            int wordIndex = mapIndexes.get(poolIndex);
            mapIndexes.remove(poolIndex);
            oneWordStr = oneWordStr + "," + oneWords.get(wordIndex);
        }
        // Each drawn word was added after a comma, so cutting the first character leaves a plain
        // comma-separated list.
        oneWordStr = oneWordStr.substring(1);
        return oneWordStr;
    }

    /**
     * Walks pageSelections by page number and looks each selected index up in the same page of
     * srcPages, so the two lists must be parallel. Pages with a null or empty set are skipped, and
     * words follow each set's iteration order. With nothing selected the result is the empty
     * string, which the caller treats as no selection.
     */
    public static String joinSelectedWords(ArrayList<String[]> srcPages, ArrayList<Set<Integer>> pageSelections) {
        String oneWordStr = "";
        for (int i = 0; i < pageSelections.size(); i++) {
            if (pageSelections.get(i) == null || pageSelections.get(i).size() < 1) {
                continue;
            }
            for (int wordindex: pageSelections.get(i)) {
                oneWordStr = oneWordStr + "," + srcPages.get(i)[wordindex];
            }
        }
        if (oneWordStr.length() > 1) {
            oneWordStr = oneWordStr.substring(1);
        }
        return oneWordStr;
    }

    /**
     * Sends the logged-in student's id and grade with the words. The returned code picks the
     * outcome: -10001 ends the screen through returnToTask; -1, -10002, -10004 and -10005 show a
     * message; any other code shows nothing.
     */
    private void submitTask(final String oneWordStr, final int taskContentType) {
        // The submission runs on a worker thread; its result is shown back on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = StudentNetApi.submitWrongWordBook(app.getUserData().getStudentid(), app.getUserData().getGrade(), oneWordStr, taskContentType);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast;
                        switch (result) {
                            case -1:
                                toast = Toast.makeText(WrongWordActivity.this, "插入单词包错误，请确认网络通畅后重试", Toast.LENGTH_SHORT);
                                break;
                            case -10001:
                                Toast.makeText(WrongWordActivity.this, "作业提交成功", Toast.LENGTH_SHORT).show();
                                returnToTask();
                                return;
                            case -10002:
                                toast = Toast.makeText(WrongWordActivity.this, R.string.intent_error, Toast.LENGTH_SHORT);
                                break;
                            case -10004:
                                toast = Toast.makeText(WrongWordActivity.this, "存在重复作业，请检查修改后重新提交", Toast.LENGTH_SHORT);
                                break;
                            case -10005:
                                toast = Toast.makeText(WrongWordActivity.this, R.string.intent_time_out, Toast.LENGTH_SHORT);
                                break;
                            default:
                                return;
                        }
                        toast.show();
                    }
                });
            }
        }).start();
    }

    /**
     * Forward moves within the loaded pages. On the last page it starts a load-more when hasMore
     * is set, and that load's -150 message calls turnPage(true) again through onWordsLoaded, which
     * then steps into the appended pages. Example: 3 pages, pageIndex 2, hasMore true; requestType
     * becomes 8401, and if 2 pages are appended the repeat call moves to pageIndex 3. Backward
     * stops at page 0 with a toast.
     */
    private void turnPage(boolean isNext) {
        if (isNext) {
            if (!hasData) {
                Toast.makeText(this, "未找到选词题目错误数据了", Toast.LENGTH_SHORT).show();
            } else if (pageIndex < pages.size() - 1) {
                pageIndex++;
                updatePageButtons();
                showCurrentPage();
            } else {
                if (hasMore) {
                    // Must be set before loadWords, because handleResult and onWordsLoaded branch
                    // on it to append rather than replace.
                    requestType = 8401;
                    loadWords();
                } else {
                    Toast.makeText(this, "没有更多错误数据了", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (pageIndex < 1) {
                Toast.makeText(this, "这已经是第一页了", Toast.LENGTH_SHORT).show();
            } else {
                pageIndex--;
                updatePageButtons();
                showCurrentPage();
            }
        }
    }

    /**
     * Linear scan comparing each boxed entry by value; a null or empty set gives false, so a page
     * without picks shows no selected tags.
     */
    public static boolean containsIndex(Set<Integer> pageSelection, int index) {
        if (pageSelection != null) {
            if (pageSelection.size() < 1) {
                return false;
            }
            for (Integer i: pageSelection) {
                if (index == i) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sums the page lengths; a null or empty list counts as 0.
     */
    public static int countWords(ArrayList<String[]> pages) {
        int cnt = 0;
        if (pages != null) {
            if (pages.size() < 1) {
                return cnt;
            }
            for (String[] page : pages) {
                cnt += page.length;
            }
        }
        return cnt;
    }

    private void bindViews() {
        statusView = (MultipleStatusView) findViewById(R.id.multiple_status_view_wrong_word);
        tagFlowLayout = (TagFlowLayout) findViewById(R.id.flowlayout_wrong_word);
        lastPageView = (TextView) findViewById(R.id.tv_wrong_word_last_page);
        nextPageView = (TextView) findViewById(R.id.tv_wrong_word_next_page);
        chooseNumView = (TextView) findViewById(R.id.tv_choose_wrong_word_num);
        noDataView = (TextView) findViewById(R.id.tv_no_data);
        bottomView = (View) findViewById(R.id.include_word_bottom);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        addRandomTaskView = (TextView) findViewById(R.id.tv_add_rondom_diy_task);
        addChooseTaskView = (TextView) findViewById(R.id.tv_add_choose_diy_task);
        intervalView = (View) findViewById(R.id.view_interval1);
    }

    /**
     * Also fetches the application object that later loads read user data from. A missing extra
     * defaults to -1, so a missing or non-positive type closes the screen with result 601 and
     * returns false.
     */
    private boolean parseIntent() {
        boolean isOk = true;
        app = (MyApplication) getApplicationContext();
        Intent intent = getIntent();
        taskContentType = intent.getIntExtra("TaskContentType", -1);
        if (taskContentType < 1) {
            isOk = false;
            Toast.makeText(this, "非法参数", Toast.LENGTH_SHORT).show();
            gotoMain(601);
        }
        return isOk;
    }

    /**
     * The network call and handleResult run on a worker thread, and UI work goes through the
     * handler. -150 is posted only when the load did not fail and the first page holds at least
     * one word, so onWordsLoaded never runs after an empty first load or a failed one.
     */
    private void loadWords() {
        statusView.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stored in the result field so that handleResult, run next on this same thread,
                // can read it.
                result = ServerApi.loadWrongWords(app.getUserData().getStudentid(), firstWrongId, lastWrongId, taskContentType, requestType);
                handleResult();
                // A failed load has posted -152 already; showing the pages again would load once more.
                if ((Integer) result.get("intent return stutes") != -10002
                        && pages != null && pages.size() > 0 && pages.get(0).length > 0) {
                    // -150: words loaded
                    handler.sendEmptyMessage(-150);
                }
            }
        }).start();
    }

    /**
     * With no pages it shows the no-data view and clears hasData. Otherwise it attaches the
     * adapter for page 0 and two listeners. The select listener stores the layout's selection set
     * as the current page's slot. The click listener recounts picks over every page for the
     * counter text.
     */
    private void setupTagLayout() {
        if (pages == null || pages.size() < 1) {
            tagFlowLayout.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            lastPageView.setVisibility(View.GONE);
            nextPageView.setVisibility(View.GONE);
            chooseNumView.setVisibility(View.GONE);
            hasData = false;
            return;
        }
        hasData = true;
        updatePageButtons();
        tagFlowLayout.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        lastPageView.setVisibility(View.GONE);
        chooseNumView.setVisibility(View.VISIBLE);
        tagFlowLayout.setAdapter(adapter);
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Recomputed from all slots rather than counted per click, so picks made on other
                // pages are included.
                selectedCount = 0;
                for (Set<Integer> pageSelection : pageSelections) {
                    selectedCount += pageSelection.size();
                }
                chooseNumView.setText("已选" + selectedCount +"词");
                return true;
            }
        });
        tagFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectSet) {
                // Replaces the slot with the set the layout reports, so joinSelectedWords sees the
                // current page's picks.
                pageSelections.set(pageIndex, selectSet);
            }
        });
    }

    /**
     * Called after setupTagLayout on a first load; one listener serves all four buttons by view
     * id.
     */
    private void bindClickListeners() {
        TaskClickListener listener = new TaskClickListener();
        nextPageView.setOnClickListener(listener);
        lastPageView.setOnClickListener(listener);
        addChooseTaskView.setOnClickListener(listener);
        addRandomTaskView.setOnClickListener(listener);
    }

    private class TaskClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Toast toast;
            switch (v.getId()) {
                case R.id.tv_wrong_word_next_page:
                    turnPage(true);
                    break;
                case R.id.tv_wrong_word_last_page:
                    turnPage(false);
                    break;
                case R.id.tv_add_choose_diy_task:
                    // Requires at least one word on the first page; an empty join below means
                    // nothing was picked.
                    if (pages == null || pages.size() < 1 || pages.get(0) == null || pages.get(0).length < 1) {
                        toast = Toast.makeText(WrongWordActivity.this, "未发现错词，不能进行此操作", Toast.LENGTH_SHORT);
                    } else {
                        selectedWords = joinSelectedWords(pages, pageSelections);
                        if (selectedWords != null && selectedWords.length() >= 1) {
                            submitTask(selectedWords, taskContentType);
                            return;
                        } else {
                            toast = Toast.makeText(WrongWordActivity.this, "未找到选择的错词，不能进行此操作", Toast.LENGTH_SHORT);
                        }
                    }
                    toast.show();
                    break;
                case R.id.tv_add_rondom_diy_task:
                    if (pages == null || pages.size() < 1 || pages.get(0) == null || pages.get(0).length < 1) {
                        toast = Toast.makeText(WrongWordActivity.this, "未发现错词，不能进行此操作", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // Draws up to 30 words from every loaded page, not only the one shown.
                        selectedWords = pickRandomWords(pages, 30);
                        submitTask(selectedWords, taskContentType);
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Sets the given code with an empty intent and finishes; 601 serves both the back action and
     * an invalid intent.
     */
    private void gotoMain(int resultCode) {
        Intent intent = new Intent();
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Runs on the loader thread, and the status under "intent return stutes" picks the branch.
     * -10001 stores the returned ids and words, -10002 and -10006 post a status message, and other
     * codes leave the state unchanged.
     */
    private void handleResult() {
        if (result == null) {
            return;
        }
        switch ((Integer) result.get("intent return stutes")) {
            case -10001:
                switch (requestType) {
                    // First load: pages and pageIndex are replaced, and the adapter is built for
                    // page 0.
                    case 8403:
                        firstWrongId = (int) result.get("first word wrong id");
                        lastWrongId = (int) result.get("last word wrong id");
                        ArrayList<String> allWrongWords = (ArrayList<String>) result.get("search result word array");
                        if (allWrongWords != null && allWrongWords.size() >= 90){
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                        // splitIntoPages returns null for an empty list; ensureSelectionSlots is
                        // then asked for 0 slots and returns null.
                        pages = splitIntoPages(allWrongWords);
                        pageSelections = ensureSelectionSlots(pageSelections, pages == null ? 0 : pages.size(), requestType);
                        if (pages != null && pages.size() > 0) {
                            pageIndex = 0;
                            adapter = new WrongWordAdapter(pages.get(0), pageIndex);
                        }
                        break;
                    // Load-more: new pages go after the existing ones, and selection slots grow to
                    // match while earlier picks are kept.
                    case 8401:
                        firstWrongId = (int) result.get("first word wrong id");
                        lastWrongId = (int) result.get("last word wrong id");
                        ArrayList<String> moreWrongWords = (ArrayList<String>) result.get("search result word array");
                        if (moreWrongWords != null && moreWrongWords.size() >= 90){
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                        ArrayList<String[]> additionalPages = splitIntoPages(moreWrongWords);
                        if (additionalPages != null && additionalPages.size() > 0) {
                            pages.addAll(additionalPages);
                            pageSelections = ensureSelectionSlots(pageSelections, pages.size(), requestType);
                        }
                        break;
                    case 8402:
                        break;
                    default:
                        break;
                }
                break;
            case -10002:
                // -152: request failed
                handler.sendEmptyMessage(-152);
                break;
            case -10006:
                // -151: no words; after a load-more the words shown stay and nothing more follows
                if (requestType == 8401) {
                    hasMore = false;
                } else {
                    handler.sendEmptyMessage(-151);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Tag adapter for one page. position is that page's index, which isSelected uses to look up
     * the page's selection slot, so earlier picks show as selected when the page returns.
     */
    private class WrongWordAdapter extends TagAdapter<String> {
        private int position;

        public WrongWordAdapter(String[] datas, int position) {
            super(Arrays.asList(datas));
            this.position = position;

        }

        @Override
        public View getView(FlowLayout parent, int position, String t) {
            // Each tag is a new TextView from the only_one_textview layout, inflated with the
            // inflater set in onCreate.
            TextView tv = (TextView) inflater.inflate(R.layout.only_one_textview, parent, false);
            tv.setText(t);
            return tv;
        }

        @Override
        public boolean isSelected(int index, String s) {
            return containsIndex(pageSelections.get(this.position), index);
        }
    }

    /**
     * Builds a new adapter for pageIndex on each call; when the page has picks, setSelectedList
     * gets them before attaching, so the layout starts with them selected.
     */
    private void showCurrentPage() {
        adapter = new WrongWordAdapter(pages.get(pageIndex), pageIndex);
        if (pageSelections.get(pageIndex) != null && pageSelections.get(pageIndex).size() > 0) {
            adapter.setSelectedList(pageSelections.get(pageIndex));
        }
        tagFlowLayout.setAdapter(adapter);
    }

    /**
     * Back is hidden on page 0. Next stays visible unless this is the last loaded page and hasMore
     * is false; e.g. 3 pages, pageIndex 2 and hasMore false hide it.
     */
    private void updatePageButtons() {
        if (pageIndex == 0) {
            lastPageView.setVisibility(View.GONE);
        } else {
            lastPageView.setVisibility(View.VISIBLE);
        }
        if (hasMore || pageIndex != pages.size() - 1) {
            nextPageView.setVisibility(View.VISIBLE);
        } else {
            nextPageView.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes with result code 604 and the Handler Activity and Target Fragment extras for the
     * caller.
     */
    private void returnToTask() {
        Intent intent = new Intent();
        intent.putExtra("Handler Activity", 20011);
        intent.putExtra("Target Fragment", 21008);
        setResult(604, intent);
        finish();
    }

    /**
     * Handles the -150 message on the main thread. After a first load it builds the tag layout and
     * binds the buttons; after a load-more it repeats the forward turn that started it. Example: a
     * load-more answered with -10006 clears hasMore but still posts -150, so the repeated turn
     * shows the no-more toast.
     */
    private void onWordsLoaded() {
        if (requestType == 8403) {
            setupTagLayout();
            bindClickListeners();
        } else if (requestType == 8401) {
            turnPage(true);
        }
        statusView.showContent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity finishes this screen when the app restarts; it is then not set up.
        if (isFinishing()) return;
        setContentView(R.layout.activity_wrong_word);
        inflater = getLayoutInflater();
        // Created before any load so worker threads have a handler to post to.
        handler = new WrongWordHandler(this);
        bindViews();
        statusView.showLoading();
        statusView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads with whatever requestType is current, so a retry after a failed
                // load-more loads more again.
                loadWords();
            }
        });
        if (parseIntent()) {
            requestType = 8403;
            loadWords();
        } else {
            statusView.showError();
        }
    }

    /**
     * Cuts the list into pages of 30, with the last page sized to the remainder. Example: 65 words
     * give 30, 30 and 5, since at i = 60, 60 + 30 is not below 65. With exactly 60 words the
     * second page is sized 60 - 30 = 30. Returns null for a null or empty list.
     */
    public ArrayList<String[]> splitIntoPages (ArrayList<String> src) {
        if (src == null || src.size() < 1) {
            return null;
        }
        ArrayList<String[]> dest = new ArrayList<>();
        int pageIndex = -1;
        for (int i = 0; i < src.size(); i++) {
            if (i % 30 == 0) {
                if (i + 30 < src.size()) {
                    dest.add(new String[30]);
                } else {
                    dest.add(new String[src.size() - i]);
                }
                pageIndex++;
            }
            dest.get(pageIndex)[i % 30] = src.get(i);
        }
        return dest;
    }

    /**
     * Creates the list when null, then pads it with empty HashSets up to minSize. Existing slots
     * and their picks are kept, and the list never shrinks. A minSize below 1 returns null
     * instead.
     */
    public ArrayList<Set<Integer>> ensureSelectionSlots(ArrayList<Set<Integer>> current, int minSize, int requireType) {
        if (minSize < 1) {
            return null;
        }
        if (current == null) {
            current = new ArrayList<>();
        }
        int addNum = minSize - current.size();
        if (addNum <= 0) {
            return current;
        }
        for (int i = 0; i < addNum; i++) {
            current.add(new HashSet<Integer>());
        }
        return current;
    }

    /**
     * Leaves the screen with result 601.
     */
    public void returnMain(View view) {
        gotoMain(601);
    }

    /**
     * Holds the activity through a weak reference, so a pending message does not keep it alive.
     * Codes: -150 words loaded, -151 no words, -152 request failed, shown with a toast and the
     * no-network view, -153 error view.
     */
    public static class WrongWordHandler extends Handler {
        WeakReference<WrongWordActivity> activityRef;

        public WrongWordHandler(WrongWordActivity activity) {
            activityRef = new WeakReference<WrongWordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WrongWordActivity activity = activityRef.get();
            super.handleMessage(msg);
            // The screen may be gone by the time the loader's message arrives.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case -153:
                    activity.statusView.showError();
                    break;
                case -152:
                    Toast.makeText(activity, R.string.intent_error, Toast.LENGTH_SHORT).show();
                    activity.statusView.showNoNetwork();
                    break;
                case -151:
                    activity.statusView.showEmpty();
                    break;
                case -150:
                    activity.onWordsLoaded();
                    break;
                default:
                    break;
            }
        }
    }
}
