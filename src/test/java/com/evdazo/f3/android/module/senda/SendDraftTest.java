/*
 * Robolectric tests for sending, saving and leaving the compose screen. Each test builds the
 * screen through the Screens helpers and acts through the send button, the back key, the title
 * bar's left button or saveMsg. It then reads the stored message back by id through TTMsgManager.
 * The send tests point the server URL setting at a local MessageServer, which @After stops, and
 * poll until the status leaves 10.
 */
package com.evdazo.f3.android.module.senda;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec605766.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import stubs.MessageServer;

import static com.evdazo.f3.android.module.senda.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendDraftTest {
	private MessageServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private static SharedPreferences.Editor settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesManager.FILE, Context.MODE_PRIVATE).edit();
	}

	/** Types the text and attaches the files through the file manager's result. */
	private static NewEditUI compose(String text, File... files) {
		NewEditUI screen = open(new Intent());
		content(screen).setText(text);
		for (File file : files) {
			// Each file arrives as an OK result for request 5 with its path in "file_path", so
			// attachments are added in the given order.
			screen.onActivityResult(5, NewEditUI.RESULT_OK, new Intent().putExtra("file_path", file.getPath()));
		}
		return screen;
	}

	/** The stored message once the sender has left status 10. */
	private static TTMessage sent(long id) throws InterruptedException {
		// Polls at most 200 times at 50 ms, about ten seconds, because the status changes after
		// the click has returned; a message still at 10 then fails the test.
		for (int i = 0; i < 200; i++) {
			TTMessage msg = TTMsgManager.getMessage(RuntimeEnvironment.getApplication(), id);
			if (msg.getStatus() != 10) {
				return msg;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("not sent");
	}

	@Test
	public void sendUploadsAttachmentsAndMessage() throws Exception {
		// Port 0 lets the system choose a free port; uploads and messages share one id counter
		// that starts at 1.
		server = new MessageServer(0, Files.createTempDirectory("uploads").toFile());
		settings().putString(PreferencesManager.KEY_SERVER_URL, "http://localhost:" + server.port()).commit();
		File a = file("a.txt", 300);
		File b = file("b.jpg", 5000);
		NewEditUI screen = compose("出发了", a, b);
		screen.findViewById(R.id.new_edit_btn_send).performClick();
		assertTrue(screen.isFinishing());

		// Traced: the uploads of a.txt and b.jpg take ids 1 and 2, and the message post takes 3,
		// giving "1,2" and "3". The server keeps each file as id_name, for example "1_a.txt".
		TTMessage msg = sent(1);
		assertEquals(20, msg.getStatus());
		assertEquals("1,2", msg.getAttachmentId());
		assertEquals("3", msg.getTtId());
		Map<String, String> received = server.messages.get(0);
		assertEquals("出发了", received.get("content"));
		assertEquals("1,2", received.get("attachmentId"));
		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(server.folder, "1_a.txt").toPath()));
		assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(server.folder, "2_b.jpg").toPath()));
	}

	@Test
	public void sendFailsToStatus40WhenServerIsDown() throws Exception {
		int port;
		// Binding port 0 and then closing the socket leaves a port nothing listens on, so the send
		// fails and the message ends at status 40.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		settings().putString(PreferencesManager.KEY_SERVER_URL, "http://localhost:" + port).commit();
		compose("出发了").findViewById(R.id.new_edit_btn_send).performClick();
		assertEquals(40, sent(1).getStatus());
	}

	@Test
	public void emptyTextIsNotSent() {
		// Attachments without text still count as empty: a toast shows, the screen stays open and
		// nothing is stored under id 1.
		NewEditUI screen = compose("", file("a.txt", 1));
		screen.findViewById(R.id.new_edit_btn_send).performClick();
		assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertNull(TTMsgManager.getMessage(screen, 1));
	}

	@Test
	public void backKeySaveStoresDraftAndRefreshesInbox() {
		settings().putBoolean(PreferencesManager.KEY_SEND_REPORT, true).commit();
		NewEditUI screen = compose("草稿");
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = dialog();
		assertEquals("是否保存草稿？", shadowOf(dialog).getTitle().toString());
		// The positive button stores a draft at status 10 with the report flag from the setting,
		// finishes the screen, and sends the inbox refresh as the first broadcast.
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		TTMessage draft = TTMsgManager.getMessage(screen, 1);
		assertEquals(10, draft.getStatus());
		assertEquals("草稿", draft.getContent());
		assertTrue(draft.isReport());
		assertEquals("com.evdazo.tt.ec605766.REFRESH_INBOX_LIST",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void titleBarBackCancelsOrLeavesWithoutSaving() {
		// With an attachment but no text, the left button asks first: negative keeps the screen,
		// and neutral leaves without storing anything.
		NewEditUI screen = compose("", file("a.txt", 1));
		screen.tbGetButtonLeft().performClick();
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(screen.isFinishing());
		screen.tbGetButtonLeft().performClick();
		click(dialog(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(screen.isFinishing());
		assertNull(TTMsgManager.getMessage(screen, 1));

		// With no text and no attachments, the screen finishes without any button being pressed.
		screen = compose("");
		screen.tbGetButtonLeft().performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void unsentMessagesSaveInPlaceOthersAsNewMessage() {
		// Statuses 10 and 40 are saved in place, keeping the same id and time 5. Status 20 saves a
		// new message at id+1 with a new time and leaves the old one's content unchanged. Every
		// save gets status 10.
		for (int status : new int[] { 10, 40, 20 }) {
			TTMessage stored = new TTMessage();
			stored.setStatus(status);
			stored.setTime(5);
			stored.setContent("旧");
			TTMsgManager.saveMessage(RuntimeEnvironment.getApplication(), stored);
			long id = stored.getId();
			NewEditUI screen = open(reopen(stored));
			content(screen).setText("新");
			screen.saveMsg();
			TTMessage saved = TTMsgManager.getMessage(screen, status == 20 ? id + 1 : id);
			assertEquals("新", saved.getContent());
			assertEquals(10, saved.getStatus());
			assertEquals(status != 20, saved.getTime() == 5);
			assertEquals(status == 20 ? "旧" : "新", TTMsgManager.getMessage(screen, id).getContent());
		}
	}

	@Test
	public void changedAttachmentsResetTheAttachmentId() {
		File a = file("a.txt", 1);
		TTMessage stored = new TTMessage();
		stored.setStatus(10);
		stored.setAttachments("4:::" + a);
		stored.setAttachmentId("7");
		TTMsgManager.saveMessage(RuntimeEnvironment.getApplication(), stored);
		long id = stored.getId();
		NewEditUI screen = open(reopen(stored));
		// An unchanged save keeps "7"; once another attachment is added through request 5, the
		// next save resets it to "0".
		screen.saveMsg();
		assertEquals("7", TTMsgManager.getMessage(screen, id).getAttachmentId());
		screen.onActivityResult(5, NewEditUI.RESULT_OK, new Intent().putExtra("file_path", a.getPath()));
		screen.saveMsg();
		assertEquals("0", TTMsgManager.getMessage(screen, id).getAttachmentId());
	}
}
