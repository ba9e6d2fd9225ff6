package com.teldatec.surveyorlite;

import static com.teldatec.surveyorlite.Screens.click;
import static com.teldatec.surveyorlite.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class SyncDatabaseTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	private SyncDatabaseActivity open() {
		SurveyorActivity locate = Robolectric.buildActivity(SurveyorActivity.class).setup().get();
		click(locate, R.id.ibtnTopBarSettings);
		SettingsActivity settings = Screens.next(locate, SettingsActivity.class);
		click(settings, R.id.btnMasterDbSync);
		return Screens.next(settings, SyncDatabaseActivity.class);
	}

	private static void sync(SyncDatabaseActivity activity) throws InterruptedException {
		click(activity, R.id.btnSync);
		Screens.waitFor(() -> activity.findViewById(R.id.llAfterSync).getVisibility() == View.VISIBLE);
	}

	@Test
	public void enteredUrlDownloadsUnzipsAndReloadsTheLists() throws Exception {
		File lists = folder.newFile("satellites_main.txt");
		Files.write(lists.toPath(), ("# header\n# header\n# header\n# header\n"
				+ "satellite list:ALL\nsatellite:Arabsat 5C,20.0,35786.0,0.0,37810,Saudi Arabia,1\n"
				+ "satellite list:Middle East\nsatellite:Arabsat 5C,20.0,35786.0,0.0,37810,Saudi Arabia,1\n").getBytes("UTF-8"));
		server = SyncServer.start(new InetSocketAddress("127.0.0.1", 0), lists);
		String url = "http://localhost:" + server.getAddress().getPort() + "/satellites.zip";
		SyncDatabaseActivity activity = open();

		EditText field = (EditText) activity.findViewById(R.id.etMasterDB_Url);
		field.setText(url);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		sync(activity);

		assertEquals("SYNCHRONIZATION SUCCEEDED", text(activity, R.id.tvSyncedView));
		assertEquals(url, text(activity, R.id.tvMasterDB_Url));
		assertEquals(url, ((SurveyorApplication) activity.getApplication()).download_url);
		assertTrue(SurveyorActivity.satellites.containsKey("Middle East"));
		assertEquals("Arabsat 5C", SurveyorActivity.satellites.get("Middle East").get(0).getName());

		click(activity, R.id.btnSyncDone);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llBeforeSync).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.llAfterSync).getVisibility());
	}

	@Test
	public void defaultUrlIsFilledAndUsedAndAnUnreachableServerFails() throws Exception {
		SyncDatabaseActivity activity = open();

		click(activity, R.id.btnDefault);
		String defaultUrl = text(activity, R.id.etMasterDB_Url);
		assertEquals(activity.default_url, defaultUrl);
		sync(activity);

		assertEquals("SYNCHRONIZATION FAILED", text(activity, R.id.tvSyncedView));
		assertEquals(defaultUrl, text(activity, R.id.tvMasterDB_Url));
		assertTrue("the lists in place stay", SurveyorActivity.satellites.containsKey("Europe"));
	}
}
