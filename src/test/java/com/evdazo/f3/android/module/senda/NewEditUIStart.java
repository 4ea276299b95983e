/*
 * Opens the app's launcher activity as a NewEditUI and prints the visible view tree, the
 * attachment rows and any dialog that is showing. Running it shows what the screen looks like at
 * start.
 */
package com.evdazo.f3.android.module.senda;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the compose screen from the launcher intent, under Robolectric with external storage
 * mounted, and prints what it shows. Not part of the plain test run: mvn -q test -Dtest=NewEditUIStart
 */
@RunWith(RobolectricTestRunner.class)
public class NewEditUIStart {
	@Test
	public void start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		NewEditUI screen = Screens.open(launch);
		System.out.println("== " + launch.getComponent().getShortClassName() + " ==");
		print(screen.getWindow().getDecorView(), "");
		System.out.println("attachments: " + Screens.rows(screen));
		// Only a dialog still showing is printed; the latest one may already be dismissed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			print(dialog.getWindow().getDecorView(), "dialog ");
		}
	}

	/**
	 * Walks the tree depth first. A hidden view hides its whole subtree, and a TextView, buttons
	 * included, prints its text. A group prints its children two spaces deeper, and any other view
	 * prints nothing.
	 */
	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
