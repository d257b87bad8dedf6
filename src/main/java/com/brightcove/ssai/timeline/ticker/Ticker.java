package com.brightcove.ssai.timeline.ticker;

/**
 * A ticker provides information and status as the playhead of the main video progresses
 * during playback. The ticker is responsible for notifying registered
 * {@link TickerObserver} instances of the playhead movement.
 */
public interface Ticker {

    /**
     * Enum used to determine the source to use when starting the ticker.
     */
    enum Position {
        /**
         * TICKER resumes from the last position this ticker reported. PLAYER restarts from the
         * player's current position, which may be behind after a seek.
         */
        TICKER, PLAYER
    }

    /**
     * Register a {@link TickerObserver} instance to be notified when the playhead of the
     * player is updated.
     *
     * @param observer
     * The observer to register.
     */
    void registerObserver(TickerObserver observer);

    /**
     * Resets the ticker so that it can be used again. It also stops the ticker and clears the
     * list of observers. If you wish to use a ticker again after calling reset, you must
     * re-register the observers.
     */
    void reset();

    /**
     * Starts the ticker based on the origin specified as {@code playheadPosition}.
     *
     * @param playheadPosition
     * Either uses the position of the player or the position as reported by the ticker.
     */
    void start(Position playheadPosition);

    /**
     * Stops receiving updates on the position of the playhead. When the ticker is stopped a
     * final update is fired (for polling tickers) and then the ticker stops. To start receiving
     * ticks again you must call {@link #start(long)} providing a new starting position.
     */
    void stop();

    /**
     * Retrieves the current playhead position and notifies all registered observers of the
     * latest value.
     */
    void tick();

    /**
     * Unregisters a given {@link TickerObserver} instance so that it no longer receives
     * updates when the ticker emits the current position value.
     *
     * @param observer
     * The observer to unregister.
     */
    void unregisterObserver(TickerObserver observer);

    /**
     * Starts the ticker with the specified {@code position} as the starting point from which
     * the value from the tick is to be derived.
     *
     * @param position
     * The position at which you want the ticker to start.
     */
    default void start(long position) {
        // No default implementation.
    }
}
