/*
 * Opens another installed app by package name, passing the stored account and password as extras,
 * and falls back to downloading its APK when that fails. The download runs on a background thread
 * that streams the URL into the external-storage download folder and tracks a percent value. At
 * end of stream it hides the info display and opens the package installer on the saved file.
 * startgame sets the name and URL that the thread reads, and the thread sets mSavePath, which
 * installApk reads.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GameUpdate {

	private Context mContext;
	public String apkNameString = "";
	public String urlString = "";
	/**
	 * Percent of the content length read so far, e.g. 512 of 2048 bytes gives 25.
	 */
	private int progress = 1;
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private String mSavePath;
	public native void onDownLoadPrecent();
	public native void onDownLoadSucess();
	
	public GameUpdate(Context context)
	{
		mContext = context;
	}
	
	public void startgame(String appname , String url)
	{
		apkNameString = appname;
		urlString = url;
		try {
			Intent i = mContext.getPackageManager().getLaunchIntentForPackage(appname);
			if(AppActivity.account != "" && AppActivity.password != "")
			{
				Bundle bundle = new Bundle();
				bundle.putString("account", AppActivity.account);
				bundle.putString("password", AppActivity.password);
				i.putExtras(bundle);
			}
			mContext.startActivity(i);
			
		} catch (Exception e) {
			downloadApk();
			GameHelper.showDown();
		}
		
	}
	
	public void downloadApk()
    {
    	downloadApkThread dt = new downloadApkThread();
    	dt.start();
    }
	

	/**
	 * Saves to mSavePath/apkNameString, the same path installApk looks up afterwards.
	 */
	private class downloadApkThread extends Thread {

		@Override
		public void run() {
			URL url;
			InputStream is = null;
			FileOutputStream fos = null;
			Log.e("", "thread");
			try {
				// Without mounted external storage nothing is downloaded and only the finally
				// block runs.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory() + "/";
					mSavePath = sdpath + "download";
					
					url = new URL(urlString);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	                conn.connect();
	                int length = conn.getContentLength();
	                // 获取文件大小
	                is = conn.getInputStream();
	                
	                File file = new File(mSavePath);
	                if (!file.exists())
	                {
	                	// mkdir creates only this last folder, so the storage root must already
	                	// exist.
	                	file.mkdir();
	                } 
	                    String apkFile = mSavePath + "/" + apkNameString;
	                    File ApkFile = new File(apkFile);
	                    fos = new FileOutputStream(ApkFile);

	                    int count = 0;
	                    byte buf[] = new byte[1024];

	                    do {
	                        int numread = is.read(buf);
	                        count += numread;
	                        // 计算进度条位置
	                        progress = (int) (((float) count / length) * 100);
	                        
	                        // read returns -1 at end of stream, which ends the loop and starts
	                        // installation.
	                        if (numread <= 0) {
	                            GameHelper.hideInfo();
	                            installApk();
	                            break;
	                        }

	                        fos.write(buf, 0, numread);
	                    } while (true);
				}

			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				GameHelper.hideInfo();
				try {
					if (fos != null) fos.close();
					if (is != null) is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

	}
	
	private void installApk() {
		// Returns silently if the download never produced the file.
		File apkfile = new File(mSavePath, apkNameString);
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		// Passes the same account extras as startgame, so the installer intent carries them too.
		if(AppActivity.account != "" && AppActivity.password != "")
		{
			Bundle bundle = new Bundle();
			bundle.putString("account", AppActivity.account);
			bundle.putString("password", AppActivity.password);
			i.putExtras(bundle);
		}
		mContext.startActivity(i);
	}


}
