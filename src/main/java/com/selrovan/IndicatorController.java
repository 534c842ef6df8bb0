/*
 * Owns a DataProvider and an AnimationManager built from that provider's ChartConfig, and
 * registers itself as the manager's callback. Each change event is first applied to the provider
 * and then reported to the listener, so the listener reads data that is already updated.
 * getIndicatorData returns the same ChartConfig the manager was constructed with.
 */
package com.selrovan;

import data.DataProvider;
import app.settings.ChartConfig;
import animation.AnimationManager;
import controller.Animations;
import event.ChangeEvent;

public class IndicatorController implements Animations.Callback {

    interface Listener {
        void onIndicatorUpdated();
    }

    private Listener listener;
    private AnimationManager animationManager;
    private DataProvider dataProvider;

    IndicatorController(Listener listener) {
        this.listener = listener;
        this.dataProvider = new DataProvider();
        this.animationManager = new AnimationManager(dataProvider.getChartConfig(), this);
    }

    @Override
    public void onIndicatorChanged(ChangeEvent event) {
        dataProvider.updateIndicator(event);
        // The listener may be null; the provider is still updated and no notification is sent.
        if (listener != null)
            listener.onIndicatorUpdated();
    }

    public AnimationManager getAnimationManager() {
        return animationManager;
    }

    public DataProvider getDataProvider() {
        return dataProvider;
    }

    public ChartConfig getIndicatorData() {
        return dataProvider.getChartConfig();
    }
}
