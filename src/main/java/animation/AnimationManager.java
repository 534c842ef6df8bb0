package animation;

import app.chart.LabelPosition;
import app.settings.ChartConfig;
import controller.Animations;

/** Runs the page indicator's selection change; with no animation type it reports the change at once. */
public class AnimationManager {
    private final Animations.Callback callback;

    public AnimationManager(ChartConfig config, Animations.Callback callback) {
        this.callback = callback;
        config.setLabelPosition(LabelPosition.NONE);
    }

    public void basic() {
        callback.onIndicatorChanged(null);
    }
}
