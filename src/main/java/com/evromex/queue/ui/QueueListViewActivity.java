package com.evromex.queue.ui;

/**
 * The cast queue list opened from ScreenParent's queue menu, and from ExpandedControlsActivity
 * when general.TASK is not 0; it is the same screen as QueueListViewActivityMaster.
 */
public class QueueListViewActivity extends QueueListViewActivityMaster {
}
