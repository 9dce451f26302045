/*
 * Stand-in for the viewability analytics library that the SDK starts: it measures nothing.
 */
package analytics.plugin.api.base;

public class AnalyticsPlugin {
}
