// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package analytics;

import source.MediaPeriodId;

public class AnalyticsCollector {
    public PeriodQueue periodQueue;

    public EventTime createEventTime(MediaPeriodId periodId) {
        return null;
    }

    public void notifyListeners(EventTime eventTime, int eventFlag, Object event) {
    }
}
