package com.zalnetro.filesystemwrapper;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * <b>FileSystemItem</b>
 * <p>An item which represents an item in the file system, represented by
 * a name, path and a boolean flag which indicates whether the item is
 * a folder or not</p>
 */
public class FileSystemItem{
	
	/**
	 * With the no-argument constructor, the getters return empty strings rather than null.
	 */
	private String mName = "";
	private String mPath = "";
	private boolean mIsFolder = false;
	private ArrayList<FileSystemItem> mChildItems = new ArrayList<FileSystemItem>();
		
	public FileSystemItem() {
		
	}
	
	/**
	 * Create a FileSystemItem from a java.io.File object
	 * @param file java.io.File object
	 */
	public FileSystemItem(File file) {
		// Values are read once here, so later changes on disk are not reflected.
		setPath(file.getPath());
		setName(file.getName());
		// A path that does not exist gives false here, so the item is treated as a file.
		setIsFolder(file.isDirectory());
	}
	
	/**
	 * Create a FileSystemItem from a path string
	 * @param path Path of the file/folder
	 */
	public FileSystemItem(final String path) {
		this(new File(path));
	}
	
	/**
	 * Returns the name of the file system item
	 * @return name of the file system item
	 */
	public String getName() {
		return mName;
	}
	
	/**
	 * Sets the file system item name
	 * @param name name to set
	 */
	public void setName(final String name) {
		mName = name;
	}
	
	/**
	 * Returns the extension of the file
	 * @return extension without dot (for example: .txt returns txt)
	 */
	public String getExtension() {
		// "photo.jpg" gives "jpg" and "a.tar.gz" gives "gz". A name with no dot is returned whole,
		// since lastIndexOf gives -1. A trailing dot gives "".
		return mName.substring(mName.lastIndexOf(".") + 1);
	}
	
	/**
	 * Is the file system item a folder
	 * @return boolean if the file system item is depicted as a folder
	 */
	public boolean isFolder() {
		return mIsFolder;
	}
	
	/**
	 * Set the file system folder boolean flag
	 */
	public void setIsFolder(final boolean isFolder) {
		mIsFolder = isFolder;
	}
	
	/**
	 * Returns a list of child items of the path
	 * @return list of child items stored in an ArrayList
	 */
	public ArrayList<FileSystemItem> getChildItems() {
		// Returns the stored list itself, so changes made by the caller change this item.
		return mChildItems;
	}
	
	/**
	 * Set the list of child items for the file system item for folders.
	 * For files, leave this list empty.
	 * @param childItems list of child file system items
	 */
	public void setChildItems(final ArrayList<FileSystemItem> childItems) {
		// Keeps the given reference rather than a copy, and null is accepted.
		mChildItems = childItems;
	}

	/**
	 * Get full path of the file system item
	 * @return path of the file system item
	 */
	public String getPath() {
		return mPath;
	}
	
	/**
	 * Set full path of the file system item
	 * @param path set the path of the file system item
	 */
	public void setPath(final String path) {
		mPath = path;
	}
}
