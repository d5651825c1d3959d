package com.zalnetro.filesystemwrapper;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * <b>FileSystemDataWrapper</b>
 */
public class FileSystemDataWrapper {
	/**
	 * These are bit flags. LIST_FILES | LIST_FOLDERS (3) lists both, and 0 lists only entries that
	 * are neither files nor folders.
	 */
	public static final int LIST_FILES = 1;
	public static final int LIST_FOLDERS = 2;

	/**
	 * Data update listener
	 */
	public interface FileSystemDataWrapperListener {
		public void onDataReady(String path, ArrayList<FileSystemItem> data);
	}
	
	/**
	 * Retrieves a list of items for a specific path
	 * @param context
	 * @param path
	 * @param listFlags
	 * @param fileNameFilter
	 * @param listener
	 */
	public static void getItemsForPath(final Context context, final String path, final int listFlags,
			final ArrayList<String> fileNameFilter, final FileSystemDataWrapperListener listener) {			
		// Only local listing is done, so the listener is called on this thread before this method
		// returns.
		getLocalItemsForPath(context, path, listFlags, fileNameFilter, listener);
	}
	
	/**
	 * File name sorter
	 */
	public static class SortFileName implements Comparator<FileSystemItem> {
		public int compare(FileSystemItem item1, FileSystemItem item2) {
			// Names are lowercased before comparing, so "b.txt" sorts after "A.txt".
			return item1.getName().toLowerCase().compareTo(item2.getName().toLowerCase());
		}
	}
	
	/**
	 * Return a list of local items for a path
	 * @param context
	 * @param path
	 * @param listFlags
	 * @param fileNameFilter
	 * @param listener
	 */
	public static void getLocalItemsForPath(final Context context, final String path, final int listFlags,
			final ArrayList<String> fileNameFilter,
			final FileSystemDataWrapperListener listener) {
		int i;
		// listFiles returns null when the path is not a readable directory, and the listener then
		// gets an empty list.
		File[] fileList = new File(path).listFiles();
		ArrayList<FileSystemItem> fileSystemItemList = new ArrayList<FileSystemItem>();
		FileSystemItem fsi;
		if (fileList != null) {
			for (i=0; i<fileList.length; i++) {
				// An entry is dropped if it is a folder without LIST_FOLDERS or a file without
				// LIST_FILES.
				if ((!fileList[i].isDirectory() || (listFlags & LIST_FOLDERS) != 0) &&
						(!fileList[i].isFile() || (listFlags & LIST_FILES) != 0)) {
					// The filter matches whole lowercased names, not extensions. Null disables
					// filtering, and an empty list matches nothing.
					if (fileNameFilter == null ||
							(fileNameFilter.contains(fileList[i].getName().toLowerCase()))) {						
						// Add item to the ArrayList of FileSystemItem
						fsi = new FileSystemItem(fileList[i]);
						fileSystemItemList.add(fsi);
					}
				}
			}			
		}
	
		// Sort items by file name and return the list
		Collections.sort(fileSystemItemList, new SortFileName());
		// Always called, even when the list is empty.
		listener.onDataReady(path, fileSystemItemList);
	}
}
