package com.weltaria.common.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.weltaria.common.utils.AppRuntimeException;

import java.util.HashMap;
import java.util.Map;

/**
 * The local SQLite cache: one table per cache, rows of item type, key, value and expiry time.
 * Tables are made on first use; sqldb://TABLE/clear empties one, and ?droptable=YES drops it.
 */
public class CacheUtil {
	/**
	 * Every table lives in this one file; renaming it loses the whole cache.
	 */
	static final String DB_NAME = "ct_cache.db";
	private SQLiteDatabase db;

	public CacheUtil(Context ctx) {
		db = ctx.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	public synchronized void close() {
		db.close();
	}

	// A table name can not be a parameter, so it is quoted as an identifier.
	private static String quote(String tbName) {
		// Inner quotes are doubled so the name stays one identifier: a"b becomes "a""b".
		return "\"" + tbName.replace("\"", "\"\"") + "\"";
	}

	public synchronized boolean isTableInited(String tbName) {
		// The raw name is bound as a parameter here, unquoted, because sqlite_master stores names
		// as plain text.
		Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[]{tbName});
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	private void initTable(String tbName) {
		// IF NOT EXISTS lets every put call this. ITEMKEY is the primary key, so one key holds one
		// row whatever its type.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(tbName)
				+ " (ITEMKEY TEXT PRIMARY KEY, ITEMTYPE TEXT, ITEMVALUE TEXT, EXPIRETM INTEGER)");
	}

	/**
	 * expiredTm is how long the item lives in ms; 0 keeps it until it is removed.
	 */
	public synchronized void putToCache(String tbName, String itemType, String itemKey, Object itemValue, long expiredTm) {
		initTable(tbName);
		ContentValues cv = new ContentValues();
		cv.put("ITEMKEY", itemKey);
		cv.put("ITEMTYPE", itemType);
		cv.put("ITEMVALUE", itemValue == null ? null : itemValue.toString());
		// Stored as an absolute time: expiredTm 60000 put at time 1000 gives 61000. 0 marks an
		// item that never expires.
		cv.put("EXPIRETM", expiredTm > 0 ? System.currentTimeMillis() + expiredTm : 0);
		// CONFLICT_REPLACE overwrites an existing key, replacing its type and expiry along with
		// the value.
		db.insertWithOnConflict(quote(tbName), null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The item's value, or null when it is missing or has expired.
	 */
	public synchronized Object getFromCache(String tbName, String itemKey) {
		// Checked first because a query on a missing table throws.
		if (!isTableInited(tbName))
			return null;
		// Expired rows are hidden but not deleted; they stay until they are replaced or removed.
		Cursor c = db.rawQuery("SELECT ITEMVALUE FROM " + quote(tbName) + " WHERE ITEMKEY=? AND (EXPIRETM=0 OR EXPIRETM>?)",
				new String[]{itemKey, Long.toString(System.currentTimeMillis())});
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Removes the items of a type, or the item of a key, or both conditions together; with
	 * neither, the whole table.
	 */
	public synchronized void removeFromCache(String tbName, String itemType, String itemKey) {
		if (!isTableInited(tbName))
			return;
		// A null condition is left out of the WHERE clause.
		if (itemType != null && itemKey != null)
			db.delete(quote(tbName), "ITEMTYPE=? AND ITEMKEY=?", new String[]{itemType, itemKey});
		else if (itemType != null)
			db.delete(quote(tbName), "ITEMTYPE=?", new String[]{itemType});
		else if (itemKey != null)
			db.delete(quote(tbName), "ITEMKEY=?", new String[]{itemKey});
		else
			db.delete(quote(tbName), null, null);
	}

	public Object executeCacheUrl(String preFixStr) {
		return executeCacheUrl(preFixStr, null);
	}

	/**
	 * Runs sqldb://TABLE/clear: returns the number of rows removed, or true when droptable=YES
	 * (in the URL or in paraValues) dropped the table.
	 */
	public synchronized Object executeCacheUrl(String preFixStr, Map<String, Object> paraValues) {
		Uri uri = Uri.parse(preFixStr);
		if (!"sqldb".equals(uri.getScheme()) || !"/clear".equals(uri.getPath()))
			throw new AppRuntimeException("不支持的缓存命令：" + preFixStr);
		Map<String, Object> params = new HashMap<String, Object>();
		for (String name : uri.getQueryParameterNames())
			params.put(name, uri.getQueryParameter(name));
		// paraValues override URL query parameters of the same name.
		if (paraValues != null)
			params.putAll(paraValues);
		String tbName = uri.getHost();
		// A missing table gives 0, as if no rows had been removed.
		if (!isTableInited(tbName))
			return 0;
		// Only the exact string YES drops the table; "yes" or a Boolean true clears the rows
		// instead.
		if ("YES".equals(params.get("droptable"))) {
			db.execSQL("DROP TABLE " + quote(tbName));
			return true;
		}
		// With no condition, delete returns the number of rows it removed.
		return db.delete(quote(tbName), null, null);
	}
}
