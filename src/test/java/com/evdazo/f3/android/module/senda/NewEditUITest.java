/*
 * Drives NewEditUI under Robolectric through each way in: opened blank, reopened from a stored
 * TTMessage, forwarded, shared into, and fed by the camera, gallery, voice, video and file manager
 * screens. Checks go by the shown rows, the "type:::path" attachments string, the stored message,
 * toasts and started intents, and sizes follow FileListAdapter.formatSize.
 */
package com.evdazo.f3.android.module.senda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.VideoView;

import com.evdazo.f3.ec605766.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static com.evdazo.f3.android.module.senda.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewEditUITest {
	@Test
	public void opensEmptyComposeScreen() {
		NewEditUI screen = open(new Intent(Intent.ACTION_MAIN));
		assertEquals("", content(screen).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.layout_foward).getVisibility());
		assertEquals(Collections.emptyList(), rows(screen));
		assertNull(dialog());
	}

	@Test
	public void withoutStorageTheDialogClosesTheScreen() {
		// With external storage reported as removed, setup shows an alert at once, and its
		// positive button finishes the screen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		NewEditUI screen = Robolectric.buildActivity(NewEditUI.class).setup().get();
		AlertDialog dialog = dialog();
		assertEquals("请先插入SD卡，再操作", shadowOf(dialog).getMessage().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void reopensMessageWithItsAttachments() {
		File small = file("a.jpg", 1536);
		File big = file("b.mp4", 2621440);
		// The "bad" entry has no ":::" and is dropped from both the rows and getAttachments. 1536
		// bytes is 1.5 KiB, shown as 1.5K. 2621440 bytes is 2560 KiB, which is above 1024, so 2560
		// / 1024.0 = 2.5 gives 2.5M.
		TTMessage msg = message("1:::" + small + ",bad,3:::" + big);
		msg.setContent("你好");
		NewEditUI screen = open(reopen(msg));
		assertEquals("你好", content(screen).getText().toString());
		assertEquals(Arrays.asList("a.jpg 1.5K", "b.mp4 2.5M"), rows(screen));
		assertEquals("1:::" + small + ",3:::" + big, screen.getAttachments());
	}

	@Test
	public void forwardShowsPanelAndItsCrossRemovesTheForward() {
		TTMessage original = new TTMessage();
		original.setMailId("m42");
		// Type 4 with an item makes a forward: saving stores the item's mailId as forwardId, and
		// the first saved row has id 1.
		NewEditUI screen = open(new Intent().putExtra("item", original).putExtra("type", 4));
		screen.saveMsg();
		assertEquals("m42", TTMsgManager.getMessage(screen, 1).getForwardId());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_foward).getVisibility());

		// btn_del_subject drops the forward: the panel hides, and the next save updates the same
		// row with a null forwardId.
		screen.findViewById(R.id.btn_del_subject).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.layout_foward).getVisibility());
		screen.saveMsg();
		assertNull(TTMsgManager.getMessage(screen, 1).getForwardId());
	}

	@Test
	public void sharePrefillsTextAndAttachesFileButNotFromAppData() throws Exception {
		File shared = file("s.png", 2048);
		NewEditUI screen = open(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "看这个")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)));
		assertEquals("看这个", content(screen).getText().toString());
		assertEquals(Arrays.asList("s.png 2.0K"), rows(screen));

		MediaProvider.file = shared;
		// A content URI is resolved to its file path and attached with prefix 1.
		screen = open(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, MediaProvider.URI));
		assertEquals("1:::" + shared, screen.getAttachments());

		File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "own.db");
		own.createNewFile();
		// A file under the app's own files directory is not attached.
		screen = open(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(own)));
		assertEquals(Collections.emptyList(), rows(screen));
	}

	@Test
	public void faceIconIsKeptInSavedTextAndShownAgain() {
		NewEditUI screen = open(new Intent());
		content(screen).setText("ab");
		// Request code 1 with a faceID inserts the token at the cursor, which setText left at 0,
		// so the saved text is "[f7]ab".
		screen.onActivityResult(1, NewEditUI.RESULT_OK, new Intent().putExtra("faceID", 7));
		screen.saveMsg();
		TTMessage saved = TTMsgManager.getMessage(screen, 1);
		assertEquals("[f7]ab", saved.getContent());

		// Reopening shows the token as one ImageSpan again; "[f7]" is four characters, so the span
		// ends at 4.
		Spanned shown = (Spanned) content(open(reopen(saved))).getText();
		ImageSpan[] icons = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(1, icons.length);
		assertEquals(4, shown.getSpanEnd(icons[0]));
	}

	@Test
	public void longPressDeleteRemovesTheAttachment() {
		File a = file("a.txt", 10);
		File b = file("b.txt", 10);
		NewEditUI screen = open(reopen(message("4:::" + a + ",4:::" + b)));
		ListView list = screen.findViewById(R.id.list);
		// The ListView creates its row views only once laid out, so it is given a size before
		// getChildAt(0).
		list.layout(0, 0, 480, 800);
		list.getChildAt(0).showContextMenu();
		AlertDialog menu = dialog();
		assertEquals("删除", menu.getListView().getAdapter().getItem(0).toString());
		// The menu's only item deletes; the remaining 10-byte file gives 10 / 1024.0 = 0.0097...,
		// cut to 0.0K.
		shadowOf(menu).clickOnItem(0);
		idle();
		assertEquals(Arrays.asList("b.txt 0.0K"), rows(screen));
		assertEquals("4:::" + b, screen.getAttachments());
	}

	@Test
	public void userSuccessBroadcastReenablesSend() {
		NewEditUI screen = open(new Intent());
		Button send = screen.findViewById(R.id.new_edit_btn_send);
		send.setEnabled(false);
		// UI.registerUIReceiver only posts the intent to a handler, so that message must run
		// through idle before the button is checked.
		screen.sendBroadcast(new Intent("com.evdazo.tt.ec605766.ASYNC_USER_SUCCESS"));
		idle();
		assertTrue(send.isEnabled());
	}

	@Test
	public void clickedAttachmentsOpenInTheirPlayerOrViewer() {
		String[] names = { "v.mp4", "r.amr", "p.jpg", "a.doc", "b.ppt", "c.pdf", "d.xyz" };
		// Prefixes follow the attachment type: 3 video, 2 voice, 1 picture (the loop's i == 2),
		// and 4 for the other files.
		String attachments = "3:::" + file(names[0], 1) + ",2:::" + file(names[1], 1);
		for (int i = 2; i < names.length; i++) {
			attachments += "," + (i == 2 ? 1 : 4) + ":::" + file(names[i], 1);
		}
		NewEditUI screen = open(reopen(message(attachments)));
		ListView list = screen.findViewById(R.id.list);

		// A video row starts VideoPreviewUI, built here to check that its VideoView got the path
		// and started.
		shadowOf(list).performItemClick(0);
		Intent started = shadowOf(screen).getNextStartedActivity();
		ViewGroup shown = Robolectric.buildActivity(VideoPreviewUI.class, started).setup().get().findViewById(android.R.id.content);
		VideoView video = (VideoView) shown.getChildAt(0);
		assertTrue(shadowOf(video).getVideoPath().endsWith(names[0]));
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		shadowOf(list).performItemClick(1);
		started = shadowOf(screen).getNextStartedActivity();
		// ShadowMediaPlayer needs media info for a data source before it will prepare it, here
		// 1000 ms long.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(started.getStringExtra("voicefile")),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<VoicePreviewUI> voice = Robolectric.buildActivity(VoicePreviewUI.class, started).setup();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(voice.get().player).getState());
		// Destroying the voice screen releases its player, which leaves it in the END state.
		voice.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(voice.get().player).getState());

		String[] types = { "image/*", "application/msword", "application/vnd.ms-powerpoint", "application/pdf" };
		for (int i = 0; i < types.length; i++) {
			// Rows 2 to 5 open ACTION_VIEW with the MIME type matching the extension and the file
			// as data.
			shadowOf(list).performItemClick(i + 2);
			started = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(types[i], started.getType());
			assertEquals(names[i + 2], started.getData().getLastPathSegment());
		}
		// An unknown extension starts nothing and shows a toast instead.
		shadowOf(list).performItemClick(6);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("无法打开", ShadowToast.getTextOfLatestToast());
	}

	/** The camera or camcorder app's part: writes the file it was asked for and answers OK. */
	static void capture(Activity screen) {
		// Writes 1536 bytes under the file name the capture intent asks for, so CameraUI's exists
		// check passes and the size reads 1.5K.
		Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
		file(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment(), 1536);
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
	}

	@Test
	public void cameraPictureIsAttached() {
		NewEditUI screen = open(new Intent());
		screen.findViewById(R.id.new_edit_btn_pic).performClick();
		screen.pw.getContentView().findViewById(R.id.btn_pic_camera).performClick();
		// The picpath CameraUI returns is the file the screen lists and stores with prefix 1.
		File taken = new File(shadowOf(answer(screen, CameraUI.class, c -> capture(c))).getResultIntent().getStringExtra("picpath"));
		assertEquals(Arrays.asList(taken.getName() + " 1.5K"), rows(screen));
		assertEquals("1:::" + taken, screen.getAttachments());
	}

	@Test
	public void galleryPictureIsAttachedAndCancelAddsNothing() {
		NewEditUI screen = open(new Intent());
		screen.findViewById(R.id.new_edit_btn_pic).performClick();
		// Cancel leaves pw hidden and starts no activity.
		screen.pw.getContentView().findViewById(R.id.btn_pic_cancel).performClick();
		assertFalse(screen.pw.isShowing());
		assertNull(shadowOf(screen).getNextStartedActivity());

		screen.findViewById(R.id.new_edit_btn_pic).performClick();
		screen.pw.getContentView().findViewById(R.id.btn_pic_photo).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		MediaProvider.file = file("DCIM/p.jpg", 2048);
		// The picked content URI resolves to DCIM/p.jpg, 2048 bytes, listed as 2.0K.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaProvider.URI));
		assertEquals(Arrays.asList("p.jpg 2.0K"), rows(screen));
	}

	@Test
	public void voiceRecordingIsAttached() {
		NewEditUI screen = open(new Intent());
		screen.findViewById(R.id.new_edit_btn_voice).performClick();
		VoiceUI voice = answer(screen, VoiceUI.class, v -> {
			View button = ((ViewGroup) v.findViewById(android.R.id.content)).getChildAt(0);
			// The first click starts recording; the second stops it and returns voicepath.
			button.performClick();
			button.performClick();
		});
		assertEquals("2:::" + shadowOf(voice).getResultIntent().getStringExtra("voicepath"), screen.getAttachments());
	}

	@Test
	public void videoIsAttached() {
		NewEditUI screen = open(new Intent());
		screen.findViewById(R.id.new_edit_btn_video).performClick();
		// VideoUI is CameraUI with the camcorder action, .mp4 and the videopath key, and its
		// result is stored with prefix 3.
		File taken = new File(shadowOf(answer(screen, VideoUI.class, v -> capture(v))).getResultIntent().getStringExtra("videopath"));
		assertEquals(Arrays.asList(taken.getName() + " 1.5K"), rows(screen));
		assertEquals("3:::" + taken, screen.getAttachments());
	}

	@Test
	public void fileFromFileManagerIsAttached() {
		File doc = file("docs/a.pdf", 3072);
		file("z.txt", 1);
		NewEditUI screen = open(new Intent());
		screen.findViewById(R.id.new_edit_btn_atta).performClick();
		answer(screen, FileManagerActivity.class, f -> {
			// File.compareTo orders the root's entries by path, so the folder docs, shown with a
			// trailing slash, comes before z.txt. Clicking it lists docs, whose only entry a.pdf
			// is then picked.
			assertEquals("docs/", f.getListAdapter().getItem(0));
			shadowOf(f.getListView()).performItemClick(0);
			assertEquals("a.pdf", f.getListAdapter().getItem(0));
			shadowOf(f.getListView()).performItemClick(0);
		});
		// 3072 bytes is 3.0K, and the file manager's pick is stored with prefix 4.
		assertEquals(Arrays.asList("a.pdf 3.0K"), rows(screen));
		assertEquals("4:::" + doc, screen.getAttachments());
	}

	@Test
	public void cancelledOrVanishedResultsAddNothing() {
		NewEditUI screen = open(new Intent());
		screen.findViewById(R.id.new_edit_btn_video).performClick();
		// Cancelling the camcorder app makes VideoUI finish without a result.
		answer(screen, VideoUI.class, v -> shadowOf(v).receiveResult(
				shadowOf(v).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null));
		for (int request : new int[] { 2, 3, 4, 5 }) {
			// Each request code from 2 to 5, with path extras naming a missing file, shows the
			// same toast and attaches nothing.
			screen.onActivityResult(request, Activity.RESULT_OK, new Intent().putExtra("picpath", "/gone")
					.putExtra("videopath", "/gone").putExtra("voicepath", "/gone").putExtra("file_path", "/gone"));
			assertEquals("程序出现异常，请稍后再试", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		assertEquals(Collections.emptyList(), rows(screen));
	}
}
