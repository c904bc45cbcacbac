/*
 * Serves feed search suggestions in the same way as the user provider. A suggest URI's last path
 * segment is trimmed, lowercased and matched through SearchCache.getFeedMatch, and each Feed
 * becomes a row of id, name, message and id. Shortcut URIs return no cursor. Unlike the user
 * provider, insert, update and delete return null or 0 and do not throw. processView separately
 * resolves a feed's profile picture from MAColleaguesCache.
 */
package com.ms.engage.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;

import java.util.List;

public class FeedsSuggestionProvider extends ContentProvider
{

	/**
	 * Read by every new instance when it builds sURIMatcher, so it must be set before the provider
	 * is created.
	 */
	public static String AUTHORITY = "feed";

	protected static final String[] COLUMNS = new String[] { BaseColumns._ID,
		SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2,
	SearchManager.SUGGEST_COLUMN_INTENT_DATA};

	protected static final int SEARCH_SUGGEST = 0;

	protected static final int SHORTCUT_REFRESH = 1;

	/**
	 * Unregistered paths map to NO_MATCH, which getType and query turn into
	 * IllegalArgumentException.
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

	protected UriMatcher sURIMatcher = buildUriMatcher();

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs)
	{
		return 0;
	}

	public Object[] columnValuesOfModel(final Feed f)
	{
			// The order follows COLUMNS; the feed id is both the row id and the intent data handed
			// on when a suggestion is picked.
			return new String[]{ f.id,f.name,f.feedMessage,f.id, };

	}

	/**
	 * Uses the sender's picture by default; for categories B, K and E it uses the recipient's. A
	 * null category throws here, because this check sits outside the try.
	 */
	public Drawable processView(final Feed f)
	{
		String userId = f.fromUserId;
		final String toUserId = f.toUserId;
		String category = f.category;
		if (category.equals("B") || category.equals("K") || category.equals("E"))
		{
			userId = toUserId;
		}
		// Stays null when the colleague is not cached or the lookup throws, since that exception
		// is swallowed.
		Drawable bitmap = null;
		try
		{
			EngageUser user = MAColleaguesCache.getInstance().getColleague(userId);
			if (null != user)
			{
				bitmap = user.profileImage;
			}
		}
		catch (Exception e)
		{
		}
		return bitmap;
	}

	public Cursor getSuggestions(String query, final String[] projection)
	{
		Log.d("FeedsSuggestionProvider", "uri :: " + query);
		List<Feed> list = null;
		if (query == null)
		{
			query = "";
		}
		// Trimming makes " Team " and "team" match the same feeds; null from query becomes an
		// empty search.
		String lowerCaseQuery = query.toLowerCase().trim();
		list = SearchCache.getFeedMatch(lowerCaseQuery);
		final MatrixCursor cursor = new MatrixCursor(COLUMNS);
		for (final Feed f : list)
		{
			final Object[] columnValues = columnValuesOfModel(f);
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

	/**
	 * No row is stored, so null is returned as the new row's URI.
	 */
	@Override
	public Uri insert(final Uri uri, final ContentValues values)
	{
		return null;
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder)
	{
		Log.d("FeedsSuggestionProvider", "uri :: " + uri);
		Log.d("FeedsSuggestionProvider", "selection :: " + selection);
		Log.d("FeedsSuggestionProvider", "uri.getPathSegments() :: " + uri.getPathSegments());
		// Results come from the URI alone, so filtering and sorting arguments are refused rather
		// than ignored.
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
				Log.d("FeedsSuggestionProvider", "uri.getPathSegments() :: " + uri.getPathSegments());
				// For example, .../search_suggest_query/Q3 gives "q3"; the bare path has one
				// segment and passes null.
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
		return 0;
	}

}
