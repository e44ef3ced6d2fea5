/*
 * Drives the app's start path under Robolectric: the splash screen, the login screen filled with
 * an account and password (overridable by the start.account and start.password system properties),
 * and the main screen. It checks that the main screen shows the logged-in student's name. It then
 * clears the log-in count and user data and checks that each listed screen, created from scratch,
 * finishes at once without a layout. Native graphics mode lets the screens be rendered when each
 * is drawn to a file.
 */
package com.zalrinor;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: splash, login screen, log-in as a seeded student, main screen; each screen drawn to target/screens/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {
    @Test
    public void splashOpensLoginAndAccountLogInReachesMain() throws Exception {
        reached(Robolectric.buildActivity(StartUpActivity.class).setup().visible().get(), "1-splash");
        login screen = follow(login.class);
        // The login-way toggle is clicked before the fields are filled, so the account and
        // password fields are the ones used.
        screen.findViewById(R.id.tv_change_login_way).performClick();
        ((EditText) screen.findViewById(R.id.et_login_account)).setText(System.getProperty("start.account", "xiaoming"));
        ((EditText) screen.findViewById(R.id.et_student_password)).setText(System.getProperty("start.password", "123456"));
        reached(screen, "2-login");
        screen.findViewById(R.id.tv_login).performClick();
        MainActivity main = follow(MainActivity.class);
        reached(main, "3-main");
        // The name shown on the main screen must equal the one in the user data that the log-in
        // stored on the application.
        assertEquals(app.getUserData().getStudentname(), ((TextView) main.findViewById(R.id.tv_student_name)).getText().toString());

        // restored after the process was killed (no log-in count, no user data): each screen starts the app over
        // and shows no layout of its own
        tool.SharedCounter.getInstance().setValue(0);
        app.setUserData(null);
        for (Class<? extends Activity> restored : Arrays.asList(ReciteWordActivity.class, SelectQuestionActivity.class,
                InnerSpaceQuestionActivity.class, QuestionAnswerCardActivity.class, TaskResultActivity.class,
                AddDiyTaskActivity.class, EditIncludeWordActivity.class, WrongQuestionActivity.class,
                PhysicalStrengthActivity.class, PraiseActivity.class, ChallengeSectionActivity.class, ChallengePassActivity.class,
                WrongWordActivity.class, PassTaskContentResultActivity.class)) {
            // Only onCreate runs, which is enough to see whether the screen gives up before any
            // later lifecycle step.
            ActivityController<? extends Activity> restoredScreen = Robolectric.buildActivity(restored).create();
            assertTrue(restoredScreen.get().isFinishing());
            // A content root with no children means setContentView was never reached.
            assertEquals(restored.getSimpleName() + " set up", 0,
                    ((ViewGroup) restoredScreen.get().findViewById(android.R.id.content)).getChildCount());
            // Each controller is destroyed before the next screen is built.
            restoredScreen.destroy();
        }
        // The counter is a shared instance, so it is put back to one after the loop.
        tool.SharedCounter.getInstance().setValue(1);
    }

    /**
     * Logs which activity was reached and under which file name, then hands it to shot to draw it.
     */
    private static void reached(Activity screen, String name) throws Exception {
        System.out.println("screen reached: " + screen.getClass().getSimpleName() + " -> target/screens/" + name + ".png");
        shot(screen, name);
    }
}
