/*
 * Downloads an area of map tiles through OsmDownloaderActivity from a tile server run as a
 * separate Java process on a free loopback port. Setup finds a free port, launches TileServer.java
 * with it and waits until the port accepts connections; teardown kills the process. The test
 * points the tile URL preference at that server, grants storage permission, registers free space,
 * picks an area at zoom 16 and names it in the dialog. It then waits for the DBHelper catalogue
 * entry, checks that the archive holds tiles, and renames and deletes the entry.
 */
package soltetec.viavi.com.eagleeye.common.MapDownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;

/** Downloads an area from the tile server stand-in (stubs/tileserver) on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class OsmDownloaderActivityTest {
    private Process tileServer;
    private int port;

    @Before
    public void startTileServer() throws Exception {
        // The socket is opened only to learn a free port, and it is closed before the server
        // process binds that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Runs the source file directly with this JVM's java launcher. Output is discarded, so a
        // server that fails to start shows only as the await below timing out.
        tileServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/tileserver/TileServer.java",
                String.valueOf(port)).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        await(() -> {
            // A successful connect means the server is listening; a refused connection returns
            // false and the loop tries again.
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @After
    public void stopTileServer() {
        tileServer.destroy();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 600 tries at 100 ms, about a minute, with the main looper drained each time; the
        // download here takes longer than the other waits.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void downloadWritesAnArchiveThatTheCatalogueListsRenamesAndDeletes() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("osm_tile_url", "http://127.0.0.1:" + port + "/").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers 1000000 blocks for the data directory, all free and available, so free space
        // does not hold the download back.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);
        Activity a = Robolectric.buildActivity(OsmDownloaderActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        MapView map = a.findViewById(R.id.osm_mapview);
        // Zoom 16 over this centre fixes which tiles the download covers.
        map.getController().setZoom(16.0);
        map.getController().setCenter(new GeoPoint(48.8566, 2.3522));

        a.findViewById(R.id.osm_map_download).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_mapdownload_areaname)).setText("Harbour");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The archive file and the catalogue row are both named after the area name typed into the
        // dialog.
        File archive = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP + "Harbour.sqlite");
        DBHelper catalogue = new DBHelper(a, EagleeyeUtils.PATH_EAGLE_OFFLINEMAP + "MapList.db", null, 1);
        // The catalogue row is the signal that the download was recorded; the tiles table is only
        // read after it appears.
        await(() -> !catalogue.getResult("Harbour").isEmpty());
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(archive.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             android.database.Cursor c = db.rawQuery("SELECT COUNT(*) FROM tiles", null)) {
            assertTrue(c.moveToFirst() && c.getInt(0) > 0);
        }

        // Exactly one entry shows the download was catalogued once. Renaming moves it from Harbour
        // to Dock, and the second field of getMapInfo holds the new name.
        assertEquals(1, catalogue.getProfilesCount());
        catalogue.update("Harbour", "Dock");
        assertTrue(catalogue.getResult("Harbour").isEmpty());
        assertEquals("Dock", catalogue.getMapInfo("Dock")[1]);
        catalogue.delete("Dock");
        assertEquals(0, catalogue.getProfilesCount());
    }
}
