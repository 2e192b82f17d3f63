/*
 * Keeps one SQLite row per message id and turns rows back into RichNotification objects. Every
 * write opens the helper's database with getWritableDatabase and closes it right after. Both
 * readers go through the private query, which reads the columns in the order of COLUMNS and passes
 * them by position to the RichNotification constructor. That column order and the constructor's
 * parameter order must stay in step. A second insert under an existing mid is dropped, so
 * setUnreadFlag's change outlives a later insertNotif of the same message.
 */
package com.ibm.mobilepush.cordova.rn;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The rich notification inbox, a SQLite table in the app's data. A message that the table already
 * holds keeps its local state when it is inserted again. Each call closes the database after it.
 */
public class NotificationDBA extends SQLiteOpenHelper {
	private static final String DB_NAME = "mobilepush_inbox.db";
	private static final String TABLE = "notifications";
	/**
	 * Positions matter here: query reads index 0 as mid through index 8 as unread, in the
	 * constructor's parameter order.
	 */
	private static final String[] COLUMNS = { "mid", "subject", "content", "date", "expirationDate", "actionType",
			"actionData", "actionLabel", "unread" };

	public NotificationDBA(Context context) {
		// Schema version 1; SQLiteOpenHelper calls onCreate the first time the database file is
		// opened.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// mid is the primary key, which is what lets CONFLICT_IGNORE in insertNotif detect a
		// repeat; unread is stored as the integer 1 or 0.
		db.execSQL("CREATE TABLE " + TABLE + " (mid TEXT PRIMARY KEY, subject TEXT, content TEXT, date TEXT, "
				+ "expirationDate TEXT, actionType TEXT, actionData TEXT, actionLabel TEXT, unread INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertNotif(RichNotification rn) {
		ContentValues values = new ContentValues();
		values.put("mid", rn.getMid());
		values.put("subject", rn.getSubject());
		values.put("content", rn.getContent());
		values.put("date", rn.getDate());
		values.put("expirationDate", rn.getExpirationDate());
		values.put("actionType", rn.getActionType());
		values.put("actionData", rn.getActionData());
		values.put("actionLabel", rn.getActionLabel());
		values.put("unread", rn.isUnread() ? 1 : 0);
		// With CONFLICT_IGNORE a row whose mid is already stored is skipped as a whole. For
		// example, a message marked read (unread 0) and then inserted again with unread true still
		// reads 0.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		close();
	}

	/** Newest first. */
	public ArrayList<RichNotification> getAllNotifs() {
		return query(null, null);
	}

	/** Null when the inbox has no message with this mid. */
	public RichNotification getNotifByMid(String mid) {
		ArrayList<RichNotification> list = query("mid = ?", new String[] { mid });
		// mid is the primary key, so the list holds zero or one element.
		return list.isEmpty() ? null : list.get(0);
	}

	public void deleteNotif(String mid) {
		getWritableDatabase().delete(TABLE, "mid = ?", new String[] { mid });
		close();
	}

	public void setUnreadFlag(String mid, boolean isUnread) {
		ContentValues values = new ContentValues();
		values.put("unread", isUnread ? 1 : 0);
		getWritableDatabase().update(TABLE, values, "mid = ?", new String[] { mid });
		close();
	}

	public void removeAllNotifs() {
		getWritableDatabase().delete(TABLE, null, null);
		close();
	}

	private ArrayList<RichNotification> query(String selection, String[] selectionArgs) {
		ArrayList<RichNotification> list = new ArrayList<RichNotification>();
		// Sorting is on the date text, so ISO strings of one form come out newest first; rows with
		// a NULL date sort last under DESC in SQLite.
		Cursor c = getReadableDatabase().query(TABLE, COLUMNS, selection, selectionArgs, null, null, "date DESC");
		try {
			while (c.moveToNext()) {
				list.add(new RichNotification(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
						c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getInt(8) != 0));
			}
		} finally {
			c.close();
			// Closes the helper as well as the cursor, so the next call opens the database again.
			close();
		}
		return list;
	}
}
