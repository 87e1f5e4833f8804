package com.open.androidtvwidget.bridge;

/**
 * Stand-in for AndroidTVWidget's EffectNoDrawBridge (the library is not served). A MainUpView
 * takes it through setEffectBridge; it holds how long the frame takes to fly to a newly focused
 * view and how long that view takes to scale. "No draw": the frame does not repaint the focused
 * view over itself, the screens bring that view to the front instead.
 */
public class EffectNoDrawBridge {

    private int tranDurAnimTime = 300;

    public void setTranDurAnimTime(int time) {
        this.tranDurAnimTime = time;
    }

    public int getTranDurAnimTime() {
        return tranDurAnimTime;
    }
}
