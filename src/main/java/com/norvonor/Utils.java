/*
 * Deletes files or whole directory trees and extracts zip archives into a directory. Before
 * unZipFile creates anything for an entry, checkEntryPath checks where that entry resolves, so an
 * entry name cannot put output outside outPath.
 */
package com.norvonor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class Utils
{
    /**
     * Empty until Patch.InitNorvoNor assigns the app's internal files directory.
     */
    public static String FilesPath = "";

	//delete file or dir
	public static void deleteFile(File file)
	{
		if (file.exists())
		{
			if (file.isFile())
			{
				file.delete();
			}
			else if(file.isDirectory())
            {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++)
                {//把文件夹下的所有文件进行删除
                    // Recursing first empties each directory, so its own delete below can succeed.
                    deleteFile (files[i]);
                }
                file.delete();//如要保留文件夹，只删除文件，请注释这行
            }
		}
		else
		{
			System.out.println("删除文件失败--文件不存在:"+ file.getPath());
		}
	}

    //unzip file
    public static void unZipFile(String zipFileName, String outPath) throws IOException, FileNotFoundException, ZipException
	{
		ZipFile zipFile = new ZipFile(zipFileName);
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		
		BufferedInputStream bis;
		BufferedOutputStream bos;
		
		while (entries.hasMoreElements())
		{
			ZipEntry entry = entries.nextElement();
			String fileName = entry.getName();
			String entryPath = outPath+"/"+fileName;
			// Runs before anything is created for the entry, so a rejected entry throws
			// ZipException and stops extraction, and entries already written stay on disk.
			checkEntryPath(new File(outPath), new File(entryPath), fileName);
			
			if (entry.isDirectory()) //make dir
			{
				File dir = new File(entryPath);
				if(!dir.exists())
				{
					dir.mkdirs();
				}
				continue;
			}
			
			//get dir
			String parentDir = entryPath.substring(0, entryPath.lastIndexOf("/"));
			File dir = new File(parentDir);
			if (!dir.exists())
			{
				dir.mkdirs();
			}
			
			//create new file
			bos = new BufferedOutputStream(new FileOutputStream(outPath + "/" + fileName));

			
			//copy file data
			bis = new BufferedInputStream(zipFile.getInputStream(entry));
			
			int readLen = 0;
			byte[] data = new byte[1024];
			while((readLen=bis.read(data)) != -1)
			{
				bos.write(data, 0, readLen);
			}
			bos.close();
			
		}
		zipFile.close();

	}

	private static void checkEntryPath(File base, File target, String entryName) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// Adding the separator stops a sibling such as /data/out2 from counting as inside
		// /data/out; the entry "../x" under /data/out resolves to /data/x and is rejected.
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator))
		{
			throw new ZipException("entry outside target dir: " + entryName);
		}
	}
}
