/*
 * Tests master-database sync. A small HTTP server from the stubs package serves a lists file, and
 * the sync screen downloads it from a typed or default URL. The parsed lists then replace the
 * static satellite map on SurveyorActivity. Each test writes the lists with four header lines in
 * front, starts the server, and walks from Locate through Settings to the sync screen. The end of
 * a sync is detected by the after-sync panel appearing, because the download runs off the main
 * thread.
 */
package com.teldatec.surveyorlite;

import static com.teldatec.surveyorlite.Screens.click;
import static com.teldatec.surveyorlite.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class SyncDatabaseTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Stays null when a test never serves, which is why the teardown checks it.
	 */
	private HttpServer server;
	private ActivityController<SurveyorActivity> locate;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	private SyncDatabaseActivity open() {
		locate = Robolectric.buildActivity(SurveyorActivity.class).setup();
		click(locate.get(), R.id.ibtnTopBarSettings);
		SettingsActivity settings = Screens.next(locate.get(), SettingsActivity.class);
		click(settings, R.id.btnMasterDbSync);
		return Screens.next(settings, SyncDatabaseActivity.class);
	}

	/** Serves lists ALL and Middle East, each holding Arabsat 5C, on the given port (0: any). */
	private String serve(int port) throws Exception {
		// Each list begins with a "satellite list:" line, and each satellite line carries seven
		// comma-separated fields after its prefix.
		return serve(port, "satellite list:ALL\nsatellite:Arabsat 5C,20.0,35786.0,0.0,37810,Saudi Arabia,1\n"
				+ "satellite list:Middle East\nsatellite:Arabsat 5C,20.0,35786.0,0.0,37810,Saudi Arabia,1\n");
	}

	/** Serves the given lines after the four header lines. */
	private String serve(int port, String lines) throws Exception {
		File lists = folder.newFile("satellites_main.txt");
		Files.write(lists.toPath(), ("# header\n# header\n# header\n# header\n" + lines).getBytes("UTF-8"));
		server = SyncServer.start(new InetSocketAddress("127.0.0.1", port), lists);
		// With port 0 the system picks a free port, so the URL is built from the port actually
		// bound.
		return "http://localhost:" + server.getAddress().getPort() + "/satellites.zip";
	}

	private static void sync(SyncDatabaseActivity activity) throws InterruptedException {
		click(activity, R.id.btnSync);
		// The after-sync panel appears for both success and failure, so the test waits for it
		// rather than for a dialog.
		Screens.waitFor(() -> activity.findViewById(R.id.llAfterSync).getVisibility() == View.VISIBLE);
	}

	@Test
	public void syncedListsReachLocate() throws Exception {
		String url = serve(0);
		SyncDatabaseActivity activity = open();

		EditText field = (EditText) activity.findViewById(R.id.etMasterDB_Url);
		field.setText(url);
		// Done commits the URL here; typedUrlIsSyncedWithoutDone shows that sync also reads the
		// field without it.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		sync(activity);

		assertEquals("SYNCHRONIZATION SUCCEEDED", text(activity, R.id.tvSyncedView));
		assertEquals(url, text(activity, R.id.tvMasterDB_Url));
		// Besides being shown, the synced URL is kept on the application object.
		assertEquals(url, ((SurveyorApplication) activity.getApplication()).download_url);
		assertEquals("Arabsat 5C", SurveyorActivity.satellites.get("Middle East").get(0).getName());

		// Done returns the screen to its before-sync panel.
		click(activity, R.id.btnSyncDone);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llBeforeSync).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.llAfterSync).getVisibility());

		// Back on Locate the synced lists are in use, enabled as the saved choice says
		locate.pause().resume();
		assertEquals("Arabsat 5C", text(locate.get(), R.id.tvSatName));
		assertEquals(Integer.valueOf(1), SurveyorActivity.satelliteLists.get("Middle East"));
		shadowOf(Screens.locationManager()).simulateLocation(Screens.fix(LocationManager.GPS_PROVIDER, 40, 13, 5));
		Screens.idle();
		click(locate.get(), R.id.btnLocateAllSats);
		// With a fix posted, locate-all is pressed twice, and the only synced satellite is still
		// the one shown.
		click(locate.get(), R.id.btnLocateAllSats);
		assertEquals("Arabsat 5C", text(locate.get(), R.id.tvSatName));
	}

	@Test
	public void typedUrlIsSyncedWithoutDone() throws Exception {
		String url = serve(0);
		SyncDatabaseActivity activity = open();

		((EditText) activity.findViewById(R.id.etMasterDB_Url)).setText(url);
		sync(activity);

		assertEquals("SYNCHRONIZATION SUCCEEDED", text(activity, R.id.tvSyncedView));
		assertEquals(url, text(activity, R.id.tvMasterDB_Url));
	}

	@Test
	public void defaultUrlReachesTheStandIn() throws Exception {
		// The server listens on port 80 so that the default URL reaches it in this test.
		serve(80);
		SyncDatabaseActivity activity = open();

		click(activity, R.id.btnDefault);
		assertEquals(activity.default_url, text(activity, R.id.etMasterDB_Url));
		sync(activity);

		assertEquals("SYNCHRONIZATION SUCCEEDED", text(activity, R.id.tvSyncedView));
		assertEquals(activity.default_url, text(activity, R.id.tvMasterDB_Url));
		assertTrue(SurveyorActivity.satellites.containsKey("Middle East"));
	}

	@Test
	public void malformedSatelliteLinesAreSkipped() throws Exception {
		// Three bad lines: one before any list header, one with only two fields, and one with a
		// non-numeric second field. Only the last line is kept.
		String url = serve(0, "satellite:Before Any List,20.0,35786.0,0.0,1,Nowhere,1\nsatellite list:ALL\n"
				+ "satellite:Too Few,20.0\nsatellite:Not A Number,east,35786.0,0.0,2,Nowhere,1\n"
				+ "satellite:Arabsat 5C,20.0,35786.0,0.0,37810,Saudi Arabia,1\n");
		SyncDatabaseActivity activity = open();

		((EditText) activity.findViewById(R.id.etMasterDB_Url)).setText(url);
		sync(activity);

		assertEquals("SYNCHRONIZATION SUCCEEDED", text(activity, R.id.tvSyncedView));
		assertEquals(1, SurveyorActivity.satellites.get("ALL").size());
		// The next start reads the synced file too
		assertEquals("Arabsat 5C", text(Robolectric.buildActivity(SurveyorActivity.class).setup().get(), R.id.tvSatName));
	}

	@Test
	public void anUnreachableServerFails() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			// Opening and closing a socket gives a port that was free and now has no listener, so
			// the connection is refused.
			closedPort = socket.getLocalPort();
		}
		SyncDatabaseActivity activity = open();
		// Holding the reference lets the check below compare identity rather than contents.
		Object lists = SurveyorActivity.satellites;

		((EditText) activity.findViewById(R.id.etMasterDB_Url)).setText("http://localhost:" + closedPort + "/satellites.zip");
		sync(activity);

		assertEquals("SYNCHRONIZATION FAILED", text(activity, R.id.tvSyncedView));
		assertSame("the lists in place stay, not rebuilt", lists, SurveyorActivity.satellites);
		// The bundled Europe list is still present after the failed sync.
		assertTrue(SurveyorActivity.satellites.containsKey("Europe"));
	}
}
