/*
 * Serves user search suggestions. The search framework calls query with a suggestion URI, and
 * sURIMatcher sorts it into the suggest or shortcut case. For suggestions, the text in the last
 * path segment is lowercased and matched through SearchCache.getDynamicUserMatch, and each
 * matching user becomes one MatrixCursor row laid out as COLUMNS. Shortcut URIs are recognised but
 * return no cursor, and insert, update and delete throw UnsupportedOperationException.
 */
package com.ms.engage.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.ms.engage.Cache.EngageUser;

import java.util.List;

/**
 * The Class DynamicUserSearchProvider responsible for suggesting dynamic users to search.
 * 
 */
public class DynamicUserSearchProvider extends ContentProvider
{

	/**
	 * Each instance reads this when it builds its matcher, so a change only takes effect for
	 * providers created afterwards, and it must match the authority the URIs carry.
	 */
	public static String														AUTHORITY	= "dynamicuser";

	/**
	 * Row layout shared with columnValuesOfModel, whose values must come in this order.
	 */
	public static final String[]										COLUMNS		= new String[] { BaseColumns._ID,
	SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2,
	SearchManager.SUGGEST_COLUMN_INTENT_DATA					};

	protected static final int											SEARCH_SUGGEST				= 0;

	protected static final int											SHORTCUT_REFRESH			= 1;

	/**
	 * Each path is registered both bare and with one trailing segment; any other URI gets
	 * NO_MATCH, so getType and query throw IllegalArgumentException for it.
	 */
	public UriMatcher buildUriMatcher()
	{
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_REFRESH);
		return matcher;

	}

	protected UriMatcher sURIMatcher																	= buildUriMatcher();

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs)
	{

		throw new UnsupportedOperationException();

	}

	public Object[] columnValuesOfModel(final EngageUser u)
	{
		// The user id fills both _ID and the intent data column, so choosing a suggestion passes
		// the id to the resulting intent.
		return new String[] { u.id, u.name, u.presenceStr, u.id };

	}

	public Cursor getSuggestions(String query, final String[] projection)
	{
		List<EngageUser> list = null;
		// query passes null when the URI has no text segment, so an empty string is matched
		// instead.
		if (query == null)
		{
			query = "";
		}
		String lowerCaseQuery = query.toLowerCase();
		list = SearchCache.getDynamicUserMatch(lowerCaseQuery);
		final MatrixCursor cursor = new MatrixCursor(COLUMNS);

		for (final EngageUser u : list)
		{
			final Object[] columnValues = columnValuesOfModel(u);
			cursor.addRow(columnValues);
		}
		return cursor;
	}

	@Override
	public String getType(final Uri uri)
	{
		switch (sURIMatcher.match(uri))
		{
			case SEARCH_SUGGEST:
				return SearchManager.SUGGEST_MIME_TYPE;
			case SHORTCUT_REFRESH:
				return SearchManager.SHORTCUT_MIME_TYPE;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}

	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values)
	{
		throw new UnsupportedOperationException();

	}

	@Override
	public boolean onCreate()
	{
		Log.d("SuggestionsProvider", "OnCreate");
		getContext().getResources();
		return true;

	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder)
	{
		// Results depend only on the URI, so SQL-style filtering and sorting arguments are
		// rejected instead of silently ignored.
		if (!TextUtils.isEmpty(selection))
			throw new IllegalArgumentException("selection not allowed for " + uri);
		if (selectionArgs != null && selectionArgs.length != 0)
			throw new IllegalArgumentException("selectionArgs not allowed for " + uri);
		if (!TextUtils.isEmpty(sortOrder))
			throw new IllegalArgumentException("sortOrder not allowed for " + uri);
		switch (sURIMatcher.match(uri))
		{
			case SEARCH_SUGGEST:
				// the last path segment holds the text the user entered
				Log.d("DynamicUserSearchProvider", "uri.getPathSegments() :: " + uri.getPathSegments());
				// For example, .../search_suggest_query/Jo has the segments [search_suggest_query,
				// Jo] and yields "jo", while the bare path has one segment and yields null.
				String str = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment().toLowerCase() : null;
				return getSuggestions(str, projection);
			case SHORTCUT_REFRESH:
				// the last path segment holds the shortcutId
				String shortcutId = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : null;
				return null;
		}

		throw new IllegalArgumentException("Unknown URL " + uri);
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs)
	{
		throw new UnsupportedOperationException();

	}

}
