/*
 * Shows the time of one bound Parking in a TextView: a countdown to its end, a clock counting up
 * from its start, or zero once it has stopped. bindParking cancels every timer, picks a CountMode
 * from the parking's state and starts the matching Android CountDownTimer. Each tick redraws the
 * text through updateCountView and setCounterMillis, and expiry is reported to the
 * CountDownCallback. A stopped parking runs a repeating one-minute timer that polls canExtend.
 * Timers stop when the view is hidden or detached and restart from initCounter when it becomes
 * visible, so a parking must be bound before that.
 */
package no.evralia.cardboard.main.parking.active;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import no.evralia.cardboard.R;
import no.evralia.cardboard.main.parking.Parking;
import no.evralia.cardboard.main.parking.StopParkingCommand;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class ParkingCountView extends LinearLayout {
    private static final String COUNTER_FORMAT = "HH':'mm':'ss";
    private static final long MINUTE_COUNTDOWN_MS = TimeUnit.MINUTES.toMillis(1);
    private static final long COUNTDOWN_INTERVAL = TimeUnit.SECONDS.toMillis(1);
    private static final long ANIMATION_FADE_DURATION = 1700;

    /**
     * A value of 10 hours or more shows the "parking started" text instead of digits, unless edit
     * mode is on for this parking.
     */
    private static final int HOURS_TO_SHOW_REMAINING = 10;
    private static final float COUNTDOWN_TEXT_SIZE = 50;
    private static final float COUNTDOWN_HIDDEN_TEXT_SIZE = 25;

    private Parking parking;

    /**
     * While set, this replaces parking.endDate in getRemainingMillis. The count mode is still
     * chosen from parking.endDate alone.
     */
    private Date editModeEndDate;

    private CountMode countMode;
    private TextView countView;

    private CountDownCallback callback;
    private CountDownTimer activeCountDownTimer;
    private CountDownTimer infiniteCountTimer;
    private CountDownTimer extendCountDownTimer;
    /**
     * Each stop command is created on the first tick of its timer and cancels that timer.
     * executeStopParkingCommands runs them when the view is hidden, so a timer that has not ticked
     * yet is reached only through the direct cancels in cancelAllCounters.
     */
    private StopParkingCommand stopActiveParkingCommand;
    private StopParkingCommand stopInfiteParkingCommand;
    private StopParkingCommand stopExtendCountdownCommand;
    /**
     * True while no fade animation runs. startFadingAnimation and stopFadingAnimation flip it, so
     * the animation is started once and cleared once however often the text is redrawn.
     */
    public boolean shouldAnimationBeSet = true;
    Animation fadingAnimation;

    public ParkingCountView(Context context) {
        super(context);
        init(context);
    }

    public ParkingCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ParkingCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setEditModeEndDate(Date endDate) {
        editModeEndDate = endDate;
    }

    private enum CountMode {
        COUNTDOWN, INFINITE, STOPPED
    }

    private void init(Context context) {
        inflateLayout(context);
        bindViews();
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.parking_count_view, this, true);
    }

    private void bindViews() {
        countView = (TextView) findViewById(R.id.parking_count_view_count);
        // Runs before any parking is bound. This works because 0 is below the 10-hour limit, so
        // shouldShowCounter short-circuits and never reads the edit mode from the still-null
        // parking. The view starts as "00:00:00" in red.
        setCounterMillis(0);
    }

    public void bindParking(Parking parking) {
        this.parking = parking;
        // Old timers are cancelled first, so a view reused for another parking never keeps ticking
        // for the previous one.
        cancelAllCounters();
        setCountMode();
        initCounter();
    }

    private void cancelAllCounters(){
        cancelActiveCountDown();
        cancelInfiniteCount();
        cancelExtendCountDown();
        executeStopParkingCommands();
    }

    /**
     * Being inactive wins over the dates: an ended parking is STOPPED even if it still has an
     * endDate. An active parking with an endDate counts down, one with only a startDate counts up,
     * and one with neither throws.
     */
    private void setCountMode() {
        if (!parking.isActive()) {
            setCountMode(CountMode.STOPPED);
        } else if (parking.endDate != null) {
            setCountMode(CountMode.COUNTDOWN);
        } else if (parking.startDate != null) {
            setCountMode(CountMode.INFINITE);
        } else {
            throw new IllegalStateException("Parking has no valid date!");
        }
    }

    private void setCountMode(CountMode mode) {
        countMode = mode;
    }

    /**
     * Also called when the view becomes visible. It switches on countMode and reads parking, so
     * bindParking must have run first. Each check*Time call may report expiry through the callback
     * instead of starting a timer.
     */
    public void initCounter() {
        if (countView != null) {
            setCounterMillis(0);
        }

        switch (countMode) {
            case COUNTDOWN:
                if (checkActiveTime()) {
                    initCountdown();
                }
                break;
            case INFINITE:
                if (checkActiveTime()) {
                    initInfiniteCount();
                }
                break;
            case STOPPED:
                if (checkExtendTime()) {
                    initExtensionCountdown();
                }
        }
    }

    private void initCountdown() {
        cancelActiveCountDown();

        if (parking.isActive()) {
            // The timer's length is fixed from the remaining time at start. Each tick then
            // recomputes the remaining time from the clock rather than using millisUntilFinished,
            // so delayed ticks still show the correct value.
            activeCountDownTimer = new CountDownTimer(getRemainingMillis(), COUNTDOWN_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                    checkActiveTime();
                    updateCountView();

                    if (stopActiveParkingCommand == null) {
                        stopActiveParkingCommand = new StopParkingCommand() {
                            @Override
                            public void execute() {
                                cancelActiveCountDown();
                            }
                        };
                    }
                }

                @Override
                public void onFinish() {
                    checkActiveTime();
                    setCounterMillis(0);
                    initExtensionCountdown();
                }
            }.start();
        } else if (callback != null) {
            checkExtendTime();
        }
    }

    private void cancelActiveCountDown() {
        if (activeCountDownTimer != null) {
            activeCountDownTimer.cancel();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // VISIBLE restarts the timers for the current mode. GONE and INVISIBLE only run the stop
        // commands and leave countMode and parking as they were.
        switch (visibility) {
            case VISIBLE:
                initCounter();
                break;
            case GONE:
            case INVISIBLE:
                executeStopParkingCommands();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A closed screen changes no visibility, so its timers stop here. Attaching again reports
        // the visibility, which restarts them.
        cancelAllCounters();
    }

    private void executeStopParkingCommands() {
        if (stopActiveParkingCommand != null) {
            stopActiveParkingCommand.execute();
        }
        if (stopExtendCountdownCommand != null) {
            stopExtendCountdownCommand.execute();
        }
        if (stopInfiteParkingCommand != null) {
            stopInfiteParkingCommand.execute();
        }
    }

    /**
     * Cancels the active and infinite timers and returns false only when the parking has ended and
     * a callback is set. Without a callback it returns true even for an ended parking, and the
     * timers keep running.
     */
    private boolean checkActiveTime() {
        boolean result = true;
        if (!parking.isActive() && callback != null) {
            cancelActiveCountDown();
            cancelInfiniteCount();

            callback.onActiveTimeExpired();

            result = false;
        }

        return result;
    }

    /**
     * Example: 3,725,000 ms gives "01:02:05" in the large size and blue; 0 gives "00:00:00" in
     * red. Eleven hours gives the parking-started text in the small size with the fade running,
     * unless edit mode is on. A negative value is formatted from its absolute value with a leading
     * minus.
     */
    private void setCounterMillis(long msRemaining) { String countText;
        long hoursInMillis = hoursToMillis(HOURS_TO_SHOW_REMAINING);
        if (shouldShowCounter(msRemaining, hoursInMillis)) {
            stopFadingAnimation();
            countText = DurationFormatUtils.formatDuration(Math.abs(msRemaining), COUNTER_FORMAT);

            if (msRemaining < 0) {
                countText = "-" + countText;
            }
            countView.setTextSize(COUNTDOWN_TEXT_SIZE);
        } else {
            countText = getContext().getString(R.string.active_parking_parking_started);
            countView.setTextSize(COUNTDOWN_HIDDEN_TEXT_SIZE);
            startFadingAnimation();
        }
        countView.setText(countText);
        countView.setTextColor(getTextColorForRemainingTime(msRemaining));
    }

    /**
     * Below 10 hours, digits are always shown; above it, only in edit mode. A value of exactly
     * 36,000,000 ms matches neither branch, so the text is shown.
     */
    private boolean shouldShowCounter(long msRemaining, long hoursInMillis) {
        return msRemaining < hoursInMillis || (msRemaining > hoursInMillis && getEditModeFromPrefs());
    }

    /**
     * A new EditModeStore is created on each call, which means on each redraw above the 10-hour
     * limit. The lookup is keyed by the bound parking's id.
     */
    private boolean getEditModeFromPrefs(){
        EditModeStore editModeStore = new EditModeStore(getContext());
        return editModeStore.isEditModeEnabled(parking.parkingId);
    }

    private long hoursToMillis(int hours) {
        // Ten hours gives 36,000,000, which still fits in an int before it is widened to long.
        return hours * 60 * 60 * 1000;
    }

    private void startFadingAnimation() {
        if (shouldAnimationBeSet) {
            // Fades between 10% and full opacity over 1.7 s each way, reversing until
            // stopFadingAnimation clears it.
            fadingAnimation = new AlphaAnimation(0.1f, 1.0f);
            fadingAnimation.setDuration(ANIMATION_FADE_DURATION);
            fadingAnimation.setRepeatMode(Animation.REVERSE);
            fadingAnimation.setRepeatCount(Animation.INFINITE);
            countView.startAnimation(fadingAnimation);
            shouldAnimationBeSet = false;
        }
    }

    public void stopFadingAnimation() {
        if (fadingAnimation != null && !shouldAnimationBeSet) {
            fadingAnimation.cancel();
            countView.clearAnimation();
            shouldAnimationBeSet = true;
        }
    }

    private int getTextColorForRemainingTime(long msRemaining) {
        // Zero counts as red, so a finished countdown (clamped to 0) and the initial "00:00:00"
        // both show in red.
        return msRemaining > 0 ? ContextCompat.getColor(getContext(), R.color.blue) : ContextCompat.getColor(getContext(), R.color.red);
    }

    /**
     * Follows the same pattern as checkActiveTime: it calls the callback and returns false only
     * when extending is no longer possible and a callback is set.
     */
    private boolean checkExtendTime() {
        boolean result = true;

        if (!parking.canExtend() && callback != null) {
            callback.onExtendTimeExpired();

            result = false;
        }

        return result;
    }

    private void initExtensionCountdown() {
        cancelExtendCountDown();

        if (parking.canExtend()) {
            // Runs in one-minute rounds, restarted from onFinish while canExtend holds, and polls
            // that check every second. It draws nothing and only drives the callback.
            extendCountDownTimer = new CountDownTimer(MINUTE_COUNTDOWN_MS, COUNTDOWN_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!checkExtendTime()) {
                        cancelExtendCountDown();
                    }

                    if (stopExtendCountdownCommand == null) {
                        stopExtendCountdownCommand = new StopParkingCommand() {
                            @Override
                            public void execute() {
                                cancelExtendCountDown();
                            }
                        };
                    }
                }

                @Override
                public void onFinish() {
                    if (checkExtendTime()) {
                        initExtensionCountdown();
                    }
                }
            }.start();
        } else if (callback != null) {
            callback.onExtendTimeExpired();
        }
    }

    private void cancelExtendCountDown() {
        if (extendCountDownTimer != null) {
            extendCountDownTimer.cancel();
        }
    }

    private void initInfiniteCount() {
        cancelInfiniteCount();

        // A parking that has gained an endDate does not count up; onActiveTimeExpired is reported
        // instead.
        if (parking.startDate != null && parking.endDate == null) {
            // Restarting one-minute rounds from onFinish gives an unbounded count-up that ticks
            // each second. The shown value comes from getElapsedMillis, not from the timer.
            infiniteCountTimer = new CountDownTimer(MINUTE_COUNTDOWN_MS, COUNTDOWN_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Once an endDate appears, the timer is cancelled, but this tick still
                    // redraws, now showing the fixed span from start to end.
                    if (parking.endDate != null) {
                        cancelInfiniteCount();
                    }

                    updateCountView();

                    if (stopInfiteParkingCommand == null) {
                        stopInfiteParkingCommand = new StopParkingCommand() {
                            @Override
                            public void execute() {
                                cancelInfiniteCount();
                            }
                        };
                    }
                }

                @Override
                public void onFinish() {
                    initInfiniteCount();
                }
            }.start();
        } else if (callback != null) {
            callback.onActiveTimeExpired();
        }
    }

    private void cancelInfiniteCount() {
        if (infiniteCountTimer != null) {
            infiniteCountTimer.cancel();
        }
    }

    /**
     * Redraws from the current clock for the current mode. STOPPED always shows zero.
     */
    public void updateCountView() {
        switch (countMode) {
            case COUNTDOWN:
                long msRemaining = getRemainingMillis();
                setCounterMillis(msRemaining);
                break;
            case INFINITE:
                long msElapsed = getElapsedMillis();
                setCounterMillis(msElapsed);
                break;
            case STOPPED:
                setCounterMillis(0);
                break;
        }
    }

    /**
     * The edit-mode end date takes priority. The result is clamped at zero, so a past end shows
     * "00:00:00" and never a negative count. Example: an end 90 s ahead gives 90,000, shown as
     * "00:01:30".
     */
    private long getRemainingMillis() {
        long msRemaining;
        if (editModeEndDate != null) {
            msRemaining = editModeEndDate.getTime() - System.currentTimeMillis();
        } else {
            msRemaining = parking.endDate.getTime() - System.currentTimeMillis();
        }
        if (msRemaining < 0) {
            msRemaining = 0;
        }

        return msRemaining;
    }

    /**
     * Uses endDate as the upper bound when it is present, so a stopped count-up stays fixed.
     * Either way, parking.startDate must be non-null.
     */
    private long getElapsedMillis() {
        return parking.endDate != null
                ? parking.endDate.getTime() - parking.startDate.getTime()
                : System.currentTimeMillis() - parking.startDate.getTime();
    }

    public void setCountDownCallback(CountDownCallback callback) {
        this.callback = callback;
    }

    /**
     * onActiveTimeExpired fires when the bound parking is no longer active or has no open count to
     * run. onExtendTimeExpired fires when canExtend is false. Either can fire again each time
     * initCounter runs.
     */
    public interface CountDownCallback {
        void onActiveTimeExpired();
        void onExtendTimeExpired();
    }
}
