/*
 * Fetches a URL through JSONClient and writes the response bytes to a file under the app's files
 * directory. It returns true once the file is written, or when the file reference map already
 * lists the URL, and false on any request, URL, naming or write failure. The file name is the
 * given save name or, without one, the last segment of the URL's file part. The class also hands
 * back the background image path of a MobileInitEvent.
 */
package com.braletec.sig.android.uicore.util;


import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.MobileInitEvent;
import com.braletec.sig.android.util.ChaseException;
import com.braletec.sig.android.util.HttpResponse;
import com.braletec.sig.android.util.JSONClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class DownloadFileUtil
{
	/***
	 * Download a file and save it under the application's files directory.
	 * @return false if the download or saving failed.
	 */
	public static boolean downloadFile(final String urlPath, HashMap<String, String> getVars, final String saveName,
			final String cachePath, final FileReferenceMap fileReferenceMap)
	{
		// Download the File.
		HttpResponse response;
		try
		{
			// The request is made before the cache check, and any exception of this type ends the
			// method with false.
			response = JSONClient.requestResponse(BaseApplication.getInstance(), urlPath, getVars);
		}
		catch (ChaseException e)
		{
			return false;
		}

		// The map is keyed by URL, so a hit returns true without writing a file.
		if (fileReferenceMap != null && fileReferenceMap.fileNames.containsKey(urlPath))
		{
			return true; // Valid result has already been downloaded.
		}

		URL url;

		try
		{
			url = new URL(urlPath);
		}
		catch (MalformedURLException e)
		{
			e.getMessage();
			return false;
		}

		String fileName;
		String filePath = url.getFile();

		if (saveName != null)
		{
			fileName = saveName;
		}
		else
		{
			if (filePath == null)
			{
				return false;
			}

			// getFile includes the query, so "/img/bg/home.png?v=2" gives "home.png?v=2", and a
			// path ending in "/" gives an empty name.
			fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
		}

		if (response.bytes == null)
		{
			return false;
		}

		InputStream input = new ByteArrayInputStream(response.bytes);

		// cachePath is placed under getFilesDir() with "/", and mkdirs creates any missing parent
		// directories first.
		File cacheFile = new File(BaseApplication.getInstance().getFilesDir() + "/" + cachePath, fileName);
		cacheFile.getParentFile().mkdirs();

		// Save the file locally.
		{
			FileOutputStream fos = null;
			try
			{
				fos = new FileOutputStream(cacheFile);

				int size = 0;
				// Copies the in-memory bytes in 5 KB chunks.
				byte[] buffer = new byte[5 * 1024];
				while ((size = input.read(buffer)) != -1)
				{
					fos.write(buffer, 0, size);
				}
				fos.flush();
				fos.close();
				input.close();
			}
			catch (Exception e)
			{
				if (fos != null)
				{
					try
					{
						fos.close();
					}
					catch (Exception ignored)
					{
					}
				}
				// Any exception while writing closes the stream and reports false.
				return false;
			}
		}

		cacheFile.getAbsolutePath();
		cacheFile.getName();

		return true;
	}

	public static String getBackgroundImagePath(final MobileInitEvent mobileInitEvent)
	{
        return mobileInitEvent.getBackgroundImagePath47();
	}
}
