package app.download;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import app.account.DownloadNotification;
import app.account.MediaScanner;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask extends AsyncTask<Integer, Integer, File>
{
	String     saveDir;
	String     url;
	String     fileName;
	Context    context;
	private DownloadNotification notifier;

	public DownloadTask(Context context, String url, String fileName)
	{
		// The notification is built on the caller's thread, before the background work starts.
		notifier = new DownloadNotification(context);
		this.fileName = fileName;
		this.url = url;
		this.context = context;

		Log.i("download...", "");
	}

	@Override
	protected File doInBackground(Integer... integers)
	{
		try
		{

			URL url = new URL(DownloadTask.this.url);
			URLConnection connection = url.openConnection();
			connection.connect();
			// this will be useful so that you can show a typical 0-100%
			// progress bar
			int totalSize = connection.getContentLength();

			// The stream comes from the connection whose length was read, so it is the one closed.
			InputStream input = new BufferedInputStream(connection.getInputStream());
			saveDir = "";
			// Files go under external storage in a folder named after the package.
			saveDir = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName();
			File dir = new File(saveDir);
			dir.mkdirs();

			//location/name of the file

			File f = new File(dir, fileName);
			OutputStream output = null;
			try
			{
				output = new FileOutputStream(f);
				byte data[] = new byte[25600];
				long count = 0;
				int size = 0;
				while ((size = input.read(data)) != -1)
				{
					count += size;
					// progress is only known when the server sent a length
					if (totalSize > 0)
					{
						// Example: 51200 of 204800 bytes gives 25; the long count keeps count *
						// 100 from overflowing.
						int percentProgress = (int) (count * 100 / totalSize);
						publishProgress(percentProgress);
					}
					output.write(data, 0, size);
				}
				output.flush();
				return f;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				//Close the streams, on failure too
				if (output != null)
					output.close();
				input.close();
			}
			// A read or write failure leaves a partial file, so it is reported as a failure.
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(File result)
	{
		if (result != null)
		{
			MediaScanner.scan(context, result.getPath());

			Intent intent = new Intent("fb.video.downloader.DOWNLOAD_SUCCESSFUL");
			intent.putExtra("filePath", result.getAbsolutePath());
			context.sendBroadcast(intent);
		}
		else
		{
			Intent intent = new Intent("fb.video.downloader.DOWNLOAD_FAILED");
			intent.putExtra("fileUrl", url);
			context.sendBroadcast(intent);
		}

		// The notification is removed on both success and failure.
		notifier.cancel();
	}

	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		notifier.updateProgress(progress[0]);
	}

	@Override
	protected void onPreExecute()
	{
		notifier.show(fileName);
	}
}
