/*
 * Before each test, an HTTPS server from the stubs package is started with a keystore and a
 * mailbox file, and then Locate is built. Sends run off the main thread, so the outcome is found
 * by polling for the latest alert that is not a progress dialog. Each send is checked twice: by
 * its dialog text and by what reached the mailbox. A successful send must keep its screen open
 * until OK is pressed.
 */
package com.teldatec.surveyorlite;

import static com.teldatec.surveyorlite.Screens.click;
import static com.teldatec.surveyorlite.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ReconnApiServer;

/** Verify, request info, video and support email; the Reconn web API is the stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ReconnApiTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Receives what the server is sent; mail() reads a missing file as an empty mailbox.
	 */
	private File mailbox;
	private HttpsServer server;
	private SurveyorActivity locate;

	@Before
	public void startServer() throws Exception {
		mailbox = new File(folder.getRoot(), "mailbox");
		// The server starts before Locate is built and stops after each test, and the temporary
		// folder is new each time, so no mail carries over between tests.
		server = ReconnApiServer.start(new InetSocketAddress("127.0.0.1", 443), new File("target/reconn-keystore.p12"),
				"changeit".toCharArray(), mailbox);
		locate = Robolectric.buildActivity(SurveyorActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String mail() throws Exception {
		return mailbox.exists() ? new String(Files.readAllBytes(mailbox.toPath()), "UTF-8") : "";
	}

	private static String resultMessage() throws InterruptedException {
		// A send first shows a progress dialog, so polling goes on until the latest alert is a
		// plain one carrying the outcome message.
		Screens.waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && !(dialog instanceof ProgressDialog);
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The sent message stays on the screen until OK, then the screen is left. */
	private static void leavesOnOk(android.app.Activity activity) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Checking before OK shows that success does not close the screen at once; the idle after
		// the click lets the OK handler run and finish it.
		assertTrue(alert.isShowing());
		assertFalse(activity.isFinishing());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertTrue(activity.isFinishing());
	}

	private VerifyCompActivity openVerify() {
		click(locate, R.id.btnNavVerify);
		return Screens.next(locate, VerifyCompActivity.class);
	}

	/**
	 * Request info lies two screens deep: Verify from Locate, then its request-info button.
	 */
	private LearnMoreActivity openRequestInfo() {
		VerifyCompActivity verify = openVerify();
		click(verify, R.id.request_info_button);
		return Screens.next(verify, LearnMoreActivity.class);
	}

	/**
	 * Support is reached through Settings rather than directly from Locate.
	 */
	private EmailActivity openSupport() {
		click(locate, R.id.ibtnTopBarSettings);
		SettingsActivity settings = Screens.next(locate, SettingsActivity.class);
		click(settings, R.id.btnSupport);
		return Screens.next(settings, EmailActivity.class);
	}

	private static void fill(android.app.Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	@Test
	public void requestInfoSendsTheChosenOptionsAndDetails() throws Exception {
		LearnMoreActivity activity = openRequestInfo();
		fill(activity, R.id.name_field, "Ana Ruiz");
		fill(activity, R.id.email_field, "ana@example.org");
		fill(activity, R.id.phone_field, "555 0100");
		// The third option is picked; the mail check below shows it sends both the demonstration
		// sentence and the pricing sentence.
		click(activity, R.id.radio3);

		click(activity, R.id.btnEmailSend);

		assertEquals("Your message has been sent.", resultMessage());
		// The body holds the name, the email, a blank line, the phone and then the option text,
		// with blank lines between them as shown.
		assertTrue(mail().contains("Subject: Surveyor Lite - Request Info\n\nAna Ruiz\nana@example.org\n\n555 0100\n\n"
				+ "We request on an onsite demonstration of the Reconn toolkit. We request pricing and availability of the Reconn toolkit."));
		leavesOnOk(activity);
	}

	@Test
	public void requestInfoWithAMissingFieldSendsNothing() throws Exception {
		LearnMoreActivity activity = openRequestInfo();
		fill(activity, R.id.name_field, "Ana Ruiz");
		fill(activity, R.id.phone_field, "555 0100");

		// The email field is left empty, and the empty mailbox afterwards shows the check runs
		// before any request is made.
		click(activity, R.id.btnEmailSend);

		assertEquals("Please enter your name , email address and phone number.", resultMessage());
		assertEquals("", mail());
	}

	@Test
	public void supportEmailNeedsAContactAndIsSent() throws Exception {
		EmailActivity activity = openSupport();
		// The To field comes filled with the support address followed by a comma.
		assertEquals("support@mail.example,", text(activity, R.id.etToField));
		fill(activity, R.id.etMessageField, "Dish will not peak");

		click(activity, R.id.btnSend);
		// A message without contact details is refused on the screen, and nothing reaches the
		// server.
		assertEquals("Please enter your contact information", resultMessage());
		assertEquals("", mail());

		fill(activity, R.id.etContactField, "installer@example.org");
		click(activity, R.id.btnSend);
		assertEquals("Your message has been sent.", resultMessage());
		// The body gives the contact line, a blank line, then the message indented by two spaces.
		assertTrue(mail().contains("Subject: Surveyor Lite Support Request\n\nContact : installer@example.org\n\n  Message : Dish will not peak"));
		leavesOnOk(activity);
	}

	@Test
	public void withTheServerDownTheSendFails() throws Exception {
		// With the server stopped before the send, the connection fails and the screen stays open
		// so the user can retry.
		server.stop(0);
		EmailActivity activity = openSupport();
		fill(activity, R.id.etContactField, "installer@example.org");

		click(activity, R.id.btnSend);

		assertEquals("Unable to send message. Please try again.", resultMessage());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void videoPlaysAndLeavesOnErrorOrCompletion() {
		VerifyCompActivity verify = openVerify();
		click(verify, R.id.watch_video_button);
		VideoActivity video = Screens.next(verify, VideoActivity.class);
		VideoView view = (VideoView) video.findViewById(R.id.surface_view);
		// Only the extension of the video URI is checked.
		assertTrue(shadowOf(view).getVideoURIString().endsWith(".mp4"));

		// The error listener is called directly with an arbitrary code; the screen answers with an
		// alert whose OK finishes it.
		shadowOf(view).getOnErrorListener().onError(null, 1, 0);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("There was an error loading the video.", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertTrue(video.isFinishing());

		// A second instance covers the completion path, which finishes the screen without any
		// dialog.
		VideoActivity second = Robolectric.buildActivity(VideoActivity.class).setup().get();
		shadowOf((VideoView) second.findViewById(R.id.surface_view)).getOnCompletionListener().onCompletion(null);
		assertTrue(second.isFinishing());
	}

	@Test
	public void verifyScreensShowTheDataAndGoBack() {
		// The details screen, built on its own, shows the current satellite and closes on the
		// Locate navigation button.
		VerifyActivity details = Robolectric.buildActivity(VerifyActivity.class).setup().get();
		assertEquals("Hot Bird 13B", text(details, R.id.tvSatName));
		click(details, R.id.btnNavLocate);
		assertTrue(details.isFinishing());

		VerifyCompActivity verify = openVerify();
		click(verify, R.id.ibtnBack);
		assertTrue(verify.isFinishing());
	}
}
