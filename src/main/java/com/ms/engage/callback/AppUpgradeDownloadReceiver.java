/*
 * Handles download-complete broadcasts for an app upgrade package. It reads the stored download id
 * from preferences and looks it up in the system DownloadManager. If that download succeeded, it
 * starts the package installer on the file through a FileProvider content URI. Broadcasts with
 * another action, or arriving when no id is stored, do nothing.
 */
package com.ms.engage.callback;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.ms.engage.R;
import com.ms.engage.utils.PulsePreferencesUtility;

import java.io.File;

public class AppUpgradeDownloadReceiver extends BroadcastReceiver 
{
  /**
   * Shared static id, reloaded from the "download_url" preference on each broadcast; the current
   * value is kept when the key is absent, and 0 means no pending upgrade.
   */
  public static Long downloadID = 0L;  

  @Override
  public void onReceive(Context context, Intent intent) 
  {  
	  Log.d("AppUpgradeDownload","onReceive: download");

	  SharedPreferences pref =  PulsePreferencesUtility.INSTANCE.get(context);
	  downloadID = pref.getLong("download_url", downloadID);

	  if (downloadID != 0)
	  {
		  if (intent.getAction() != null && intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) 
		  {
			  DownloadManager downloadManager = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);
			  DownloadManager.Query query = new DownloadManager.Query();
			  query.setFilterById(downloadID);
			  Cursor cursor = downloadManager.query(query);

			  // The query filters on one id, so only the first row is examined; an empty cursor
			  // skips installation.
			  if(cursor.moveToFirst()) 
			  {
				  int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
				  int status = cursor.getInt(columnIndex);

				  if(DownloadManager.STATUS_SUCCESSFUL == status) 
				  {                    
					  String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					  // Closed before the install attempt; the check at the end closes the cursor
					  // only on paths that did not reach this line.
					  cursor.close();
					  
					  try 
					  {
						  final String INSTALL_ACTION = "android.intent.action.INSTALL_PACKAGE";
						  Uri uri = Uri.parse(uriString);
						  File file = null;
						  file = new File(uri.getPath());
						  Intent install = new Intent(INSTALL_ACTION);
						  install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						  install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						  // The file is exposed as a content URI under the app's provider
						  // authority, and the read-grant flag lets the installer open it; any
						  // exception here is only printed.
						  Uri uriFromPath = FileProvider.getUriForFile(context, context.getString(R.string.str_file_provider_name), file);
						  install.setDataAndType(uriFromPath, "application/vnd.android.package-archive");
						  context.startActivity(install);
					  } 
					  catch (Exception e) 
					  {

						  e.printStackTrace();
					  }					
				  }
			  }
			  if (!cursor.isClosed()) cursor.close();
		  }
	  }
  }  
}
