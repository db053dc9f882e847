/*
 * Copies the "CallJNI" asset into the app cache directory and loads it with System.load, at most
 * once per process while loading succeeds.
 */
package cn.qualelia.sercurity;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 从asset里读取so，释放到cache，再加载
 */
public final class CallJniLoader {
  /**
   * Set only after System.load returns, so an attempt that fails with IOException is retried on
   * the next call.
   */
  private static boolean loaded = false;

  /**
   * 加载CallJNI库
   */
  public static void loadNativeLibrary(Context context) {
    if (loaded) {
      return;
    }

    String libname = "CallJNI";
    try {
      InputStream is = context.getResources().getAssets().open(libname);
      String aesLib = context.getCacheDir() + "/" + libname;

      File desFile = new File(aesLib);

      // Overwrites any cached file of the same name, so each first load in a process writes a
      // fresh copy.
      FileOutputStream fos = new FileOutputStream(desFile);

      byte buf[] = new byte[1024];
      int len;
      while ((len = is.read(buf)) != -1) {
        fos.write(buf, 0, len);
      }

      is.close();
      fos.close();

      System.load(desFile.getAbsolutePath());

      loaded = true;
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

}
