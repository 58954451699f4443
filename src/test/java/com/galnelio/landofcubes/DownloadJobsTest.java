/*
 * Drives the app's download jobs end to end. Each test starts a local HTTP server over a fresh
 * temp directory, sends game messages through the launched MainActivity and waits for the app's
 * replies to JS. Hotfix zips are fetched into hotfix/ and unpacked into the game cache under
 * http/landofcubes. NewVersion fetches an APK into pkg/ and opens the installer, and ChkNetWork
 * reports the download state. DownloadUtils is also called directly to check its callbacks.
 */
package com.galnelio.landofcubes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.galnelio.landofcubes.utils.download.DownloadUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.jessyan.progressmanager.body.ProgressInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The download server of the app's URLs (downloads.example, 127.0.0.1 by stubs/hosts) serves these tests' files. */
public class DownloadJobsTest extends JobsTestBase {

    /**
     * chkNetWorkTellsIdleDownloadingOrUnable reassigns this field, so stopServing stops whichever
     * server is current.
     */
    private HttpServer server;
    /**
     * Temp directory whose files the server returns, by path relative to /landofcubes/.
     */
    private File served;

    @Before
    public void serve() throws Exception {
        served = Files.createTempDirectory("served").toFile();
        // The port is fixed because the app's download URLs point at it; backlog 0 leaves the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 11447), 0);
        server.createContext("/landofcubes/", exchange -> {
            // Strips the context prefix, so a request for /landofcubes/a.zip reads a.zip from the
            // served directory.
            File file = new File(served, exchange.getRequestURI().getPath().substring("/landofcubes/".length()));
            if (!file.isFile()) {
                // A length of -1 means no body; an unknown file gets 404, so the app takes its
                // failure path.
                exchange.sendResponseHeaders(404, -1);
            } else if (exchange.getRequestMethod().equals("HEAD")) {
                // HEAD gets the same Content-Length a GET would send, with no body.
                exchange.getResponseHeaders().set("Content-Length", "" + file.length());
                exchange.sendResponseHeaders(200, -1);
            } else {
                // Sending a known length lets the client report the content length in its
                // progress, which the 50000-byte test checks.
                exchange.sendResponseHeaders(200, file.length());
                Files.copy(file.toPath(), exchange.getResponseBody());
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServing() {
        server.stop(0);
    }

    /**
     * Writes a zip into the served directory from alternating path and content arguments; an odd
     * count fails on the missing last content. A path ending in / with empty content makes a
     * directory entry.
     */
    private void zip(String name, String... pathsAndContents) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(new File(served, name).toPath()))) {
            for (int i = 0; i < pathsAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(pathsAndContents[i]));
                zip.write(pathsAndContents[i + 1].getBytes());
                zip.closeEntry();
            }
        }
    }

    @Test
    public void hotfixDownloadsBothZipsAndUnzipsThemIntoTheGameCache() throws Exception {
        // a.zip holds a directory entry and a file inside it, so both entry kinds go through the
        // unzip.
        zip("a.zip", "js/", "", "js/main.js", "var a = 1;");
        zip("b.zip", "b.json", "{}");

        // Names are sent without .zip; the app appends it, as the hotfix/a.zip file and the _a.zip
        // progress message show.
        send("Hotfix,a,b");
        await(() -> toJs.contains("HOTFIXED"));

        assertTrue(new File(root(), "hotfix/a.zip").isFile());
        assertTrue(new File(root(), "hotfix/b.zip").isFile());
        // The file from inside the zip lands in the game cache with its contents intact.
        assertEquals("var a = 1;", new String(Files.readAllBytes(new File(root(), "http/landofcubes/js/main.js").toPath())));
        assertTrue(new File(root(), "http/landofcubes/b.json").isFile());
        assertTrue(toJs.stream().anyMatch(m -> m.startsWith("APKDOWNLOADING_") && m.endsWith("_a.zip")));
    }

    @Test
    public void hotfixZipMissingOnTheServerFailsAndIsDropped() throws Exception {
        // No missing.zip is served, so the GET gets 404.
        send("Hotfix,missing");
        await(() -> toJs.contains("DOWNLOADFAILED"));
        // Both static maps are keyed by file name, and the failed job has to be gone from each.
        assertFalse(MainActivity.itemInfoMap.containsKey("missing.zip"));
        assertFalse(MainActivity.taskMap.containsKey("missing.zip"));
    }

    @Test
    public void newVersionNeedsInstallPermissionWhichReqInstallPermissionAsksFor() {
        // Robolectric starts without install permission, so the app answers at once and downloads
        // nothing.
        send("NewVersion");
        assertEquals("NOINSTALLPERMISSION", toJs.get(toJs.size() - 1));

        send("ReqInstallPermission");
        // Other activities may already be queued, so started intents are skipped until the
        // unknown-sources settings screen turns up.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        while (settings != null && !Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(settings.getAction())) {
            settings = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(settings);
        // The settings screen opens for this app's own package.
        assertEquals("package:com.galnelio.landofcubes", settings.getData().toString());
    }

    @Test
    public void newVersionDownloadsTheApkClearsTheHotfixAndOpensTheInstaller() throws Exception {
        // Both APK variants are served, 200000 zero bytes each; the assertions below expect
        // release.apk.
        Files.write(new File(served, "release.apk").toPath(), new byte[200000]);
        Files.write(new File(served, "release_x86.apk").toPath(), new byte[200000]);
        // A stale file in the game cache, which a new version must delete.
        File cached = new File(root(), "http/landofcubes/old.js");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        // With install permission granted, NewVersion gets past the NOINSTALLPERMISSION answer.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);

        send("NewVersion");
        // A one-element array lets the lambda keep the intent it found; the wait goes on until an
        // ACTION_VIEW is started.
        Intent[] install = new Intent[1];
        await(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));

        // The installer gets a FileProvider content Uri for pkg/release.apk, and the full 200000
        // bytes were written.
        assertEquals("content://com.galnelio.landofcubes.fileprovider/files/pkg/release.apk", install[0].getData().toString());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(200000, new File(root(), "pkg/release.apk").length());
        assertTrue(toJs.stream().anyMatch(m -> m.startsWith("APKDOWNLOADING_") && m.endsWith("_release.apk")));
        assertFalse(cached.exists());

        // a hotfix while the APK waits for its install is applied, and leaves the APK alone
        zip("a.zip", "a.js", "");
        send("Hotfix,a");
        await(() -> toJs.contains("HOTFIXED"));
        assertTrue(new File(root(), "http/landofcubes/a.js").isFile());
        // No further activity start means the hotfix didn't reopen the installer.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newVersionAgainPausesTheDownloadAndOnceMoreResumesIt() {
        // Permission is granted so each NewVersion reaches the download job and not the permission
        // answer.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        send("NewVersion");
        // Each repeat flips the status of the PKG_NAME entry: 1, then 2, then 1 again, read after
        // the main looper has idled.
        assertEquals(1, MainActivity.itemInfoMap.get(MainActivity.PKG_NAME).status);
        send("NewVersion");
        assertEquals(2, MainActivity.itemInfoMap.get(MainActivity.PKG_NAME).status);
        send("NewVersion");
        assertEquals(1, MainActivity.itemInfoMap.get(MainActivity.PKG_NAME).status);
    }

    @Test
    public void chkNetWorkTellsIdleDownloadingOrUnable() throws Exception {
        send("ChkNetWork");
        // With no job running, the answer is NETWORK_IDLE.
        assertEquals("NETWORK_IDLE", toJs.get(toJs.size() - 1));

        server.stop(0);
        // The server is rebuilt on the same port with a thread pool, so one stalled GET doesn't
        // block other requests.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 11447), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        // Every path claims 100000 bytes but sends 10 and stalls for 3 seconds, keeping the job
        // running while the test checks.
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Length", "100000");
            exchange.sendResponseHeaders(200, exchange.getRequestMethod().equals("HEAD") ? -1 : 100000);
            if (!exchange.getRequestMethod().equals("HEAD")) {
                exchange.getResponseBody().write(new byte[10]);
                exchange.getResponseBody().flush();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ignored) {
                }
            }
            exchange.close();
        });
        server.start();
        send("Hotfix,slow");
        // A progress message for slow.zip shows the download has started.
        await(() -> toJs.stream().anyMatch(m -> m.endsWith("_slow.zip")));
        send("ChkNetWork");
        assertEquals("NETWORK_DOWNLOADING", toJs.get(toJs.size() - 1));

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the answer is NETWORK_UNABLE, even though the download is still
        // running.
        shadowOf(manager).setActiveNetworkInfo(null);
        send("ChkNetWork");
        assertEquals("NETWORK_UNABLE", toJs.get(toJs.size() - 1));
    }

    @Test
    public void downloadUtilsWritesTheFileWithProgressOrFails() throws Exception {
        Files.write(new File(served, "data.bin").toPath(), new byte[50000]);
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl");
        List<ProgressInfo> progress = new ArrayList<>();
        List<String> ends = new ArrayList<>();
        DownloadUtils.OnDownloadListener listener = new DownloadUtils.OnDownloadListener() {
            public void onDownloadSuccess() {
                // Records which looper the success callback ran on; the test requires the main
                // one.
                ends.add("success on " + (android.os.Looper.myLooper() == getMainLooper() ? "main" : "other"));
            }

            public void onDownloading(ProgressInfo info) {
                progress.add(info);
            }

            public void onDownloadFailed() {
                ends.add("failed");
            }
        };

        // The host name resolves to the local server, as the class comment says.
        DownloadUtils.getInstance().download("http://downloads.example:11447/landofcubes/data.bin", dir.getPath(), "data.bin", listener);
        await(() -> !ends.isEmpty());
        assertEquals("success on main", ends.get(0));
        assertEquals(50000, new File(dir, "data.bin").length());
        // The last progress report must show all 50000 bytes read out of a 50000-byte content
        // length.
        assertEquals(50000, progress.get(progress.size() - 1).getCurrentBytes());
        assertEquals(50000, progress.get(progress.size() - 1).getContentLength());

        ends.clear();
        DownloadUtils.getInstance().download("http://downloads.example:11447/landofcubes/missing.bin", dir.getPath(), "missing.bin", listener);
        await(() -> !ends.isEmpty());
        assertEquals("failed", ends.get(0));
        // A 404 leaves no partial file behind.
        assertFalse(new File(dir, "missing.bin").exists());

        ends.clear();
        // Nothing listens on port 1 locally, so the connection fails before any response arrives.
        DownloadUtils.getInstance().download("http://127.0.0.1:1/landofcubes/data.bin", dir.getPath(), "none.bin", listener);
        await(() -> !ends.isEmpty());
        assertEquals("failed", ends.get(0));
    }
}
