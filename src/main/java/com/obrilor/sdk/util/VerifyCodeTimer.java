/*
 * Shows a 60-second countdown on a Button after a verification code is requested. start schedules
 * a Timer task that decrements time about once a second on the timer thread and posts message 1 to
 * handler. The handler runs on the Looper of the thread that created this object; it writes the
 * seconds plus timerText onto the button and disables focus. When time reaches 0 it calls cancel,
 * which stops the timer and restores finalText and focus. cancel must follow start, since timer is
 * assigned only there.
 */
package com.obrilor.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.obrilor.sdk.account1.R;

import java.util.Timer;
import java.util.TimerTask;

public class VerifyCodeTimer {

    private int time = 60;
    private Button button;
    private String timerText;
    private String finalText;
    private Timer timer;


    public VerifyCodeTimer(Context context, Button button) {
        Resources resources = context.getResources();
        this.button = button;
        timerText = resources.getString(R.string.label_get_verifycode_again_timer);
        finalText = resources.getString(R.string.label_get_verifycode_again_final);
    }

    public void start() {
        time = 60;
        timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                time--;
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessage(message);
            }
        };

        // The first tick comes after 100 ms and shows 59; the 60th tick brings time to 0, which
        // makes the handler call cancel.
        timer.schedule(task, 100, 1000);//100ms后执行task,之后每1s执行一次

    }

    public void cancel() {
        timer.cancel();
        button.setText(finalText);
        button.setFocusable(true);
    }




    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // 更新按钮上的倒计时，计时结束后恢复按钮
            switch (msg.what) {
                case 1:
                    if (time > 0) {
                        button.setFocusable(false);
                        button.setText(time + timerText);
                    } else {
                        cancel();
                    }
                    break;
            }
        }

    };
}
