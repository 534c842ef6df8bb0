package data;

import app.settings.ChartConfig;
import event.ChangeEvent;

/** Holds the page indicator's data. */
public class DataProvider {
    private final ChartConfig chartConfig = new ChartConfig();

    public ChartConfig getChartConfig() {
        return chartConfig;
    }

    public void updateIndicator(ChangeEvent event) {
        // the dots change at once: no animation step to keep
    }
}
