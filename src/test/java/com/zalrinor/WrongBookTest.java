package com.zalrinor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** Wrong-answer books: the wrong-book tab, wrong questions and wrong words, and the review tasks they make. */
public class WrongBookTest extends AppTestBase {

    /** Opens the tasks tab and its third sub-tab, the wrong book, and returns its list. */
    private RecyclerView wrongBookTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.tabmain_indicator)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        ((ViewGroup) main.findViewById(R.id.fragment_tabmain_indicator)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_wrong_question);
        waitUntil("wrong types", () -> list.getChildCount() > 0);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void wrongBookTabListsTypesAndOpensTheirBooks() throws Exception {
        MainActivity main = logIn("xiaoming", "123456");
        RecyclerView list = wrongBookTab(main);
        assertEquals(2, list.getChildCount());
        View words = list.getChildAt(0);
        assertEquals("英汉选择", text(words, R.id.tv_wrong_question_type));
        assertEquals("2词", text(words, R.id.tv_wrong_question_num));
        assertEquals("2词可复习", text(words, R.id.tv_can_review_wrong_question_num));
        assertEquals(View.GONE, words.findViewById(R.id.tv_last_wrong_question_num).getVisibility());
        View questions = list.getChildAt(1);
        assertEquals("2题", text(questions, R.id.tv_wrong_question_num));
        words.findViewById(R.id.rl_item).performClick();
        assertEquals(1, waitForStarted(WrongWordActivity.class).getIntExtra("TaskContentType", 0));
        questions.findViewById(R.id.rl_item).performClick();
        assertEquals(11, waitForStarted(WrongQuestionActivity.class).getIntExtra("TaskContentType", 0));
    }
}
