/*
 * Stores and loads three kinds of records in a local SQLite database: open-box records, maintain
 * records and LcItem records. Each kind has a main table and a product table whose rows share the
 * record's id. One instance, created on first use, keeps a single writable database handle that
 * every call uses. Readers run raw selects, build model objects column by column, then fill each
 * record's product list with one more query per record. Writers go through executeSql or
 * updateSql, which run each statement in its own transaction and report the outcome through the
 * shared mFlag field.
 */
package com.talberel.service.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talberel.service.R;
import com.talberel.service.common.AppInfo;
import com.talberel.service.module.lcwx.LcItem;
import com.talberel.service.module.maintain.MaintainItem;
import com.talberel.service.module.openbox.OpenBoxItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataHelper {
    /**
     * The single shared instance, created lazily by getInstance; no shown code clears it once it
     * is set.
     */
    private static DataHelper sDbHelper;
    /**
     * Column names are public, non-final statics shared across tables. The open-box tables key on
     * openbox_id, while the maintain and lc tables key on maintain_id.
     */
    public static String COLUMN_OPENBOX_ID     = "openbox_id";
    /**
     * Key column for dbmaintain, dbmtproductinfo, dblc and dblcproductinfo.
     */
    public static String COLUMN_MAINTIAN_ID     = "maintain_id";
    public static String COLUMN_STATUS = "status";
    public static String COLUMN_HANDLER_TIME = "time";
    public static String COLUMN_USER = "user";
    public static String COLUMN_USER_PHONE = "phone";
    public static String COLUMN_EXPRESS = "express";
    public static String COLUMN_EXPRESS_NUM = "expressnum";
    public static String COLUMN_NETWORK = "network";
    public static String COLUMN_ADDRESS = "address";
    public static String COLUMN_PRODUCT_TYPE = "type";
    public static String COLUMN_PRODUCT_SERIALNUM = "serialnumber";
    public static String COLUMN_PRODUCT_CODE = "code";
    public static String COLUMN_PRODUCT_LINE = "line";
    public static String COLUMN_PRODUCT_DES = "des";
    public static String COLUMN_PRODUCT_ICONURL = "iconurl";
    public static String COLUMN_PRODUCT_ICONS = "icons";
    /**
     * Not a column: this is the separator between picture entries inside the icons column.
     * String.split treats it as a regex, and a semicolon matches literally, so "a.jpg;b.jpg" reads
     * back as two entries.
     */
    public static String COLUMN_PRODUCT_DIVER = ";";

    /**
     * These user columns are read and written for the maintain and lc tables; COLUMN_REGION is
     * also written to dbopenbox.
     */
    public static String COLUMN_USERNAME = "username";
    public static String COLUMN_PHONE = "userphone";
    public static String COLUMN_REGION = "region";

    /**
     * Context from the first getInstance call; it is used here only to load the status name
     * string.
     */
    private Context mContext;
    private DBOpenHelper mDbOpenHelper;

    /**
     * Opened once in the constructor and reused by every query, insert, update and delete below.
     */
    private SQLiteDatabase mDataBase;
    /**
     * Result holder shared by executeSql and updateSql. Each call sets it to true before running,
     * clears it on an exception and returns it.
     */
    private boolean             mFlag;

    private DataHelper(Context context) {
        mContext = context;
        // Passes the app version code from AppInfo to DBOpenHelper, then asks that helper for a
        // writable database straight away.
        mDbOpenHelper = new DBOpenHelper(context, AppInfo.getVerCode(context));
        mDataBase = mDbOpenHelper.getWritableDatabase();
    }

    /**
     * Synchronized, so concurrent first calls still construct only one instance. Only the first
     * call's context is kept; the context given on later calls is ignored.
     */
    public static synchronized DataHelper getInstance(Context context) {
        if (null == sDbHelper) {
            sDbHelper = new DataHelper(context);
        }
        return sDbHelper;
    }

    /*
    开箱
     */
    public OpenBoxItem getOpenBoxByID(String id) {
        // String.valueOf returns a String id unchanged but turns a null id into the text "null",
        // so a null id searches for that literal value.
        Cursor cursor = mDataBase.rawQuery("select * from " + "dbopenbox"
                + " where " + COLUMN_OPENBOX_ID + " = ?", new String[]{String.valueOf(id)});
        OpenBoxItem item = null;
        // Each matching row replaces item, so when several rows share the id the last one read is
        // returned. When no row matches, the result is null.
        while (cursor.moveToNext()) {
            item = new OpenBoxItem();
            item.setID(cursor.getString(cursor.getColumnIndex(COLUMN_OPENBOX_ID)));
            // The flow number is filled from the same id column as the id.
            item.setFlowNum(cursor.getString(cursor.getColumnIndex(COLUMN_OPENBOX_ID)));
            item.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)));

            item.setUser(cursor.getString(cursor.getColumnIndex(COLUMN_USER)));
            item.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_USER_PHONE)));
            item.setAddress(cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS)));
            item.setRegion(cursor.getString(cursor.getColumnIndex(COLUMN_REGION)));
            item.setCurrentHandlerTime(cursor.getString(cursor.getColumnIndex(COLUMN_HANDLER_TIME)));
        }
        cursor.close();
        return item;
    }
    public ArrayList<OpenBoxItem> getOpenBoxList() {
        ArrayList<OpenBoxItem> list = new ArrayList<>();
        // Returns an empty list when the table has no rows.
        Cursor cursor = mDataBase.rawQuery("select * from " + "dbopenbox", null);
        while (cursor.moveToNext()) {
            OpenBoxItem item = new OpenBoxItem();
            item.setID(cursor.getString(cursor.getColumnIndex(COLUMN_OPENBOX_ID)));
            item.setFlowNum(cursor.getString(cursor.getColumnIndex(COLUMN_OPENBOX_ID)));

            item.setUser(cursor.getString(cursor.getColumnIndex(COLUMN_USER)));
            item.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_USER_PHONE)));
            item.setAddress(cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS)));
            item.setRegion(cursor.getString(cursor.getColumnIndex(COLUMN_REGION)));

            item.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)));
            item.setCurrentHandlerTime(cursor.getString(cursor.getColumnIndex(COLUMN_HANDLER_TIME)));
            item.setIconUrl(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ICONURL)));

            list.add(item);
        }
        cursor.close();
        // Products are loaded only after the main cursor is closed, one query per record, so n
        // records cost n + 1 queries.
        for (OpenBoxItem data : list) {
            data.getProductList().addAll(getOpenBoxProductList(data.getID()));
        }
        return list;
    }

    /**
     * Returns every dbobproductinfo row whose openbox_id equals id, or an empty list when none
     * match.
     */
    public ArrayList<OpenBoxItem.ProductInfo> getOpenBoxProductList(String id) {
        ArrayList<OpenBoxItem.ProductInfo> list = new ArrayList<>();
        Cursor cursor = mDataBase.rawQuery("select * from " + "dbobproductinfo"
                + " where " + COLUMN_OPENBOX_ID + " = ?", new String[]{String.valueOf(id)});
        while (cursor.moveToNext()) {
            OpenBoxItem.ProductInfo item = new OpenBoxItem.ProductInfo();
            item.setID(cursor.getString(cursor.getColumnIndex(COLUMN_OPENBOX_ID)));
            item.setType(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_TYPE)));
            item.setProductCode(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_CODE)));
            item.setProductLine(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_LINE)));

            item.setSerialNumber(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SERIALNUM)));
            item.setProjectDes(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_DES)));

            item.setIconUrl(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ICONURL)));
            String data = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ICONS));
            // A null or empty icons column leaves the picture list empty. Otherwise split drops
            // trailing empty strings, so "a;b;" yields two entries while "a;;b" keeps an empty
            // middle entry.
            if (!TextUtils.isEmpty(data)) {
                List<String> pictureList = Arrays.asList(data.split(COLUMN_PRODUCT_DIVER));
                item.getPictureList().addAll(pictureList);
            }

            list.add(item);
        }
        cursor.close();
        return list;
    }


    /**
     * Values are bound by position, so the value array must stay in the same order as the column
     * list. Returns false if the statement throws for any reason.
     */
    public boolean insertOpenBox(OpenBoxItem item) {
        String insertStr  = "insert into " + "dbopenbox"
                + "(" + COLUMN_OPENBOX_ID + " ,"
                + COLUMN_STATUS + " ,"
                + COLUMN_USER + ","
                + COLUMN_USER_PHONE + ","
                + COLUMN_REGION + ","
                + COLUMN_ADDRESS + ","
                + COLUMN_HANDLER_TIME + ","
                + COLUMN_PRODUCT_ICONURL + ") values(?,?,?,?,?,?,?,?)";

        Object[] values = new Object[]{item.getID(),
                item.getStatus(),
                item.getUser(), item.getPhone(),
                item.getRegion(), item.getAddress(),
                item.getCurrentHandlerTime(),
                item.getIconUrl()};
        return executeSql(insertStr, values);
    }

    /**
     * The icons column is filled from getProductListDes; the readers above split it on the
     * semicolon when loading.
     */
    public boolean insertOpenBoxProduct(OpenBoxItem.ProductInfo item) {
        String insertStr  = "insert into " + "dbobproductinfo"
                + "(" + COLUMN_OPENBOX_ID + " ,"
                + COLUMN_PRODUCT_TYPE + " ,"
                + COLUMN_PRODUCT_SERIALNUM + ","
                + COLUMN_PRODUCT_CODE + ","
                + COLUMN_PRODUCT_LINE + ","
                + COLUMN_PRODUCT_DES + ","
                + COLUMN_PRODUCT_ICONS + ","
                + COLUMN_PRODUCT_ICONURL + ") values(?,?,?,?,?,?,?,?)";

        Object[] values = new Object[]{item.getID(),
                item.getType(),
                item.getSerialNumber(), item.getProductCode(),
                item.getProductLine(), item.getProjectDes(),
                item.getProductListDes(),
                item.getIconUrl()};
        return executeSql(insertStr, values);
    }

    /**
     * Matches on openbox_id, so when a record has several product rows, all of them receive these
     * same values.
     */
    public boolean updateOpenBoxProduct(OpenBoxItem.ProductInfo item) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_OPENBOX_ID, item.getID());
        cv.put(COLUMN_PRODUCT_TYPE, item.getType());
        cv.put(COLUMN_PRODUCT_SERIALNUM, item.getSerialNumber());
        cv.put(COLUMN_PRODUCT_CODE, item.getProductCode());
        cv.put(COLUMN_PRODUCT_LINE, item.getProductLine());
        cv.put(COLUMN_PRODUCT_DES, item.getProjectDes());
        cv.put(COLUMN_PRODUCT_ICONS, item.getProductListDes());

        String[] args = new String[1];
        args[0] = item.getID();

        return updateSql("dbobproductinfo", COLUMN_OPENBOX_ID, cv, args);
    }

    /**
     * Rewrites the main row matched by the item's id, setting the id column to the value it is
     * matched on. Returns true even when no row matched.
     */
    public boolean updateOpenBox(OpenBoxItem item) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_OPENBOX_ID, item.getID());
        cv.put(COLUMN_STATUS, item.getStatus());
        cv.put(COLUMN_USER, item.getUser());
        cv.put(COLUMN_USER_PHONE, item.getPhone());
        cv.put(COLUMN_REGION, item.getRegion());
        cv.put(COLUMN_ADDRESS, item.getAddress());
        cv.put(COLUMN_HANDLER_TIME, item.getCurrentHandlerTime());

        String[] args = new String[1];
        args[0] = item.getID();

        return updateSql("dbopenbox", COLUMN_OPENBOX_ID, cv, args);
    }


    /**
     * Selects the matching rows and counts them through the cursor. A result of 0 means no record
     * with that id is stored.
     */
    public int getOpenBoxCount(String openbox_id) {
        Cursor cursor = mDataBase.rawQuery("select * from " + "dbopenbox"
                + " where " + COLUMN_OPENBOX_ID + " = ?", new String[]{String.valueOf(openbox_id)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    /**
     * Removes only the main row; product rows are removed separately through deleteOpenBoxProduct.
     */
    public boolean deleteOpenBox(OpenBoxItem item) {
        String id = item.getID();
        String deleteStr  = "delete from " + "dbopenbox" + " where " + COLUMN_OPENBOX_ID
                + "=?";
        return executeSql(deleteStr, new Object[]{id});
    }

    /**
     * Deletes every product row tied to the item's id. A null id binds SQL NULL, and "= NULL"
     * matches nothing, so no rows are removed, yet the method still returns true.
     */
    public boolean deleteOpenBoxProduct(OpenBoxItem item) {
        String id = item.getID();
        String deleteStr  = "delete from " + "dbobproductinfo" + " where " + COLUMN_OPENBOX_ID
                + "=?";
        return executeSql(deleteStr, new Object[]{id});
    }

    /*
        保修
     */
    public ArrayList<MaintainItem> getMaintainList() {
        // Follows the same pattern as getOpenBoxList, but for dbmaintain: it reads every row, then
        // attaches products through getMaintainProductList.
        ArrayList<MaintainItem> list = new ArrayList<>();
        Cursor cursor = mDataBase.rawQuery("select * from " + "dbmaintain", null);
        while (cursor.moveToNext()) {
            MaintainItem item = new MaintainItem();
            item.setID(cursor.getString(cursor.getColumnIndex(COLUMN_MAINTIAN_ID)));
            item.setFlowNum(cursor.getString(cursor.getColumnIndex(COLUMN_MAINTIAN_ID)));
            item.setExpress(cursor.getString(cursor.getColumnIndex(COLUMN_EXPRESS)));
            item.setExpressNum(cursor.getString(cursor.getColumnIndex(COLUMN_EXPRESS_NUM)));

            item.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)));

            item.setNetwork(cursor.getString(cursor.getColumnIndex(COLUMN_NETWORK)));
            item.setAddress(cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS)));
            item.setCurrentHandlerTime(cursor.getString(cursor.getColumnIndex(COLUMN_HANDLER_TIME)));
            item.setIconUrl(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ICONURL)));

            // Every loaded record gets the draft status name from resources, whatever status
            // number is stored in the row.
            item.setStatusName(mContext.getString(R.string.unhealthy_txt_status_draft));

            item.setUsername(cursor.getString(cursor.getColumnIndex(COLUMN_USERNAME)));
            item.setUserPhone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE)));
            item.setRegion(cursor.getString(cursor.getColumnIndex(COLUMN_REGION)));

            list.add(item);
        }
        cursor.close();
        for (MaintainItem data : list) {
            data.getProductList().addAll(getMaintainProductList(data.getID()));
        }
        return list;
    }

    /**
     * Reads dblc the way getMaintainList reads dbmaintain, adds the customer_req and readdress
     * columns, and attaches products from dblcproductinfo.
     */
    public ArrayList<LcItem> getLcwxList() {
        ArrayList<LcItem> list = new ArrayList<>();
        Cursor cursor = mDataBase.rawQuery("select * from " + "dblc", null);
        while (cursor.moveToNext()) {
            LcItem item = new LcItem();
            item.setID(cursor.getString(cursor.getColumnIndex(COLUMN_MAINTIAN_ID)));
            item.setFlowNum(cursor.getString(cursor.getColumnIndex(COLUMN_MAINTIAN_ID)));
            item.setExpress(cursor.getString(cursor.getColumnIndex(COLUMN_EXPRESS)));
            item.setExpressNum(cursor.getString(cursor.getColumnIndex(COLUMN_EXPRESS_NUM)));

            item.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)));

            item.setNetwork(cursor.getString(cursor.getColumnIndex(COLUMN_NETWORK)));
            item.setAddress(cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS)));
            item.setCurrentHandlerTime(cursor.getString(cursor.getColumnIndex(COLUMN_HANDLER_TIME)));
            item.setIconUrl(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ICONURL)));

            item.setStatusName(mContext.getString(R.string.unhealthy_txt_status_draft));

            item.setUsername(cursor.getString(cursor.getColumnIndex(COLUMN_USERNAME)));
            item.setUserPhone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE)));
            item.setRegion(cursor.getString(cursor.getColumnIndex(COLUMN_REGION)));

            // These column names have no constants, so they must match the literals used in
            // insertLc and updateLc.
            item.setCustomerReq(cursor.getString(cursor.getColumnIndex("customer_req")));
            item.setReAddress(cursor.getString(cursor.getColumnIndex("readdress")));

            list.add(item);
        }
        cursor.close();
        for (LcItem data : list) {
            data.getProductList().addAll(getLcProductList(data.getID()));
        }
        return list;
    }

    /**
     * Loads the products of one maintain record, matched on maintain_id; the icons column is split
     * on the semicolon as for open-box products.
     */
    public ArrayList<MaintainItem.ProductInfo> getMaintainProductList(String id) {
        ArrayList<MaintainItem.ProductInfo> list = new ArrayList<>();
        Cursor cursor = mDataBase.rawQuery("select * from " + "dbmtproductinfo"
                + " where " + COLUMN_MAINTIAN_ID + " = ?", new String[]{String.valueOf(id)});
        while (cursor.moveToNext()) {
            MaintainItem.ProductInfo item = new MaintainItem.ProductInfo();
            item.setID(cursor.getString(cursor.getColumnIndex(COLUMN_MAINTIAN_ID)));
            item.setType(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_TYPE)));
            item.setProductLine(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_LINE)));

            item.setSerialNumber(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SERIALNUM)));
            item.setProjectDes(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_DES)));

            item.setIconUrl(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ICONURL)));
            String data = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ICONS));
            if (!TextUtils.isEmpty(data)) {
                List<String> pictureList = Arrays.asList(data.split(COLUMN_PRODUCT_DIVER));
                item.getPictureList().addAll(pictureList);
            }

            list.add(item);
        }
        cursor.close();
        return list;
    }


    /**
     * Works like getMaintainProductList, but reads dblcproductinfo into LcItem.ProductInfo
     * objects.
     */
    public ArrayList<LcItem.ProductInfo> getLcProductList(String id) {
        ArrayList<LcItem.ProductInfo> list = new ArrayList<>();
        Cursor cursor = mDataBase.rawQuery("select * from " + "dblcproductinfo"
                + " where " + COLUMN_MAINTIAN_ID + " = ?", new String[]{String.valueOf(id)});
        while (cursor.moveToNext()) {
            LcItem.ProductInfo item = new LcItem.ProductInfo();
            item.setID(cursor.getString(cursor.getColumnIndex(COLUMN_MAINTIAN_ID)));
            item.setType(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_TYPE)));
            item.setProductLine(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_LINE)));

            item.setSerialNumber(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SERIALNUM)));
            item.setProjectDes(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_DES)));

            item.setIconUrl(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ICONURL)));
            String data = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ICONS));
            if (!TextUtils.isEmpty(data)) {
                List<String> pictureList = Arrays.asList(data.split(COLUMN_PRODUCT_DIVER));
                item.getPictureList().addAll(pictureList);
            }

            list.add(item);
        }
        cursor.close();
        return list;
    }


    /**
     * Eleven placeholders match the eleven listed columns, and the value array follows the same
     * order.
     */
    public boolean insertMaintain(MaintainItem item) {
        String insertStr  = "insert into " + "dbmaintain"
                + "(" + COLUMN_MAINTIAN_ID + " ,"
                + COLUMN_STATUS + " ,"
                + COLUMN_EXPRESS + ","
                + COLUMN_EXPRESS_NUM + ","
                + COLUMN_USERNAME + ","
                + COLUMN_PHONE + ","
                + COLUMN_REGION + ","
                + COLUMN_ADDRESS + ","
                + COLUMN_NETWORK + ","
                + COLUMN_HANDLER_TIME + ","
                + COLUMN_PRODUCT_ICONURL + ") values(?,?,?,?,?,?,?,?,?,?,?)";

        Object[] values = new Object[]{item.getID(),
                item.getStatus(),
                item.getExpress(), item.getExpressNum(),
                item.getUsername(), item.getUserPhone(),
                item.getRegion(), item.getAddress(),
                item.getNetwork(), item.getCurrentHandlerTime(),
                item.getIconUrl()};
        return executeSql(insertStr, values);
    }

    /**
     * Thirteen placeholders match thirteen columns. The last two, customer_req and readdress, are
     * bound from getCustomerReq and getReAddress.
     */
    public boolean insertLc(LcItem item) {
        String insertStr  = "insert into " + "dblc"
                + "(" + COLUMN_MAINTIAN_ID + " ,"
                + COLUMN_STATUS + " ,"
                + COLUMN_EXPRESS + ","
                + COLUMN_EXPRESS_NUM + ","
                + COLUMN_USERNAME + ","
                + COLUMN_PHONE + ","
                + COLUMN_REGION + ","
                + COLUMN_ADDRESS + ","
                + COLUMN_NETWORK + ","
                + COLUMN_HANDLER_TIME + ","
                + COLUMN_PRODUCT_ICONURL + ","
                + "customer_req" + ", readdress) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";

        Object[] values = new Object[]{item.getID(),
                item.getStatus(),
                item.getExpress(), item.getExpressNum(),
                item.getUsername(), item.getUserPhone(),
                item.getRegion(), item.getAddress(),
                item.getNetwork(), item.getCurrentHandlerTime(),
                item.getIconUrl(), item.getCustomerReq(), item.getReAddress()};
        return executeSql(insertStr, values);
    }

    /**
     * Seven columns and seven values, bound in column order.
     */
    public boolean insertMaintainProduct(MaintainItem.ProductInfo item) {
        String insertStr  = "insert into " + "dbmtproductinfo"
                + "(" + COLUMN_MAINTIAN_ID + " ,"
                + COLUMN_PRODUCT_TYPE + " ,"
                + COLUMN_PRODUCT_SERIALNUM + ","
                + COLUMN_PRODUCT_LINE + ","
                + COLUMN_PRODUCT_DES + ","
                + COLUMN_PRODUCT_ICONS + ","
                + COLUMN_PRODUCT_ICONURL + ") values(?,?,?,?,?,?,?)";

        Object[] values = new Object[]{item.getID(),
                item.getType(),
                item.getSerialNumber(), item.getProductLine(),
                item.getProjectDes(),
                item.getProductListDes(),
                item.getIconUrl()};
        return executeSql(insertStr, values);
    }

    /**
     * Same layout as insertMaintainProduct, written to dblcproductinfo.
     */
    public boolean insertLcProduct(LcItem.ProductInfo item) {
        String insertStr  = "insert into " + "dblcproductinfo"
                + "(" + COLUMN_MAINTIAN_ID + " ,"
                + COLUMN_PRODUCT_TYPE + " ,"
                + COLUMN_PRODUCT_SERIALNUM + ","
                + COLUMN_PRODUCT_LINE + ","
                + COLUMN_PRODUCT_DES + ","
                + COLUMN_PRODUCT_ICONS + ","
                + COLUMN_PRODUCT_ICONURL + ") values(?,?,?,?,?,?,?)";

        Object[] values = new Object[]{item.getID(),
                item.getType(),
                item.getSerialNumber(), item.getProductLine(),
                item.getProjectDes(),
                item.getProductListDes(),
                item.getIconUrl()};
        return executeSql(insertStr, values);
    }

    /**
     * ContentValues sets each column by name, so order does not matter here, unlike the positional
     * inserts. Rows are matched on maintain_id.
     */
    public boolean updateMaintain(MaintainItem item) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_MAINTIAN_ID, item.getID());
        cv.put(COLUMN_STATUS, item.getStatus());
        cv.put(COLUMN_EXPRESS, item.getExpress());
        cv.put(COLUMN_EXPRESS_NUM, item.getExpressNum());
        cv.put(COLUMN_NETWORK, item.getNetwork());
        cv.put(COLUMN_ADDRESS, item.getAddress());
        cv.put(COLUMN_USERNAME, item.getUsername());
        cv.put(COLUMN_PHONE, item.getUserPhone());
        cv.put(COLUMN_REGION, item.getRegion());

        cv.put(COLUMN_PRODUCT_ICONURL, item.getIconUrl());
        cv.put(COLUMN_HANDLER_TIME, item.getCurrentHandlerTime());

        String[] args = new String[1];
        args[0] = item.getID();

        return updateSql("dbmaintain", COLUMN_MAINTIAN_ID, cv, args);
    }

    /**
     * Works like updateMaintain, and also writes customer_req and readdress.
     */
    public boolean updateLc(LcItem item) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_MAINTIAN_ID, item.getID());
        cv.put(COLUMN_STATUS, item.getStatus());
        cv.put(COLUMN_EXPRESS, item.getExpress());
        cv.put(COLUMN_EXPRESS_NUM, item.getExpressNum());
        cv.put(COLUMN_NETWORK, item.getNetwork());
        cv.put(COLUMN_ADDRESS, item.getAddress());
        cv.put(COLUMN_USERNAME, item.getUsername());
        cv.put(COLUMN_PHONE, item.getUserPhone());
        cv.put(COLUMN_REGION, item.getRegion());

        cv.put(COLUMN_PRODUCT_ICONURL, item.getIconUrl());
        cv.put("customer_req", item.getCustomerReq());
        cv.put("readdress", item.getReAddress());
        cv.put(COLUMN_HANDLER_TIME, item.getCurrentHandlerTime());

        String[] args = new String[1];
        args[0] = item.getID();

        return updateSql("dblc", COLUMN_MAINTIAN_ID, cv, args);
    }

    /**
     * Every product row with this maintain_id receives the same values.
     */
    public boolean updateMaintainProduct(MaintainItem.ProductInfo item) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_MAINTIAN_ID, item.getID());
        cv.put(COLUMN_PRODUCT_TYPE, item.getType());
        cv.put(COLUMN_PRODUCT_SERIALNUM, item.getSerialNumber());
        cv.put(COLUMN_PRODUCT_LINE, item.getProductLine());
        cv.put(COLUMN_PRODUCT_DES, item.getProjectDes());
        cv.put(COLUMN_PRODUCT_ICONS, item.getProductListDes());

        String[] args = new String[1];
        args[0] = item.getID();

        return updateSql("dbmtproductinfo", COLUMN_MAINTIAN_ID, cv, args);
    }

    /**
     * Number of dbmaintain rows for the id; 0 means none is stored.
     */
    public int getMaintainCount(String maintain_id) {
        Cursor cursor = mDataBase.rawQuery("select * from " + "dbmaintain"
                + " where " + COLUMN_MAINTIAN_ID + " = ?", new String[]{String.valueOf(maintain_id)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Number of dblc rows for the id; 0 means none is stored.
     */
    public int getLcCount(String maintain_id) {
        Cursor cursor = mDataBase.rawQuery("select * from " + "dblc"
                + " where " + COLUMN_MAINTIAN_ID + " = ?", new String[]{String.valueOf(maintain_id)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    /**
     * Removes the dblc row only; its dblcproductinfo rows go through deleteLcProduct.
     */
    public boolean deleteLc(LcItem item) {
        String id = item.getID();
        String deleteStr  = "delete from " + "dblc" + " where "
                + COLUMN_MAINTIAN_ID
                + "=?";
        return executeSql(deleteStr, new Object[]{id});
    }

    public boolean deleteMaintain(MaintainItem item) {
        String id = item.getID();
        String deleteStr  = "delete from " + "dbmaintain" + " where " + COLUMN_MAINTIAN_ID
                + "=?";
        return executeSql(deleteStr, new Object[]{id});
    }

    /**
     * Removes all dblcproductinfo rows that carry the item's id.
     */
    public boolean deleteLcProduct(LcItem item) {
        String id = item.getID();
        String deleteStr  = "delete from " + "dblcproductinfo" + " where "
                + COLUMN_MAINTIAN_ID
                + "=?";
        return executeSql(deleteStr, new Object[]{id});
    }

    /**
     * Removes all dbmtproductinfo rows that carry the item's id.
     */
    public boolean deleteMaintainProduct(MaintainItem item) {
        String id = item.getID();
        String deleteStr  = "delete from " + "dbmtproductinfo" + " where "
                + COLUMN_MAINTIAN_ID
                + "=?";
        return executeSql(deleteStr, new Object[]{id});
    }
    /**
     * execute sql
     */
    public boolean executeSql(String strSql) {

        // Runs one statement with no bind arguments in its own transaction. Any exception is
        // caught and makes the result false.
        mFlag = true;
        mDataBase.beginTransaction();
        try {
            mDataBase.execSQL(strSql);
            // Success is marked only after execSQL returns, so endTransaction commits only a
            // statement that completed.
            mDataBase.setTransactionSuccessful();

        } catch (Exception e) {
            mFlag = false;

        } finally {
            // Runs in finally so the transaction is always ended: it commits if marked successful
            // and rolls back otherwise.
            mDataBase.endTransaction();
        }
        return mFlag;
    }

    /**
     * execute sql
     */
    public boolean executeSql(String strSql, Object[] values) {

        // Works like the one-argument form, but binds values to the ? placeholders by position,
        // with the first value going to the first ?.
        mFlag = true;
        mDataBase.beginTransaction();
        try {
            mDataBase.execSQL(strSql, values);
            mDataBase.setTransactionSuccessful();

        } catch (Exception e) {
            mFlag = false;

        } finally {
            mDataBase.endTransaction();
        }
        return mFlag;
    }

    /**
     * Builds the where clause as column plus "=?", for example "openbox_id=?", and binds args[0]
     * to it.
     */
    public boolean updateSql(String tb_name,
                             String column,
                             ContentValues cv,
                             String[] args) {
        mFlag = true;
        mDataBase.beginTransaction();
        try {
            // The changed-row count returned by update is discarded, so true only means no
            // exception was thrown, even when zero rows matched.
            mDataBase.update(tb_name, cv,
                    new StringBuilder(column).append("=?").toString(), args);
            mDataBase.setTransactionSuccessful();

        } catch (Exception e) {
            // The exception is not rethrown; the false return is the only signal the caller gets.
            mFlag = false;

        } finally {
            mDataBase.endTransaction();
        }
        return mFlag;
    }
}
