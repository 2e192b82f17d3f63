// Stand-in for the push SDK's metric actions (no registry serves the SDK).
package com.xtify.sdk.metrics;

public enum MetricAction {
	NOTIF_DISP, NOTIF_RICH_ACTION, NOTIF_RICH_SHARED, RN_DELETED, RN_INBOX_CLICKED
}
