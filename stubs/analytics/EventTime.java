// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package analytics;

public class EventTime {
}
