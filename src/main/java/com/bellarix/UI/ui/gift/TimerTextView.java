/*
 * Shows a minutes-and-seconds countdown that goes down one second at a time by reposting itself on
 * the view's message queue. When it reaches 0:0 it posts a TimerOver TimerEvent on the default
 * EventBus.
 */
package com.bellarix.UI.ui.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bellarix.UI.event.TimerEvent;

import de.greenrobot.event.EventBus;

public class TimerTextView extends TextView implements Runnable {
    private long minutes;
    private long seconds;
    private boolean running = false;

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * start ticks at once, so from 29:59 the first text is 29分钟:58秒, and 0:0 is reached 1798
     * seconds after start.
     */
    public void start() {
        running = true;
        run();
    }

    public void stop() {
        running = false;
    }

    public void setTimes(long[] times) {
        this.minutes = times[0];
        this.seconds = times[1];
    }

    @Override
    public void run() {
        if (running) {
            tick();
            setText(minutes + "分钟:" + seconds + "秒");
            // Reposts every second while running; once stop has run, the next call removes pending
            // callbacks and the chain ends.
            postDelayed(this, 1000);
        } else {
            removeCallbacks(this);
        }
    }

    // 倒计时减一秒，到 0:0 时发送 TimerOver 事件
    private void tick() {
        seconds--;
        if (seconds < 0) {
            minutes--;
            seconds = 59;

            if (minutes < 0) {
                minutes = 59;
            }
        }

        // stop runs before the event is posted, so the run already queued ends the loop without
        // another tick.
        if (seconds == 0 && minutes == 0) {
            stop();
            EventBus.getDefault().post(new TimerEvent("TimerOver"));
        }
    }
}
