/*
 * Test helpers that drive the message editing screen under Robolectric. They open it with external
 * storage reported as mounted and MediaProvider registered for the MediaStore authority, read what
 * it shows, and play the parts of other screens and of the media store. Dialog and click helpers
 * drain the main looper so that posted work has run before a test looks. The only shared state is
 * MediaProvider.file, which a test sets before the screen queries the provider.
 */
package com.evdazo.f3.android.module.senda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.ec605766.android.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the screen started as the launcher starts it, the host's parts played by hand. */
class Screens {
	/**
	 * Runs NewEditUI through its full setup lifecycle; setClass keeps the caller's extras but
	 * fixes the component, so a bare Intent from reopen works.
	 */
	static NewEditUI open(Intent intent) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		return Robolectric.buildActivity(NewEditUI.class, intent.setClass(RuntimeEnvironment.getApplication(), NewEditUI.class))
				.setup().get();
	}

	/**
	 * Opens an existing message for editing: the message goes in "item", with "type" set to 1.
	 */
	static Intent reopen(TTMessage msg) {
		return new Intent().putExtra("item", msg).putExtra("type", 1);
	}

	static TTMessage message(String attachments) {
		TTMessage msg = new TTMessage();
		msg.setAttachments(attachments);
		return msg;
	}

	static TextView content(NewEditUI screen) {
		return screen.findViewById(R.id.tt_edit_et_content);
	}

	/**
	 * Writes size zero bytes under the external storage directory and creates any parent folders
	 * first; an IOException is rethrown unchecked, so tests need no throws clause. For example,
	 * file("b.jpg", 5000) gives a 5000-byte file.
	 */
	static File file(String name, int size) {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return file;
	}

	/** The attachment rows as shown: "name size". */
	static List<String> rows(NewEditUI screen) {
		ListView list = screen.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with a null convert view, so every position is read even if
			// the list has not laid it out.
			android.view.View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + " "
					+ ((TextView) row.findViewById(android.R.id.text2)).getText());
		}
		return rows;
	}

	static AlertDialog dialog() {
		// Draining the main looper first lets a dialog the screen posted appear before the latest
		// one is taken.
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the screen that `from` started last, lets `act` play the user in it, and hands its result back. */
	static <A extends Activity> A answer(Activity from, Class<A> cls, Consumer<A> act) {
		// The next started-for-result intent is taken off from's queue, so calls answer screens in
		// the order they were started; from must have started one.
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		A screen = Robolectric.buildActivity(cls, started).setup().get();
		act.accept(screen);
		idle();
		// Delivers whatever the child set through setResult to from's onActivityResult, paired
		// with the original intent.
		shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	/** MediaStore's part: answers "_data" and "_size" of the file given to it, and scans a file as itself. */
	public static class MediaProvider extends ContentProvider {
		static final Uri URI = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
		/**
		 * Must be set before the screen queries, because query reads it without a check.
		 */
		static File file;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The method and extras are ignored: arg is read as a path and returned as a file Uri
			// under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets this single row, whatever its URI or selection; a 300-byte file
			// answers size 300.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data", "_size" });
			cursor.addRow(new Object[] { file.getPath(), file.length() });
			return cursor;
		}

		// Nothing else is asked of it.
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
