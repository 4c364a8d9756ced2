package net.prilalio.posonline4s.widget;

/**
 * Contract for a pull-to-refresh header or footer that follows state changes and the pull
 * distance.
 */
public interface ILoadingLayout
{

    /**
     * NO_MORE_DATA is for pull-up loading when nothing further came back. LOADING is deprecated
     * and means the same as REFRESHING.
     */
    public static enum State
    {
        /**
         * Initial state
         */
        NONE,
        /**
         * When the UI is in a state which means that user is not interacting
         * with the Pull-to-Refresh. This state is same as NONE, but it does not
         * change the UI. You can consider this state as a flag that prevent the
         * UI from changes
         */
        RESET,
        /**
         * When the UI is in a state which means that the user started to pull
         * the refresh handle.
         */
        PULL_TO_REFRESH,
        /**
         * When the UI is in a state which means that the user pulled enough to
         * trigger the refresh.
         */
        RELEASE_TO_REFRESH,
        /**
         * When the UI is in a state which means that the refresh is in progress.
         */
        REFRESHING,
        /**
         * 刷新过程中 Deprecated. use {REFRESHING}.
         */
        @Deprecated
        LOADING,
        /**
         * 上拉刷新中，当刷出后已无更多数据的情况
         */
        NO_MORE_DATA;
    }

    /**
     * Set the state of refresh layout.
     * 
     * @param state
     *            - New State
     */
    public void setState(State state);

    public State getState();

    /**
     * Set pulling scale of refresh layout.
     * 
     * @param scale
     *            pulling scale (0.0 < scale)
     */
    public void onPull(float scale);

    /**
     * Get content size of refresh layout.
     * Sometimes we need it, such as make a Scroller scroll to
     * the specified position.
     * 
     * @return The size of content view
     */
    public int getContentSize();
}
