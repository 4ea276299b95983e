/*
 * Keeps messages in one SQLite table through two static methods: saveMessage writes a TTMessage as
 * a row, and getMessage reads one back by id. Each call opens its own helper and closes it before
 * returning. getMessage reads columns by position, so the column order in onCreate and the setters
 * there must stay in step.
 */
package com.evdazo.f3.android.module.senda;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The message store: one SQLite table with a column for each TTMessage field.
 */
public class TTMsgManager extends SQLiteOpenHelper {
	private static final String TABLE = "message";

	private TTMsgManager(Context context) {
		// Database file f3_message.db at schema version 1; onCreate runs only when the file does
		// not exist yet.
		super(context, "f3_message.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// getMessage's indexes 0 to 12 rely on this column order, and AUTOINCREMENT makes the
		// first row's id 1.
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, ttId TEXT,"
				+ " mailId TEXT, forwardId TEXT, toUserId TEXT, subject TEXT, content TEXT,"
				+ " attachments TEXT, attachmentId TEXT, status INTEGER, editType INTEGER,"
				+ " report INTEGER, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Inserts a message whose id is 0 and sets its new id on it; updates any other. */
	public static void saveMessage(Context context, TTMessage msg) {
		ContentValues values = new ContentValues();
		values.put("ttId", msg.getTtId());
		values.put("mailId", msg.getMailId());
		values.put("forwardId", msg.getForwardId());
		values.put("toUserId", msg.getToUserId());
		values.put("subject", msg.getSubject());
		values.put("content", msg.getContent());
		values.put("attachments", msg.getAttachments());
		values.put("attachmentId", msg.getAttachmentId());
		values.put("status", msg.getStatus());
		values.put("editType", msg.getEditType());
		// ContentValues keeps the boolean, which SQLite stores as 1 or 0 in the INTEGER column.
		values.put("report", msg.isReport());
		values.put("time", msg.getTime());
		TTMsgManager helper = new TTMsgManager(context);
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			if (msg.getId() == 0) {
				// insertOrThrow throws on failure instead of returning -1, so msg keeps id 0
				// rather than taking -1.
				msg.setId(db.insertOrThrow(TABLE, null, values));
			} else {
				// Updating an id that has no row changes nothing and adds no row.
				db.update(TABLE, values, "id = ?", new String[] { String.valueOf(msg.getId()) });
			}
		} finally {
			helper.close();
		}
	}

	/** The stored message with this id, or null. */
	public static TTMessage getMessage(Context context, long id) {
		TTMsgManager helper = new TTMsgManager(context);
		// A null column list selects every column in table order, which the indexes below depend
		// on.
		Cursor c = helper.getReadableDatabase().query(TABLE, null, "id = ?",
				new String[] { String.valueOf(id) }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			// The columns in the table's order.
			TTMessage msg = new TTMessage();
			msg.setId(c.getLong(0));
			msg.setTtId(c.getString(1));
			msg.setMailId(c.getString(2));
			msg.setForwardId(c.getString(3));
			msg.setToUserId(c.getString(4));
			msg.setSubject(c.getString(5));
			msg.setContent(c.getString(6));
			msg.setAttachments(c.getString(7));
			msg.setAttachmentId(c.getString(8));
			msg.setStatus(c.getInt(9));
			msg.setEditType(c.getInt(10));
			msg.setReport(c.getInt(11) != 0);
			msg.setTime(c.getLong(12));
			return msg;
		} finally {
			c.close();
			helper.close();
		}
	}
}
