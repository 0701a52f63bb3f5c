package com.ixnevex.android.framework.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Abstract ContentProvider linked with Ixnevex local Database
 * 
 * Inheriting classes must implement getTablesDescription to share their tables' description
 */
public abstract class ContentProviderIxnevex extends ContentProvider {

	private Database database;
	private Uri databseUri;
	private String authority;
	private String contentTypeHeader;
	private Uri uriBaseName;
	/**
	 * Filled in onCreate from getTablesDescription; extractFromUri rejects any table not in this
	 * set.
	 */
	private final Set<String> tableNames = new HashSet<String>();

	public Uri getDatabseUri() {
		return databseUri;
	}
	
	/**
	 * Parsed URI: the table segment and, in column, the row id from the third segment, or -1 when
	 * the URI names the whole table.
	 */
	private class ExtractedTableInformation {
		String table;
		int column;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#delete(android.net.Uri,
	 * java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		ExtractedTableInformation eti = extractFromUri(uri);
		if (eti == null) {
			return 0;
		} else {
			// A row id in the URI narrows the caller's clause to that row. The caller's clause is
			// parenthesised so its OR terms stay inside the AND, e.g. "a=1 OR b=2" with id 5 gives
			// "(a=1 OR b=2) AND ixnevex_row_id=5".
			if (eti.column >= 0) {
				if ((where == null) || ((where = where.trim()).length() <= 0)) {
					where = Database.IXNEVEX_ROW_ID + "=" + eti.column;
				} else {
					where = "(" + where + ") AND " + Database.IXNEVEX_ROW_ID + "=" + eti.column;
				}
			}
			// whereArgs pass through unchanged, since the row id is written into the clause as a
			// literal.
			return database.delete(eti.table, where, whereArgs);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri) {
		ExtractedTableInformation eti = extractFromUri(uri);
		if (eti == null) {
			throw new IllegalArgumentException("Unknown uri : " + uri);
		} else {
			// Gives the same dir type for table and single-row URIs, e.g.
			// vnd.android.cursor.dir/vnd.com.example.P.notes for class com.example.P.
			return contentTypeHeader + "." + eti.table;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#insert(android.net.Uri,
	 * android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ExtractedTableInformation eti = extractFromUri(uri);
		if (eti == null) {
			return null;
		} else {
			long localId = database.insert(eti.table, values);
			// The last segment is whatever Database.insert returned, which is -1 when the database
			// is not open.
			uri = Uri.withAppendedPath(createTableUri(eti.table), String.valueOf(localId));
			return uri;
		}
	}

	public Uri createTableUri(String table) {
		return Uri.withAppendedPath(databseUri, table);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {
		// URIs built here carry the fully qualified class name of the concrete subclass as their
		// authority.
		authority = this.getClass().getName();
		uriBaseName = Uri.parse("content://" + authority);
		contentTypeHeader = "vnd.android.cursor.dir/vnd." + authority;

		// The database file is also named after the authority.
		database = new Database(getContext(), authority);
		
		ArrayList<TableDescription> tableDescriptions = getTablesDescription();
		for (TableDescription tableDescription : tableDescriptions) {
			tableNames.add(tableDescription.name);
			// Database.createTable checks the stored schema first and may rebuild an existing
			// table whose columns changed.
			database.createTable(tableDescription.name, tableDescription.columnDescriptions.toArray(new ColumnDescription[tableDescription.columnDescriptions.size()]));
		}
		
		// The authority is repeated as the first path segment, matching the check in
		// extractFromUri.
		databseUri = Uri.withAppendedPath(uriBaseName, authority);
		
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#query(android.net.Uri,
	 * java.lang.String[], java.lang.String, java.lang.String[],
	 * java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		ExtractedTableInformation eti = extractFromUri(uri);
		if (eti == null) {
			return null;
		} else {
			// Applies the same row narrowing as delete; a null cursor comes back when the URI is
			// unknown or the database is closed.
			if (eti.column >= 0) {
				if ((selection == null) || ((selection = selection.trim()).length() <= 0)) {
					selection = Database.IXNEVEX_ROW_ID + "=" + eti.column;
				} else {
					selection = "(" + selection + ") AND " + Database.IXNEVEX_ROW_ID + "=" + eti.column;
				}
			}
			return database.select(eti.table, projection, selection, selectionArgs, sortOrder);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#update(android.net.Uri,
	 * android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		ExtractedTableInformation eti = extractFromUri(uri);
		if (eti == null)
			return 0;
		else {
			if (eti.column >= 0) {
				if ((where == null) || ((where = where.trim()).length() <= 0)) {
					where = Database.IXNEVEX_ROW_ID + "=" + eti.column;
				} else {
					where = "(" + where + ") AND " + Database.IXNEVEX_ROW_ID + "=" + eti.column;
				}
			}
			return database.update(eti.table, values, where, whereArgs);
		}
	}

	/**
	 * Returns null unless the first segment equals the authority and the second names a known
	 * table; e.g. path /com.example.P/notes/7 gives table notes, row 7.
	 */
	private ExtractedTableInformation extractFromUri(Uri uri) {
		ExtractedTableInformation eti = new ExtractedTableInformation();
		eti.column = -1;

		List<String> pathSegments = uri.getPathSegments();
		int nbPaths = pathSegments.size();

		if ((nbPaths < 1) || !pathSegments.get(0).equals(authority)) {
			return null;
		} else if (nbPaths < 2) {
			return null;
		}
		
		eti.table = pathSegments.get(1);
		if (!tableNames.contains(eti.table)) {
			return null;
		}
		
		if (nbPaths > 2) {
			// A non-numeric third segment makes Integer.parseInt throw NumberFormatException; any
			// segments after the third are ignored.
			eti.column = Integer.parseInt(pathSegments.get(2));
		}
		
		return eti;
	}
	
	/**
	 * Called once from onCreate; each description's name and column list define one table to
	 * create.
	 */
	protected abstract ArrayList<TableDescription> getTablesDescription();
}
