/*
 * Copies, renames and deletes files in the D5Home folder on external storage, and rewrites image
 * suffixes in path strings. copyFileAndRename builds the target path and passes it to copyFile,
 * which checks the source, prepares the target and streams the bytes. Failures are printed and
 * then either returned as false or ignored.
 */
package com.pd.jlm.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class D5FileUtil
{
	/**
	 * Joined as storage root + "/D5Home/" + file name by every path-building method.
	 */
	public static final String PATH = "/D5Home/";


	/**
	 * 复制文件并重命名fileName表示文件名字,newFileName表示新的文件名字
	 */
	public static boolean copyFileAndRename(String oldPathFileName, String newFileName)
	{
		boolean flag;
		try
		{
			File sdCardPath = Environment.getExternalStorageDirectory();
			File fromFile = new File(oldPathFileName);
			File toFile = new File(sdCardPath.getPath() + PATH + newFileName);
			// When the source already is the target path, nothing is copied and the call counts as
			// success; plain path strings are compared.
			if (fromFile.getPath().equals(toFile.getPath()))
			{
				flag = true;
			}
			else
			{
				flag = D5FileUtil.copyFile(fromFile, toFile);
			}
		}
		catch (Exception e)
		{
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 修改文件名字,fileName表示文件名字,newFileName表示新的文件名字
	 */
	public static void renameFile(String fileName, String newFileName)
	{
		try
		{
			File sdCardPath = Environment.getExternalStorageDirectory();
			File fromFile = new File(sdCardPath.getPath() + PATH + fileName);
			File toFile = new File(sdCardPath.getPath() + PATH + newFileName);
			// The boolean result of renameTo is not checked, so a failed rename is not reported.
			fromFile.renameTo(toFile);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除SD卡上的文件
	 */
	public static void deleteFile(String fileName)
	{
		try
		{
			File sdCardPath = Environment.getExternalStorageDirectory();
			File file = new File(sdCardPath.getPath() + PATH + fileName);
			// The result of delete is not checked.
			if(file.exists()){
				file.delete();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 替换后缀,将.png替换成为.d5p，.jpg和.jpeg替换成.d5j
	 */
	public static String replaceSuffix(String oldPathFileName)
	{
		String newPathFileName = oldPathFileName;
		// Each branch rewrites the original string, so the last matching branch wins: "x.png.jpg"
		// becomes "x.png.d5j". replace changes every occurrence in the path, not only the suffix.
		if (oldPathFileName.contains(".png"))
		{
			newPathFileName = oldPathFileName.replace(".png", ".d5p");
		}
		if (oldPathFileName.contains(".jpg"))
		{
			newPathFileName = oldPathFileName.replace(".jpg", ".d5j");
		}
		if (oldPathFileName.contains(".jpeg"))
		{
			newPathFileName = oldPathFileName.replace(".jpeg", ".d5j");
		}
		return newPathFileName;
	}

	/**
	 * 复制文件
	 */
	public static boolean copyFile(File fromFile, File toFile)
	{
		boolean flag;
		// The copy starts only if the source exists, is a regular file and is readable; otherwise
		// the result is false.
		if (!fromFile.exists())
		{
			flag = false;
		}
		else if (!fromFile.isFile())
		{
			flag = false;
		}
		else if (!fromFile.canRead())
		{
			flag = false;
		}
		else
		{
			// The missing parent folders are created; the mkdirs result is not checked, and
			// opening the output stream fails later if the folders are still missing.
			if (!toFile.getParentFile().exists())
			{
				toFile.getParentFile().mkdirs();
			}
			if (toFile.exists())
			{
				// Any existing target is removed before writing.
				toFile.delete();
			}
			// Both streams are closed on leaving the try, also when opening or copying fails.
			try (FileInputStream fosfrom = new FileInputStream(fromFile);
					FileOutputStream fosto = new FileOutputStream(toFile))
			{
				byte bt[] = new byte[1024];
				int c;
				// Copies in 1024-byte chunks until read returns -1 at end of file.
				while ((c = fosfrom.read(bt)) > 0)
				{
					fosto.write(bt, 0, c);
				}
				flag = true;
			}
			catch (FileNotFoundException e)
			{
				flag = false;
				e.printStackTrace();
			}
			catch (IOException e)
			{
				flag = false;
				e.printStackTrace();
			}

		}
		return flag;
	}
}
