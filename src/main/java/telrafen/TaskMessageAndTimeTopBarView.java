/*
 * Shows a task name, question progress and a timer that either counts down from a duration or
 * counts up from a starting time, one second per step. showCountDown or setTimer picks the mode
 * and the initial value, start runs the chosen timer, stop or stopTimer pauses it, and destroy
 * ends it. Count-down uses a CountDownTimer and calls the TimeUpListener when time runs out;
 * count-up reposts a Runnable on a Handler every second. currentMillisecond holds the shown value
 * in both modes, so a later start resumes from it.
 */
package telrafen;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrinor.R;

import tool.StringUtils;

public class TaskMessageAndTimeTopBarView extends LinearLayout {

    private ImageView iconView;
    private TextView timeView;
    private TextView taskNameView;
    private TextView locationView;
    private boolean isCountDown;
    private boolean isTimerRunning;
    private boolean isCountUp;
    private long currentMillisecond;
    private CountDownTimer countDownTimer;
    private TimeUpListener timeUpListener;
    private boolean isDestroyed;
    private Context context;

    public TaskMessageAndTimeTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.content_time_show_bar, this, true);

        iconView = (ImageView) findViewById(R.id.ib_icon);
        timeView = (TextView) findViewById(R.id.tv_time_show);
        taskNameView = (TextView) findViewById(R.id.tv_task_content_name);
        locationView = (TextView) findViewById(R.id.tv_question_location);
    }

    private void startCountUp() {
        // Removing the pending tick first keeps a previously posted runnable from running again
        // once isTickStopped is reset, which would advance the clock twice per second.
        handler.removeCallbacks(timerRunnable);
        timeView.setText(StringUtils.formatDuration(currentMillisecond));
        isCountUp = true;

        isTickStopped = false;
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // A stopped tick neither updates nor reposts, so the chain ends on its next run.
                // Starting from 5000 ms, the ticks show 6000, 7000 and so on.
                if (!isTickStopped) {
                    currentMillisecond += 1000;
                    timeView.setText(StringUtils.formatDuration(currentMillisecond));
                    handler.postDelayed(this, 1000);
                }
            }
        };
    }

    private void startCountDown() {
        stopTimer();
        timeView.setText(StringUtils.formatDuration(currentMillisecond));
        // Counts from the stored value, so after a stop with 42000 ms left, the next start resumes
        // at 42000 instead of the original duration.
        countDownTimer = new CountDownTimer(currentMillisecond, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeView.setText(StringUtils.formatDuration(millisUntilFinished));
                currentMillisecond = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // Calls the listener given to showCountDown once the remaining time reaches the
                // end.
                timeUpListener.onTimeUp();
            }
        };
        isTimerRunning = true;
    }

    private void setCountDown(boolean countDown) {
        isCountDown = countDown;
    }

    public void stop() {
        stopTimer();
    }

    public void setQuestionProgress(int totalCount, int currentLocation) {
        locationView.setText("共" + totalCount + "题，当前为第" + currentLocation + "题");
    }

    public void showCountDown(long duration, TimeUpListener timeUpListener) {
        timeView.setVisibility(VISIBLE);
        setCountDown(true);
        this.timeUpListener = timeUpListener;
        currentMillisecond = duration;
    }

    final Handler handler = new Handler();
    Runnable timerRunnable;
    private boolean isTickStopped = false;

    public void start() {
        if (isDestroyed) {
            return;
        }
        // Builds a new timer on every call. Count-down needs showCountDown first, and count-up
        // runs from setTimer's value or the last shown value.
        if (isCountDown) {
            startCountDown();
            countDownTimer.start();
        } else {
            startCountUp();
            handler.postDelayed(timerRunnable, 1000);
        }
    }

    public void stopTimer() {
        isTimerRunning = false;
        // Acts only on the timer of the mode that isCountDown selects at the moment of the call.
        if (isCountDown) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } else {
            isTickStopped = true;
        }
    }

    public void destroy() {
        // The flag makes any later start call return at once.
        isDestroyed = true;
        stopTimer();
        timeView.setVisibility(GONE);
    }

    /**
     * Holds the elapsed time in count-up mode and the remaining time in count-down mode.
     */
    public long getCurrentMillisecond() {
        return currentMillisecond;
    }


    public void setTaskName(String taskName) {
        taskNameView.setText(taskName);
    }

    public void setTimer(long timeMillis) {
        timeView.setVisibility(VISIBLE);
        setCountDown(false);
        currentMillisecond = timeMillis;
        startCountUp();
    }

    public interface TimeUpListener {
        void onTimeUp();
    }

}
