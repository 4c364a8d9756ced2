// Stand-in for AndroidEventBus's ThreadMode: where a subscriber method runs.
package org.simple.eventbus;

public enum ThreadMode {
	/** On the main thread, posted to its looper. */
	MAIN,
	/** On the thread that posts. */
	POST,
	/** On a background thread. */
	ASYNC
}
