package com.meizu.lifekit.a8.update.view;

/** Interface for a custom progress formatter. */
public interface ProgressFormatter {
	/**
	 * Returns the text shown for a progress value out of max.
	 */
	public String getFormattedText(int progress, int max);
}
