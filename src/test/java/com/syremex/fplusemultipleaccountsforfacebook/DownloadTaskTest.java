/*
 * Runs DownloadTask against the JDK's HttpServer bound to the loopback address, then checks the
 * notifications, broadcasts, saved file and media scan it leaves. The three cases are a full
 * download, a connection dropped mid-body and a port that refuses connections. Each expects a
 * success or failure broadcast, which waitUntil polls for while the main looper is idled. The
 * first test runs the work inline, so it can also catch the progress update queued on the main
 * looper before the later steps run.
 */
package com.syremex.fplusemultipleaccountsforfacebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import app.download.DownloadTask;

/** Job 26: DownloadTask, reading from a server on this machine's loopback address. */
public class DownloadTaskTest extends AppTestCase {

    /** Serves the body at every path, with its length, on a free loopback port. */
    static HttpServer serve(byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, which address() reads back; backlog 0 takes the
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The exact body length is sent in the headers, so the response has a known size.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String address(HttpServer server, String path) {
        // The numeric loopback address avoids a name lookup.
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
    }

    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    private static List<Notification> notifications() {
        Application application = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void savesFileWithProgressThenScansAndBroadcastsSuccess() throws Exception {
        // 100000 random bytes, seeded with 7 so every run serves the same body.
        byte[] body = new byte[100000];
        new Random(7).nextBytes(body);
        HttpServer server = serve(body);
        // The work runs at once; its progress and result then wait on the main looper in turn.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            new DownloadTask(RuntimeEnvironment.getApplication(), address(server, "/clip.mp4"), "clip.mp4").execute();
        } finally {
            // Stopping in finally frees the port even if execute throws; with the inline executor
            // the transfer is over by now.
            server.stop(0);
        }
        // The notification exists before the queued progress update runs.
        assertEquals(1, notifications().size());
        // Runs only the first queued main-looper task, so the text shows a non-zero percentage
        // such as 42% complete.
        shadowOf(Looper.getMainLooper()).runOneTask();
        String progress = notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(progress, progress.matches("[1-9]\\d*% complete"));

        waitUntil(() -> !broadcasts().isEmpty());
        // The file is expected in a folder named by the package, under external storage.
        File saved = new File(new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getPackageName()), "clip.mp4");
        assertEquals("fb.video.downloader.DOWNLOAD_SUCCESSFUL", broadcasts().get(0).getAction());
        assertEquals(saved.getAbsolutePath(), broadcasts().get(0).getStringExtra("filePath"));
        assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
        // The notification is gone once the download has finished.
        assertTrue(notifications().isEmpty());
        waitUntil(() -> ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
    }

    @Test
    public void droppedConnectionBroadcastsFailure() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Length 0 selects chunked encoding with no fixed size; the handler writes 30000
            // bytes, then throws, cutting the stream mid-body.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[30000]);
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped");
        });
        server.start();
        String url = address(server, "/clip.mp4");
        try {
            new DownloadTask(RuntimeEnvironment.getApplication(), url, "clip.mp4").execute();
            waitUntil(() -> !broadcasts().isEmpty());
        } finally {
            server.stop(0);
        }
        assertEquals("fb.video.downloader.DOWNLOAD_FAILED", broadcasts().get(0).getAction());
        // A failed download is not handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    @Test
    public void unreachableUrlBroadcastsFailure() throws Exception {
        // Starting and stopping a server yields a port that now refuses connections.
        HttpServer server = serve(new byte[0]);
        String url = address(server, "/clip.mp4");
        server.stop(0);

        new DownloadTask(RuntimeEnvironment.getApplication(), url, "clip.mp4").execute();

        waitUntil(() -> !broadcasts().isEmpty());
        assertEquals("fb.video.downloader.DOWNLOAD_FAILED", broadcasts().get(0).getAction());
        // The failure broadcast carries the requested url in fileUrl.
        assertEquals(url, broadcasts().get(0).getStringExtra("fileUrl"));
        // No notification is left after a failed connection.
        assertTrue(notifications().isEmpty());
    }
}
