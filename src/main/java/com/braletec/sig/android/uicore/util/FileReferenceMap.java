package com.braletec.sig.android.uicore.util;

import android.content.SharedPreferences;

import com.braletec.sig.android.util.Json;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps download URLs to saved file names, loaded from shared preferences under "fileReferenceMap-"
 * plus key.
 */
public class FileReferenceMap
{
	public HashMap<String, String> fileNames = new HashMap<String, String>();

	public final String key;

	public SharedPreferences sp;

	/***
	 * Use a name of this class to associate the privately held file reference map.
	 */
	public FileReferenceMap(SharedPreferences sp, String key)
	{
		this.key = key;
		this.sp = sp;

		// Load the fileName hashMap from its stored JSON String.
		String fileMapJson = sp.getString("fileReferenceMap-" + this.key, null);

		if (fileMapJson != null)
		{
			// Without a stored value the map starts empty.
			this.fileNames = Json.fromJson(fileMapJson, fileNames.getClass());
		}
	}

	/***
	 * Iterate over the locally cached files and delete files past the provided expire date.
	 * @param directory The directory in which to search for outdated files.
	 * @param expireDate The date in which previous files should be deleted from.
	 */
	public final void deleteFilesOlderThan(final File directory, final Calendar expireDate)
	{
		if(!directory.exists()) {
			return;
		}

		final File[] fileTree = directory.listFiles();
		for (int i=0; i<fileTree.length; i++)
		{
			final File currentTreeNode = fileTree[i];
			final Calendar fileDate = Calendar.getInstance();
			fileDate.setTimeInMillis(fileTree[i].lastModified());
			// Only plain files last modified before expireDate are deleted; subdirectories are
			// neither deleted nor searched.
			if (!currentTreeNode.isDirectory() && fileDate.before(expireDate))
			{
				currentTreeNode.getName();

				currentTreeNode.delete();

				String removeKey = null;
				if(currentTreeNode.getName() != null) {
					//Search through the map to find the key that corresponds to the file name
					//we're about to delete, then remove that key from the map
					final Iterator<Map.Entry<String,String>> it = this.fileNames.entrySet().iterator();
					while (it.hasNext()) {
						final Map.Entry<String,String> mapEntry = it.next();
						// File names match map values ignoring case; only the first matching entry
						// is removed.
						if(currentTreeNode.getName().equalsIgnoreCase(mapEntry.getValue())) {
							removeKey = mapEntry.getKey();
							break;
						}
					}
				}
				// If nothing matched, removeKey is null and the map stays as it was unless it
				// holds a null key. Changes stay in memory; this method does not write them to the
				// preferences.
				this.fileNames.remove(removeKey);
			}
		}
	}
}
