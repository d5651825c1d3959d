/*
 * Callback through which AdvancedFileObserver reports an event code with the watched path.
 */
package com.zalnetro.filesystemwrapper;

public interface FileObserverListener {
	public void onEvent(int event, String path);
}
