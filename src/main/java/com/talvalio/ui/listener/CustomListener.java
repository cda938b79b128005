/*
 * Callback type with a single argument-less click method.
 */
package com.talvalio.ui.listener;

public interface CustomListener {
	void onClick();
}
