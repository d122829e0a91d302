/*
 * Stores chat messages and conversations in one SQLite database, held as a process-wide singleton
 * whose writable handle is opened once in the constructor. Reads run parameterised select queries
 * and map each cursor row onto Message or Conversation objects, turning the stored direct, type
 * and status text back into enum constants. Writes go through three helpers that each wrap one
 * statement in a transaction and report success through the shared mFlag field, so a thrown
 * exception becomes false instead of propagating. insertMessage first counts rows with the same
 * message id and chooses update or insert from that count.
 */
package com.talberel.service.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talberel.service.common.AppInfo;
import com.talberel.service.module.im.service.Conversation;
import com.talberel.service.module.im.service.Message;

import java.util.ArrayList;

public class MessageHelper
{
    /**
     * Created lazily by getInstance; the Context passed on any later call is not used.
     */
    private static MessageHelper sDbHelper;
	
	/**
	 * Column names used to build every query here; they are not final, so reassigning one changes
	 * the SQL built by all later calls.
	 */
	public static String COLUMN_CONVERSATION_ID         = "conversation_id";
    public static String COLUMN_MESSAGE_ID              = "message_id";
	public static String COLUMN_MESSAGE_SENDER          = "sender";
    public static String COLUMN_MESSAGE_RECEIVER        = "receiver";
    public static String COLUMN_MESSAGE_BODY            = "body";
    public static String COLUMN_MESSAGE_TIMESTAMP       = "timeStamp";
    public static String COLUMN_MESSAGE_TYPE            = "type";	
    public static String COLUMN_MESSAGE_DIRECT          = "direct";
    public static String COLUMN_MESSAGE_STATUS          = "status";
    public static String COLUMN_CONVERSATION_SERVICENAME= "servicename";
    public static String COLUMN_CONVERSATION_USERNAME   = "username";
    
	private DBOpenHelper mDbOpenHelper;
    /**
     * Writable handle shared by every method for the life of the singleton.
     */
    private SQLiteDatabase mDataBase;
    /**
     * Result of the most recent executeSql or updateSql call: set to true before each statement
     * and to false when it throws. All three helpers share it.
     */
    private boolean mFlag;
    
    /**
     * Opens the database with the app's version code as the version argument and keeps the
     * writable handle for all later calls.
     */
    private MessageHelper(Context context) 
    {
        int versionCode = AppInfo.getVerCode(context);
		mDbOpenHelper = new DBOpenHelper(context, versionCode);
		mDataBase = mDbOpenHelper.getWritableDatabase();
    }
    
    /**
     * Synchronized so two threads cannot both see null and build two instances.
     */
    public static synchronized MessageHelper getInstance(Context context) {
        if (sDbHelper == null) {
            sDbHelper = new MessageHelper(context);
        }

        return sDbHelper;
    }

    public Message getMessageByID(String message_id)
    {
    	Cursor  cursor = null;
    	Message item = null;

        // The id is bound as a parameter; String.valueOf turns a null id into the text "null", so
        // a null id matches only a row holding that text.
        String sql = "select * from dbmessage where " + COLUMN_MESSAGE_ID +" = ?";
        cursor = mDataBase.rawQuery(sql, new String[] { String.valueOf(message_id) });
        // Each matching row overwrites item, so with several rows the last one read is returned,
        // and with none the result is null.
        while (cursor.moveToNext()) 
        {
        	item = new Message();
        	item.setMessageId(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_ID)));
        	item.setConversationId(cursor.getString(cursor.getColumnIndex(COLUMN_CONVERSATION_ID)));
        	// Enum valueOf throws IllegalArgumentException when the stored text is not an exact
        	// constant name, so these columns must hold the names written by insertMessage or
        	// updateMessage.
        	item.setDirect(Message.Direct.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_DIRECT))));
        	item.setType(Message.Type.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_TYPE))));
        	item.setStatus(Message.Status.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_STATUS))));
        	item.setReceiver(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_RECEIVER)));
        	item.setSender(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_SENDER)));
        	item.setBody(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_BODY)));
        	item.setTimeStamp(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_TIMESTAMP)));
        }
        cursor.close();

        return item;
    }

    /**
     * Returns every message of one conversation in whatever order SQLite yields the rows, since
     * the query has no order by; an empty list, not null, when none match.
     */
    public ArrayList<Message> getMessageList(String conversationId)
    {
    	Cursor  cursor = null;
        ArrayList<Message> messageList = new ArrayList<Message>();

        String sql = "select * from dbmessage where " + COLUMN_CONVERSATION_ID +" = ?";
        cursor = mDataBase.rawQuery(sql, new String[] { String.valueOf(conversationId) });
        while (cursor.moveToNext()) 
        {
        	Message item = new Message();
        	item.setMessageId(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_ID)));
        	item.setConversationId(cursor.getString(cursor.getColumnIndex(COLUMN_CONVERSATION_ID)));
        	item.setDirect(Message.Direct.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_DIRECT))));
        	item.setType(Message.Type.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_TYPE))));
        	item.setStatus(Message.Status.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_STATUS))));
        	item.setReceiver(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_RECEIVER)));
        	item.setSender(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_SENDER)));
        	item.setTimeStamp(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_TIMESTAMP)));
        	item.setBody(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_BODY)));
        	messageList.add(item);
        }
        cursor.close();

        return messageList; 
    }

    /**
     * 已存在则更新，否则插入
     */
    public boolean insertMessage(Message item) 
    {
    	boolean success = false;
    	// Example: an item whose id already has one row gives a count of 1 and goes to
    	// updateMessage, so saving the same message twice leaves one row.
    	if(getMessageCount(item.getMessageId()) > 0)
    	{
    		success = updateMessage(item);
    	}
    	else
    	{
    		String insertStr = "insert into dbmessage("
   	                + COLUMN_CONVERSATION_ID + " ," + COLUMN_MESSAGE_ID + " ," + COLUMN_MESSAGE_RECEIVER + "," + COLUMN_MESSAGE_SENDER + ","
   	                		+ COLUMN_MESSAGE_BODY + "," + COLUMN_MESSAGE_TIMESTAMP  + "," + COLUMN_MESSAGE_TYPE + "," + COLUMN_MESSAGE_DIRECT + ","
   	                				+ COLUMN_MESSAGE_STATUS +") values(?,?,?,?,?,?,?,?,?)";
               
   	        // Order must match the column list above: conversation id, message id, receiver,
   	        // sender, body, timestamp, then type, direct and status as text.
   	        Object values[] = { item.getConversationId(), item.getMessageId(), item.getReceiver(), item.getSender(),
   	        		item.getBody(), item.getTimeStamp(), item.getType().toString(), item.getDirect().toString(), 
   	        		item.getStatus().toString() };
   	        success = executeSql(insertStr, values);
    	}
    	
        return success;
    }

    public boolean updateMessage(Message item) 
    {
    	ContentValues cv = new ContentValues();
		cv.put(COLUMN_MESSAGE_ID, item.getMessageId());
		cv.put(COLUMN_CONVERSATION_ID, item.getConversationId());
		cv.put(COLUMN_MESSAGE_RECEIVER, item.getReceiver());
		cv.put(COLUMN_MESSAGE_SENDER, item.getSender());
		cv.put(COLUMN_MESSAGE_BODY, item.getBody());
		cv.put(COLUMN_MESSAGE_TIMESTAMP, item.getTimeStamp());
		cv.put(COLUMN_MESSAGE_TYPE, item.getType().toString());
		cv.put(COLUMN_MESSAGE_DIRECT, item.getDirect().toString());
		cv.put(COLUMN_MESSAGE_STATUS, item.getStatus().toString());
		// The message id is both a written value and the where argument, so only an existing row
		// with that same id is changed.
		String[] args = { item.getMessageId() };  
		return updateSql("dbmessage", COLUMN_MESSAGE_ID, cv, args);
    }

    public int getMessageCount(String message_id)
    {
        String sql = "select * from dbmessage where " + COLUMN_MESSAGE_ID +" = ?";
        Cursor cursor = mDataBase.rawQuery(sql, new String[] { String.valueOf(message_id) });
        // Counts by fetching the full matching rows; insertMessage only tests whether the result
        // is above zero.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Same last-row-wins mapping as getMessageByID, over dbconversation; the servicename column
     * fills the toChatUserName field.
     */
    public Conversation getConversationByID(String conversationId)
    {
    	Cursor  cursor = null;
    	Conversation item = null;

        String sql = "select * from dbconversation where " + COLUMN_CONVERSATION_ID +" = ?";
        cursor = mDataBase.rawQuery(sql, new String[] { String.valueOf(conversationId) });
        while (cursor.moveToNext()) 
        {
        	item = new Conversation();
        	item.setConversationId(cursor.getString(cursor.getColumnIndex(COLUMN_CONVERSATION_ID)));
        	item.setToChatUserName(cursor.getString(cursor.getColumnIndex(COLUMN_CONVERSATION_SERVICENAME)));
        	item.setUserName(cursor.getString(cursor.getColumnIndex(COLUMN_CONVERSATION_USERNAME)));
        }
        cursor.close();

        return item;
    }

    /**
     * Returns all conversations with no filter or ordering; an empty list when the table has no
     * rows.
     */
    public ArrayList<Conversation> getConversationList() 
    {
    	Cursor  cursor = null;
        ArrayList<Conversation> messageList = new ArrayList<Conversation>();

        String sql = "select * from dbconversation";
        cursor = mDataBase.rawQuery(sql, null);
        while (cursor.moveToNext()) 
        {
        	Conversation item = new Conversation();
        	item.setConversationId(cursor.getString(cursor.getColumnIndex(COLUMN_CONVERSATION_ID)));
        	item.setToChatUserName(cursor.getString(cursor.getColumnIndex(COLUMN_CONVERSATION_SERVICENAME)));
        	item.setUserName(cursor.getString(cursor.getColumnIndex(COLUMN_CONVERSATION_USERNAME)));
        	messageList.add(item);
        }
        cursor.close();

        return messageList;
    }

    /**
     * Inserts without first checking for an existing id, unlike insertMessage; what a duplicate id
     * does depends on the table's constraints.
     */
    public boolean insertConversation(Conversation item) 
    {
        String insertStr = "insert into dbconversation("
                + COLUMN_CONVERSATION_ID + " ," + COLUMN_CONVERSATION_SERVICENAME + " ," + COLUMN_CONVERSATION_USERNAME 
                +") values(?,?,?)";
            
	    Object values[] = { item.getConversationId(), item.getToChatUserName(), item.getUserName()};
	    return executeSql(insertStr, values);
    }

    public boolean updateConversation(Conversation item) 
    {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_CONVERSATION_ID, item.getConversationId());
		cv.put(COLUMN_CONVERSATION_SERVICENAME, item.getToChatUserName());
		cv.put(COLUMN_CONVERSATION_USERNAME, item.getUserName());
		String[] args = { item.getConversationId() };  
		return updateSql("dbconversation", COLUMN_CONVERSATION_ID, cv, args);
    }
    
    /**
     * 删除指定会话
     * @param item
     * @return
     */
    public boolean deleteConversation(Conversation item) 
    {
        String ID = item.getConversationId();
        String deleteStr = "delete from dbconversation where "
                + COLUMN_CONVERSATION_ID + "=?";
        return executeSql(deleteStr, new Object[] { ID });
    }
    
    /**
     * 删除所有会话
     * @return
     */
    public boolean deleteConversation() 
    {
    	String deleteStr = "delete from dbconversation ";
    	return executeSql(deleteStr);
    }
    
    public boolean executeSql(String strSql) 
    {
        // Reset first so a previous failure does not carry into this result.
        mFlag = true;
        mDataBase.beginTransaction();
        try 
        {
            mDataBase.execSQL(strSql);
            // Marked successful only after execSQL returns; on an exception endTransaction rolls
            // the statement back.
            mDataBase.setTransactionSuccessful();
        } 
        catch (Exception e) 
        {
            // Any exception, SQL errors included, is swallowed and reported only as false.
            mFlag = false;
        } 
        finally 
        {
            mDataBase.endTransaction();
        }
        return mFlag;
    }

    public boolean executeSql(String strSql, Object[] values) 
    {
        mFlag = true;
        mDataBase.beginTransaction();

        try 
        {
            mDataBase.execSQL(strSql, values);
            mDataBase.setTransactionSuccessful();
        } 
        catch (Exception e) 
        {
            mFlag = false;
        } 
        finally 
        {
            mDataBase.endTransaction();
        }

        return mFlag;
    }
    
    /**
     * Updates rows where COLUMN_ID equals args[0]; the count of affected rows is discarded, so
     * zero matching rows still yields true.
     */
    public boolean updateSql(String tb_name, String COLUMN_ID, ContentValues cv, String[] args) 
    {
        mFlag = true;
        mDataBase.beginTransaction();

        try 
        {
            mDataBase.update(tb_name, cv, COLUMN_ID + "=?", args); 
            mDataBase.setTransactionSuccessful();
        } 
        catch (Exception e) 
        {
            mFlag = false;
        } 
        finally 
        {
            mDataBase.endTransaction();
        }

        return mFlag;
    }
}
