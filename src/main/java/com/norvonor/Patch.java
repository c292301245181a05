package com.norvonor;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Patch
{
    private static String sdcardPath = "";

	//special note:before public function must first call InitNorvoNor
	public static void InitNorvoNor(Context context)
	{
        Utils.FilesPath = context.getFilesDir().getPath();
        sdcardPath=context.getExternalFilesDir(null).getPath();

		System.loadLibrary("main");
		System.loadLibrary("unity");
		System.loadLibrary("norvonor");
		// The three libraries load before init because init, usedata and getarchabi are native
		// methods and must resolve from a loaded library.
		init(context.getPackageName(),Utils.FilesPath);
	}

    /**
     * @param patchFile path of the patch zip
     * @return error message or null
     */
	public static String patch(String patchFile)
	{
        ArrayList<String> oldFilePaths = new ArrayList<String>();

		//old il2cpp files to remove after patching
		String il2CppFilePath = sdcardPath + "/il2cpp";
		// sdcardPath is set only by InitNorvoNor; without that call this path is just "/il2cpp".
		oldFilePaths.add(il2CppFilePath);

		File patchzipFile = new File(patchFile);
		if (!patchzipFile.exists())
		{
			return "zip file:"+patchFile+" can't find!";
		}

		String unZipPath = Utils.FilesPath+"/PatchNew";
		File tempDir = new File(unZipPath);
		if (tempDir.exists())
            Utils.deleteFile(tempDir);

		try
		{
			Utils.unZipFile(patchFile,unZipPath);
		}
		catch (IOException e)
		{
			return "unzip error 1:"+e.getMessage();
		}

        //Unzip lib for current abi
		String zipFile = unZipPath + "/lib_"+getarchabi()+"_libil2cpp.so.zip";
		File libZipFile = new File(zipFile);
		if (!libZipFile.exists())
		{
			return "file not found:"+zipFile;
		}

		try
		{
			Utils.unZipFile(zipFile,unZipPath);
		}
		catch (IOException e)
		{
            return "unzip error 2:"+e.getMessage();
		}

		String usedata_res=usedata(unZipPath);
		// On a non-null result, the old il2cpp files and the patch zip are kept.
		if (usedata_res!=null)
		{
		    return "usedata error:" + usedata_res;
		}
		
		// Both ABI zips are removed whichever one was used.
		Utils.deleteFile(new File(unZipPath + "/" + "lib_arm64-v8a_libil2cpp.so.zip"));
		Utils.deleteFile(new File(unZipPath + "/" + "lib_armeabi-v7a_libil2cpp.so.zip"));

		//Delete old il2cpp
		if (oldFilePaths.size() > 0)
        {
            for (String file : oldFilePaths)
            {
                Utils.deleteFile(new File(file));
            }
        }
		
		//Delete patch
		Utils.deleteFile(patchzipFile);

		System.out.println("patch ok!!!!");
		
		return null;
	}

	private static native void init(String pkgName, String sFilePath);

	private static native String usedata(String patchPath);

	private static native String getarchabi();
}
