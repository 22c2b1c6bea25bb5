/*
 * Asks the Android media scanner to index one file, then notifies content observers of the
 * resulting media URI. scan creates a client that owns its own MediaScannerConnection and connects
 * it. Once connected, the client scans the path with no MIME type. On completion it notifies the
 * content resolver, falls back to the static scanFile when no URI came back, and disconnects. scan
 * returns at once, and the work finishes in the callbacks.
 */
package app.account;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;

public class MediaScanner
{
    public static void scan(final Context context, final String path)
    {
        new MediaScanClient(path, context).connect();
    }

    private static final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient
    {

        private final String                path;
        private final Context               context;
        private final MediaScannerConnection connection;

        public MediaScanClient(final String path, final Context context)
        {
            this.path = path;
            this.context = context;
            connection = new MediaScannerConnection(context, this);
        }

        public void connect()
        {
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected()
        {
            // With a null MIME type the scanner infers the type from the file extension.
            connection.scanFile(path, null);
        }

        @Override
        public void onScanCompleted(final String path, final Uri uri)
        {
            try
            {
                // no URI from the connection; scan the same file again through the static scanner

                if (uri != null)
                    context.getContentResolver().notifyChange(uri, null);
                else
                {
                    // Uses this.path because the callback's own path parameter shadows the field.
                    MediaScannerConnection.scanFile(
                            context,
                            new String[]{this.path},
                            null,
                            new MediaScannerConnection.OnScanCompletedListener()
                            {
                                @Override
                                public void onScanCompleted(String path, Uri uri)
                                {
                                    // Only a non-null URI is notified; a second null result is
                                    // dropped.
                                    if (uri != null)
                                    {
                                        try
                                        {
                                            context.getContentResolver().notifyChange(uri, null);
                                        }
                                        catch (Exception e)
                                        {
                                            Crashlytics.logException(e);
                                        }
                                    }
                                }
                            }
                    );
                }
            }
            catch (Exception e)
            {
                Crashlytics.logException(e);
            }

            // Disconnect runs after the try block, so it happens even when the notification
            // throws.
            connection.disconnect();
        }

    }
}
