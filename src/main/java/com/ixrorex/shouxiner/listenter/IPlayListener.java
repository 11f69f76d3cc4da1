package com.ixrorex.shouxiner.listenter;

/**
 * Told when a voice answer starts and stops playing, so a list can draw the playing row.
 */
public interface IPlayListener {
	void onPlay();

	void onFinish();
}
