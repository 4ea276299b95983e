package com.evdazo.f3.android.util.udview;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.evdazo.f3.ec605766.android.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text field that shows face icons. An icon is kept in the text as the token "[f" + faceId + "]",
 * so the saved content carries it, and the token is drawn as the icon image.
 */
public class CustomEditText extends EditText {
	private static final Pattern FACE_TOKEN = Pattern.compile("\\[f\\d+\\]");

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Puts the icon at the cursor. */
	public void insertIcon(int faceId) {
		String token = "[f" + faceId + "]";
		int start = Math.max(0, getSelectionStart());
		getText().insert(start, token);
		showIcon(getText(), start, start + token.length());
	}

	/** Shows the icons again for the tokens in text given by setText. */
	public void initContent() {
		Editable text = getText();
		Matcher m = FACE_TOKEN.matcher(text);
		while (m.find()) {
			showIcon(text, m.start(), m.end());
		}
	}

	private void showIcon(Editable text, int start, int end) {
		text.setSpan(new ImageSpan(getContext(), R.drawable.face_icon), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
