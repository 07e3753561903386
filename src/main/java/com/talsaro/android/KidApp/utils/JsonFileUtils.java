/*
 * Reads and writes whole text files inside ConstantUtils.STORY_DIR. getStoriesJson joins the
 * file's lines and returns "" for a missing file. setStoriesJson replaces a file's content with
 * the bytes of the given string.
 */
package com.talsaro.android.KidApp.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JsonFileUtils {
	public String getStoriesJson(String fileName) {
		StringBuilder sb = new StringBuilder();
		File file = new File(ConstantUtils.STORY_DIR + File.separator
				+ fileName);
		if (file.exists()) {
			InputStream is;
			try {
				is = new FileInputStream(file);
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));

				String line = "";
				try {
					// readLine drops line terminators, so a multi-line file comes back joined;
					// lines "{" and "}" return "{}".
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
						}
					}
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// After a read error, whatever text was read before the failure is returned.
			return sb.toString();
		}
		return "";
	}

	public void setStoriesJson(String fileName, String data) {
		// Null data leaves any existing file untouched.
		if (data == null) {
			return;
		}
		File file = new File(ConstantUtils.STORY_DIR + File.separator
				+ fileName);
		if (file.exists()) {
			// The old file is deleted before the new stream opens, so if opening then fails the
			// previous content is already gone.
			file.delete();
		}
		FileOutputStream outputStream;

		try {
			outputStream = new FileOutputStream(file);
			try {
				// getBytes encodes with the platform default charset, which is UTF-8 on Android.
				outputStream.write(data.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

}
