/*
 * Creates and appends to text files in the app's external files directory, a place to dump raw
 * device data.
 */
package com.solmeza.bluetooh.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 在外部存储上建文件并追加文本(用于查看设备原始数据)。
 */
public class FileHelper {
	private final File dir;

	public FileHelper(Context context) {
		dir = context.getExternalFilesDir(null);
	}

	public boolean hasSD() {
		// False when the directory is unavailable or storage is not mounted.
		return dir != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public File createSDFile(String fileName) throws IOException {
		File file = new File(dir, fileName);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	public void writeSDFile(String data, String fileName) {
		// Append mode adds to the end and creates the file if absent; errors are only printed.
		try (FileWriter writer = new FileWriter(new File(dir, fileName), true)) {
			writer.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
