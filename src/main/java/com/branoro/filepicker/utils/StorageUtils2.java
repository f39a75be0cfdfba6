/*
 * Collects writable storage root paths: first the primary external storage directory when it is
 * mounted, a directory and writable, then mount points parsed from the output of the mount
 * command. Lines are kept by keyword, dropped for excluded keywords, and their second
 * space-separated field is checked on disk before being added, with the primary path skipped so it
 * appears once. If the command fails, the paths found so far are still returned.
 */
package com.branoro.filepicker.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils2 {

	/**
	 * Private, so the class is used only through its static method.
	 */
	private StorageUtils2() {
	}

	/**
	 * 获取存储卡路径列表
	 */
	public static List<String> getStoragePaths() {
		List<String> storagePathList = new ArrayList<String>();
		// 是否在存储卡插入状态
		boolean mounted = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// 默认存储卡路径
		File externalStorageDirectory = Environment.getExternalStorageDirectory();
		// 判断默认存储卡是不是存在，并且是不是目录，以及是不是可读写
		if (mounted
				&& externalStorageDirectory
						.exists()
				&& externalStorageDirectory
						.isDirectory()
				&& externalStorageDirectory
						.canWrite()) {
			storagePathList.add(externalStorageDirectory.getAbsolutePath());
		}
		Process process = null;
		BufferedReader br = null;
		try {
			Runtime runtime = Runtime.getRuntime();
			// 运行mount命令，获取命令的输出，得到系统中挂载的所有设备信息
			process = runtime.exec("mount");
			InputStream is = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String line = null;
			// 读取设备信息
			while ((line = br.readLine()) != null) {
				// 过滤出包含关键信息的行
				if (line.contains("fat") || line.contains("fuse")
						|| line.contains("storage")) {
					// 排除冗余信息
					if (line.contains("secure") || line.contains("asec")
							|| line.contains("firmware")
							|| line.contains("shell")
							|| line.contains("obb")
							|| line.contains("legacy")
							|| line.contains("data")) {
						continue;
					}
					
					// The second space-separated field is taken as the mount point: for "/dev/x
					// /storage/ext vfat rw" it is "/storage/ext". Two spaces in a row produce an
					// empty field, which then fails the "/" test below.
					String[] temp = line.split(" ");
					if (1 < temp.length) {
						String mountPoint = temp[1];
						// 排除异常信息
						if (!mountPoint.contains("/")
								|| mountPoint.contains("data")
								|| mountPoint.contains("Data")) {
							continue;
						}
						
						File mountRoot = new File(mountPoint);
						if (!mountRoot.exists()
								|| !mountRoot.isDirectory()
								|| !mountRoot.canWrite()) {
							continue;
						}
						
						// 默认存储卡跟系统存储设备信息中都存在，会导致SD卡的显示两次
						if (mountPoint.equals(externalStorageDirectory
								.getAbsolutePath())) {
							continue;
						}
						
						// Only the primary path is compared, so two lines naming the same other
						// mount point add it twice.
						storagePathList.add(mountPoint);
					}
				}
			}
		} catch (IOException e) {
			
			e.printStackTrace();
		} finally {
			// Runs whether reading finished or failed, so the reader is closed and the mount
			// process destroyed before returning.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (process != null) {
				process.destroy();
			}
		}

		return storagePathList;
	}

}
