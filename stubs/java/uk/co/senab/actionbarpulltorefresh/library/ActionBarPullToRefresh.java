// Stand-in for ActionBar-PullToRefresh's ActionBarPullToRefresh: the setup chain for a PullToRefreshLayout.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Offers only allChildrenArePullable and listener, fewer choices than the library's wizard, and
 * setup hands both straight to the layout.
 */
public class ActionBarPullToRefresh {
	public static SetupWizard from(Activity activity) {
		return new SetupWizard(activity);
	}

	public static final class SetupWizard {
		private final Activity mActivity;
		private boolean mAllChildrenArePullable;
		private OnRefreshListener mListener;

		private SetupWizard(Activity activity) {
			mActivity = activity;
		}

		public SetupWizard allChildrenArePullable() {
			mAllChildrenArePullable = true;
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			mListener = listener;
			return this;
		}

		public void setup(PullToRefreshLayout layout) {
			layout.setup(mActivity, mAllChildrenArePullable, mListener);
		}
	}
}
