package com.evdazo.f3.android.module.senda;

import android.content.Context;
import android.text.TextUtils;

import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Sends stored messages to the message server on a background thread: first the attachments
 * not yet uploaded (their ids become the message's attachmentId), then the message itself, whose
 * server id becomes its ttId. Each message is stored again as sent, or with status 40 on failure.
 */
public class SendThreadManager {
	private static final int STATUS_SENT = 20;
	private static final int STATUS_FAILED = 40;
	private final Context context;
	private final ArrayList<Long> queue = new ArrayList<Long>();

	public SendThreadManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public void addMsg(long id) {
		queue.add(id);
	}

	/** Starts sending everything queued so far. */
	public void render() {
		final ArrayList<Long> ids = new ArrayList<Long>(queue);
		queue.clear();
		new Thread("send") {
			@Override
			public void run() {
				for (long id : ids) {
					send(id);
				}
			}
		}.start();
	}

	private void send(long id) {
		TTMessage msg = TTMsgManager.getMessage(context, id);
		if (msg == null) {
			return;
		}
		String server = new PreferencesManager(context).getServerUrl();
		try {
			if (!TextUtils.isEmpty(msg.getAttachments()) && "0".equals(msg.getAttachmentId())) {
				String attachmentIds = "";
				for (String item : msg.getAttachments().split(",")) {
					File file = new File(item.substring(item.indexOf(":::") + 3));
					String fileId = post(server + "/upload?name=" + encode(file.getName()),
							new FileInputStream(file));
					attachmentIds = attachmentIds.isEmpty() ? fileId : attachmentIds + "," + fileId;
				}
				msg.setAttachmentId(attachmentIds);
			}
			String form = "toUserId=" + encode(msg.getToUserId()) + "&subject=" + encode(msg.getSubject())
					+ "&content=" + encode(msg.getContent()) + "&forwardId=" + encode(msg.getForwardId())
					+ "&report=" + msg.isReport() + "&attachmentId=" + encode(msg.getAttachmentId());
			msg.setTtId(post(server + "/send", new ByteArrayInputStream(form.getBytes("UTF-8"))));
			msg.setStatus(STATUS_SENT);
		} catch (IOException e) {
			LogManager.logEx(e);
			msg.setStatus(STATUS_FAILED);
		}
		TTMsgManager.saveMessage(context, msg);
	}

	private static String encode(String value) throws IOException {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}

	/** Posts the body and returns the first line of the server's answer, the new id. */
	private static String post(String url, InputStream body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = body.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("server answered " + conn.getResponseCode());
			}
			return new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8")).readLine();
		} finally {
			body.close();
			conn.disconnect();
		}
	}
}
