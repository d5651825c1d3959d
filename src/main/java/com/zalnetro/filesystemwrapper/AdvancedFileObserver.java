package com.zalnetro.filesystemwrapper;

import android.os.FileObserver;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * AdvancedFileObserver provides a better way of observing file changes<br>
 * <br>
 * Automatically starts an observer for a path when the first listener
 * for that path is added
 * 
 */
public class AdvancedFileObserver {
	/**
	 * The mask covers creation, deletion, modification, finished writes and moves. Other
	 * FileObserver events such as ACCESS or OPEN are never delivered.
	 */
	private static final int FLAGS = FileObserver.CREATE | FileObserver.DELETE | 
			FileObserver.DELETE_SELF | FileObserver.MODIFY | FileObserver.CLOSE_WRITE | FileObserver.MOVED_FROM |
			FileObserver.MOVED_TO;
	
	/**
	 * List of file paths and the observer AdvancedFileObserverListeners
	 */
	private static HashMap<String, ArrayList<FileObserverListener> > mListeners = 
			new HashMap<String, ArrayList<FileObserverListener> >();
	
	/**
	 * List of all observers started by AdvancedFileObserver
	 */
	private static ArrayList<FileObserver> mObservers = new ArrayList<FileObserver>();
	
	/**
	 * Adds a file observer if it doesn't already exist. Automatically creates
	 * a FileObserver if required
	 * @param path Path of the file
	 * @param listener Listener for the events for the path
	 * @return true if the listener for the path previously didn't exist, false if it did
	 */
	public static synchronized boolean addFileObserver(final String path, FileObserverListener listener) {
		// List of paths doesn't contain the current path
		if (!mListeners.containsKey(path)) {
			// The list is put in before the observer starts, so an event that arrives at once
			// finds an entry for this path.
			mListeners.put(path, new ArrayList<FileObserverListener>());
			FileObserver observer = new FileObserver(path, FLAGS) {
				@Override
				public void onEvent(int event, String file) {
					// The observed path is passed on, not the file name from the event, so
					// listeners learn which path changed but not which entry in it.
					AdvancedFileObserver.onAnyEvent(event, path, file);
				}				
			};
			// Keeps a reference to the observer, because a FileObserver that is garbage collected
			// stops sending events.
			mObservers.add(observer);
			observer.startWatching();
		}
		
		// List of paths doesn't have this listener
		if (!mListeners.get(path).contains(listener)) {
			mListeners.get(path).add(listener);
			return true;
		}
		
		return false;
	}

	/**
	 * Notifies listeners of file observer events
	 * @param event Event from file observer
	 * @param path Observed path the event belongs to
	 * @param file File name reported by the file observer
	 */
	private static synchronized void onAnyEvent(int event, String path, String file) {
		int i;
		// This runs on the FileObserver's event thread, not the UI thread.
		ArrayList<FileObserverListener> listeners = mListeners.get(path);
		if (listeners != null) {
			for (i=0; i < listeners.size(); i++) {
				FileObserverListener listener = listeners.get(i);
				
				// Null listeners in the list are skipped.
				if (listener != null)
					listener.onEvent(event, path);	
			}
		}
	}
}
