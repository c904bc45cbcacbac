/*
 * Persists company info pages in company_info_table and loads them back into Cache. addRecord
 * flattens a CompanyInfoModel into one row, writing booleans as the strings true and false and
 * packing the external-page flag and the sub page count into a single column.
 * loadCompanyInfoToCache reverses this, registering each page in Cache.masterCompanyInfo by id and
 * attaching all of them as subpages of Cache.rootCompanyInfo. deleteCompanyInfoTable empties the
 * table without touching Cache.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.utils.UiUtility;

import java.util.ArrayList;

public class CompanyInfoTable implements BaseColumns {
    public static final String TABLE_NAME = "company_info_table";
    public static final String COLUMN_ID = "company_info_id";
    public static final String COLUMN_NAME = "company_info_name";
    public static final String COLUMN_SHORT_NAME = "company_info_short_name";
    public static final String COLUMN_POSITION = "company_info_position";
    public static final String COLUMN_NON_MEMBER_PAGE_ACCESS = "company_info_non_member_page_access";
    public static final String COLUMN_IS_SYSTEM = "company_info_is_system";
    public static final String COLUMN_HAS_SUB_PAGES = "company_info_has_sub_pages";
    public static final String COLUMN_PAGE_TYPE = "company_info_page_type";
    public static final String COLUMN_IS_NEWS_PAGE = "company_info_is_news_page";
    public static final String COLUMN_ICON_CLASS = "company_info_icon_class";
    public static final String COLUMN_ICON_COLOR = "company_info_icon_color";
    public static final String COLUMN_TILE_NAME = "company_info_tile_name";
    public static final String COLUMN_TILE_URL = "company_info_tile_url";
    public static final String COLUMN_COVER_COLOR = "company_info_cover_color";
    public static final String COLUMN_MOBILE_URL = "company_info_mobile_url";
    public static final String COLUMN_LANG = "company_info_lang";
    public static final String COLUMN_IS_EXTERNAL_PAGE = "is_external_page";
    public static final String COLUMN_EXTERNAL_PAGE_URL = "external_page_url";

    /**
     * Returns the new row id, or -1 if the insert fails. Booleans are stored as text, so the
     * loader compares against the exact string true.
     */
    public static long addRecord(SQLiteDatabase mOpenDBHelperObject, CompanyInfoModel obj) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ID, obj.id);
        cv.put(COLUMN_NAME, obj.name);
        cv.put(COLUMN_SHORT_NAME, obj.shortName);
        cv.put(COLUMN_POSITION, obj.position);
        cv.put(COLUMN_NON_MEMBER_PAGE_ACCESS, obj.nonMemberPageAccess ? "true" : "false");
        cv.put(COLUMN_IS_SYSTEM, obj.isSystem ? "true" : "false");
        cv.put(COLUMN_HAS_SUB_PAGES, obj.hasSubpage ? "true" : "false");
        cv.put(COLUMN_PAGE_TYPE, obj.pageType);
        cv.put(COLUMN_IS_NEWS_PAGE, obj.isNewsPage ? "true" : "false");
        cv.put(COLUMN_ICON_CLASS, obj.iconClass);
        cv.put(COLUMN_ICON_COLOR, obj.iconColor);
        cv.put(COLUMN_TILE_NAME, obj.tileName);
        cv.put(COLUMN_TILE_URL, obj.tileImgUrl);
        cv.put(COLUMN_COVER_COLOR, obj.coverColor);
        cv.put(COLUMN_MOBILE_URL, obj.mobileUrl);
        cv.put(COLUMN_LANG, obj.lang);
        // Packs two values into one column: isExternalPage true with subPageCount 4 is stored as
        // true||4, and the loader splits on || to get both back.
        cv.put(COLUMN_IS_EXTERNAL_PAGE, (obj.isExternalPage ? "true" : "false") + "||" + obj.subPageCount);
        cv.put(COLUMN_EXTERNAL_PAGE_URL, obj.externalPageURL);

        return mOpenDBHelperObject.insert(TABLE_NAME, null, cv);
    }

    /**
     * Removes every row but keeps the table; the pages already loaded into Cache stay there.
     */
    public static void deleteCompanyInfoTable(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + TABLE_NAME);
    }

    /**
     * Projection for the loader; _ID is not read.
     */
    protected static String[] getColumns() {
        return new String[] {
            COLUMN_ID,
            COLUMN_NAME,
            COLUMN_SHORT_NAME,
            COLUMN_POSITION,
            COLUMN_NON_MEMBER_PAGE_ACCESS,
            COLUMN_IS_SYSTEM,
            COLUMN_HAS_SUB_PAGES,
            COLUMN_PAGE_TYPE,
            COLUMN_IS_NEWS_PAGE,
            COLUMN_ICON_CLASS,
            COLUMN_ICON_COLOR,
            COLUMN_TILE_NAME,
            COLUMN_TILE_URL,
            COLUMN_COVER_COLOR,
            COLUMN_MOBILE_URL,
            COLUMN_LANG,
            COLUMN_IS_EXTERNAL_PAGE,
            COLUMN_EXTERNAL_PAGE_URL
        };
    }

    /**
     * Reads every row as a root page. Any exception is caught and printed, which ends the load.
     * Pages already put into masterCompanyInfo remain, but none reach rootCompanyInfo.subpages,
     * since addAll runs only after the loop. A second call appends the pages to subpages again
     * rather than replacing them.
     */
    public static void loadCompanyInfoToCache(SQLiteDatabase db) {

        Cursor cursor = null;
        try {
            Log.d("CompanyInfoTable", "loadCompanyInfoToCache() - begin");
            cursor = db.query(TABLE_NAME, getColumns(), null, null, null, null, null, null);
            ArrayList<CompanyInfoModel> rootPages = new ArrayList<CompanyInfoModel>();
            if (cursor != null) {
                int size = cursor.getCount();
                if (size > 0) {
                    cursor.moveToFirst();
                    // Set only when the table has at least one row.
                    Cache.setDataAvailable(true);
                    do {
                        String id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
                        String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                        String position = cursor.getString(cursor.getColumnIndex(COLUMN_POSITION));
                        // A null in a flag column makes equals throw NullPointerException, which
                        // the outer catch handles by ending the load.
                        boolean nonMemberPageAccess = cursor.getString(cursor.getColumnIndex(COLUMN_NON_MEMBER_PAGE_ACCESS)).equals("true") ? true : false;
                        boolean isSystem = cursor.getString(cursor.getColumnIndex(COLUMN_IS_SYSTEM)).equals("true") ? true : false;
                        boolean hasSubpage = cursor.getString(cursor.getColumnIndex(COLUMN_HAS_SUB_PAGES)).equals("true") ? true : false;
                        boolean isNewsPage = cursor.getString(cursor.getColumnIndex(COLUMN_IS_NEWS_PAGE)).equals("true") ? true : false;
                        String mobileUrl =  cursor.getString(cursor.getColumnIndex(COLUMN_MOBILE_URL));
                        String shortName =  cursor.getString(cursor.getColumnIndex(COLUMN_SHORT_NAME));
                        CompanyInfoModel pageObj = new CompanyInfoModel(id, name, position, nonMemberPageAccess, isSystem, hasSubpage, isNewsPage, mobileUrl, shortName);
                        pageObj.pageType = cursor.getString(cursor.getColumnIndex(COLUMN_PAGE_TYPE));
                        pageObj.iconClass = cursor.getString(cursor.getColumnIndex(COLUMN_ICON_CLASS));
                        pageObj.iconColor = cursor.getInt(cursor.getColumnIndex(COLUMN_ICON_COLOR));
                        pageObj.tileName = cursor.getString(cursor.getColumnIndex(COLUMN_TILE_NAME));
                        pageObj.tileImgUrl = cursor.getString(cursor.getColumnIndex(COLUMN_TILE_URL));
                        pageObj.lang = cursor.getString(cursor.getColumnIndex(COLUMN_LANG));
                        String temp = cursor.getString(cursor.getColumnIndex(COLUMN_IS_EXTERNAL_PAGE));
                        // split takes a regex, hence the escaped pipes: true||4 gives [true, 4]. A
                        // row without || holds only the flag, so subPageCount keeps whatever the
                        // constructor set.
                        if(temp.contains("||")){
                            pageObj.subPageCount = temp.split("\\|\\|")[1];
                            temp = temp.split("\\|\\|")[0];
                            pageObj.isExternalPage = temp.equals("true") ? true :false;
                        } else{
                            pageObj.isExternalPage = temp.equals("true") ? true :false;
                        }
                        pageObj.externalPageURL = cursor.getString(cursor.getColumnIndex(COLUMN_EXTERNAL_PAGE_URL));
                        pageObj.coverColor = cursor.getInt(cursor.getColumnIndex(COLUMN_COVER_COLOR));
                        pageObj.parent = Cache.rootCompanyInfo;
                        // A stored cover color of -1 is replaced at load time by the next color
                        // from UiUtility.
                        if(pageObj.coverColor == -1)
                            pageObj.coverColor = UiUtility.getNextCompanyPageColor();
                        rootPages.add(pageObj);
                        // Keyed by id, so a later row with the same id replaces the map entry
                        // while both rows stay in rootPages.
                        Cache.masterCompanyInfo.put(pageObj.id,pageObj);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            Cache.rootCompanyInfo.subpages.addAll(rootPages);
            Log.d("CompanyInfoTable", "loadCompanyInfoToCache() - end :: " + rootPages.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }
}
