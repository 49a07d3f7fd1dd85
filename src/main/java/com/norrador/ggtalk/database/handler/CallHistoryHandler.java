/*
 * Stores and reads one call log per signed-in profile in the SQLite table call_history, reached
 * through DBHandler, which each method opens before its own work and closes after it. The shared
 * singleton keeps the current profile id in a static field loaded from PrefManager. Every insert
 * stamps that id into caller_profile_id, and every read or delete filters on it, so rows of other
 * profiles on the device stay out of view. Reads map whole rows into CallHistory objects, and
 * getAllCallHistory also folds runs of similar calls into one entry. Writes bump an in-memory
 * counter, and the schema statements are returned as strings for the caller to run.
 */
package com.norrador.ggtalk.database.handler;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrador.ggtalk.call.model.CallHistory;
import com.norrador.ggtalk.database.config.DBHandler;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Async;

import java.util.ArrayList;

public class CallHistoryHandler
{
	/**
	 * Created lazily by getInstance; the constructor is private, so every caller shares this one
	 * object.
	 */
	private static CallHistoryHandler mCallHistoryHandler;
	/**
	 * Rises by one on each add or delete call and starts at 0 in each process, so a value that
	 * differs from one read earlier means a write call has run since then; it is kept only in
	 * memory, not in the database.
	 */
	private int currentCallHistoryUpdateNo = 0;

	private final String TAG = CallHistoryHandler.class.getSimpleName();
	/**
	 * Table and column names shared by every query below and by sqlCreateCallHistoryTable, so
	 * renaming one here renames it in both the schema and the queries.
	 */
	private final String TABLE_NAME = "call_history";
	private final String KEY_ID = "id";
	private final String KEY_CALLER_PROFILE_ID = "caller_profile_id";
	private final String KEY_PROFILE_ID = "profile_id";
	private final String KEY_TALK_ID = "talk_id";
	private final String KEY_USER_NAME = "name";
	private final String KEY_PHONE_NO = "phone_number";
	private final String KEY_PROFILE_IMAGE_URL = "profile_image_uri";
	private final String KEY_CALL_IS_INCOMING = "call_is_incoming";
	private final String KEY_IS_MISS_CALL = "is_miss_call";
	private final String KEY_IS_APP_2_APP_CALL = "call_is_app2app";
	private final String KEY_CALL_TIME_YEAR = "time_year";
	private final String KEY_CALL_TIME_MONTH = "time_month";
	private final String KEY_CALL_TIME_DAY = "time_day";
	private final String KEY_CALL_TIME_DAY_OF_WEEK = "time_day_of_week";
	private final String KEY_CALL_TIME = "call_time";
	private final String KEY_CALL_DURATION = "call_duration";
	private final String KEY_DEVICE_CONTACT_ID = "device_contact_id";
	private final String KEY_IS_GGTALK_USER = "is_gg_talk_user";

	/**
	 * Profile whose rows are visible; it is static, so it outlives individual getInstance calls,
	 * and it is null after logoutFromCallHistory until the next getInstance reloads it.
	 */
	private static String mCurrentUserProfileId;

	private CallHistoryHandler()
	{
	}

	public static CallHistoryHandler getInstance()
	{
		if(mCallHistoryHandler == null)
		{
			mCallHistoryHandler = new CallHistoryHandler();
		}
		// Reloads the profile id only when it is null, so after logoutFromCallHistory a caller
		// must go through getInstance again before reading or writing, or the methods run with a
		// null id; a missing preference yields the empty string, not null.
		if(mCurrentUserProfileId == null)
		{
			mCurrentUserProfileId = PrefManager.getSharePref().getAString("pk6", "");
		}
		return mCallHistoryHandler;
	}

	/**
	 * Inserts one row; booleans become 1 or 0, and caller_profile_id comes from the current
	 * profile rather than from callHistory, so the object's own caller id is ignored; the update
	 * counter rises before the insert.
	 */
	public void addACallHistory(CallHistory callHistory)
	{
		++currentCallHistoryUpdateNo;
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase items = dbHandler.openDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_PROFILE_ID, callHistory.getProfileId());
		values.put(KEY_CALLER_PROFILE_ID, mCurrentUserProfileId);
		values.put(KEY_TALK_ID, callHistory.getTalkId());
		values.put(KEY_USER_NAME, callHistory.getUserName());
		values.put(KEY_PHONE_NO, callHistory.getPhoneNo());
		values.put(KEY_PROFILE_IMAGE_URL, callHistory.getProfileImageUrl());
		values.put(KEY_DEVICE_CONTACT_ID, callHistory.getDeviceContactId());
		values.put(KEY_IS_GGTALK_USER, callHistory.isGGTalkUser() ? 1 : 0);
		values.put(KEY_IS_APP_2_APP_CALL, callHistory.ismIsApp2AppCall() == true ? 1 : 0);
		values.put(KEY_CALL_IS_INCOMING, callHistory.isCallIncoming() == true ? 1 : 0);
		values.put(KEY_IS_MISS_CALL, callHistory.isMissCall() == true ? 1 : 0);
		values.put(KEY_CALL_TIME_YEAR, callHistory.getCallTimeYear());
		values.put(KEY_CALL_TIME_MONTH, callHistory.getCallTimeMonth());
		values.put(KEY_CALL_TIME_DAY, callHistory.getCallTimeDay());
		values.put(KEY_CALL_TIME_DAY_OF_WEEK, callHistory.getCallTimeDayOfWeek());
		values.put(KEY_CALL_TIME, callHistory.getCallTime());
		values.put(KEY_CALL_DURATION, callHistory.getCallDuration());


		items.insert(TABLE_NAME, null, values);
		dbHandler.closeDatabase();
	}

	/**
	 * Returns the current profile's calls newest first, with each run of adjacent similar calls
	 * collapsed into its newest row; no rows gives an empty list.
	 */
	public ArrayList<CallHistory> getAllCallHistory()
	{
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase items = dbHandler.openDatabase();
		ArrayList<CallHistory> list = new ArrayList<CallHistory>();
		// Sorts on the stored year, month and day, then call_time, all descending, so calls on the
		// same date are ordered by call_time.
		String query = "SELECT  * FROM " + TABLE_NAME + " WHERE " + KEY_CALLER_PROFILE_ID + " = ? ORDER BY " + KEY_CALL_TIME_YEAR + " DESC, " + KEY_CALL_TIME_MONTH + " DESC, " + KEY_CALL_TIME_DAY + " DESC, " + KEY_CALL_TIME + " DESC";
		Cursor cursor = items.rawQuery(query, new String[]{String.valueOf(mCurrentUserProfileId)});

		// moveToFirst is false when there are no rows, which skips the column lookups and leaves
		// the list empty.
		if(cursor.moveToFirst())
		{
			// Column positions are looked up once per query, and the loop then reads every row by
			// position.
			int index_id = cursor.getColumnIndex(KEY_ID);
			int index_profile_id = cursor.getColumnIndex(KEY_PROFILE_ID);
			int index_caller_profile_id = cursor.getColumnIndex(KEY_CALLER_PROFILE_ID);
			int index_talk_id = cursor.getColumnIndex(KEY_TALK_ID);
			int index_name = cursor.getColumnIndex(KEY_USER_NAME);
			int index_phone_no = cursor.getColumnIndex(KEY_PHONE_NO);
			int index_profile_image_url = cursor.getColumnIndex(KEY_PROFILE_IMAGE_URL);
			int index_call_is_incoming = cursor.getColumnIndex(KEY_CALL_IS_INCOMING);
			int index_is_miss_call = cursor.getColumnIndex(KEY_IS_MISS_CALL);
			int index_is_gg_talk_user = cursor.getColumnIndex(KEY_IS_GGTALK_USER);
			int index_call_is_app2app = cursor.getColumnIndex(KEY_IS_APP_2_APP_CALL);
			int index_device_contact_id = cursor.getColumnIndex(KEY_DEVICE_CONTACT_ID);
			int index_call_time_year = cursor.getColumnIndex(KEY_CALL_TIME_YEAR);
			int index_call_time_month = cursor.getColumnIndex(KEY_CALL_TIME_MONTH);
			int index_call_time_day = cursor.getColumnIndex(KEY_CALL_TIME_DAY);
			int index_call_time_day_week = cursor.getColumnIndex(KEY_CALL_TIME_DAY_OF_WEEK);
			int index_call_time = cursor.getColumnIndex(KEY_CALL_TIME);
			int index_call_duration = cursor.getColumnIndex(KEY_CALL_DURATION);
			do
			{
				CallHistory obj = new CallHistory();
				obj.setId(cursor.getInt(index_id));
				obj.setProfileId(cursor.getString(index_profile_id));
				obj.setCallerProfileId(cursor.getString(index_caller_profile_id));
				obj.setTalkId(cursor.getInt(index_talk_id));
				obj.setUserName(cursor.getString(index_name));
				obj.setPhoneNo(cursor.getString(index_phone_no));
				obj.setProfileImageUrl(cursor.getString(index_profile_image_url));
				// Flags are stored as 1 or 0, so only exactly 1 reads as true.
				obj.setCallIncoming((cursor.getInt(index_call_is_incoming) == 1));
				obj.setMissCall((cursor.getInt(index_is_miss_call) == 1));
				obj.setGGTalkUser((cursor.getInt(index_is_gg_talk_user) == 1));
				obj.setmIsApp2AppCall((cursor.getInt(index_call_is_app2app) == 1 ? true : false));
				obj.setDeviceContactId(cursor.getString(index_device_contact_id));
				obj.setCallTimeYear(cursor.getInt(index_call_time_year));
				obj.setCallTimeMonth(cursor.getInt(index_call_time_month));
				obj.setCallTimeDay(cursor.getInt(index_call_time_day));
				obj.setCallTimeDayOfWeek(cursor.getInt(index_call_time_day_week));
				obj.setCallTime(cursor.getInt(index_call_time));
				obj.setCallDuration(cursor.getInt(index_call_duration));


				list.add(obj);
			}
			while(cursor.moveToNext());
		}
		cursor.close();

		// The database is closed before the merge pass, which works only on the in-memory list.
		dbHandler.closeDatabase();

		// Merge consecutive calls of the same kind with the same number into one entry
		for(int i = list.size() - 1; i >= 1; --i)
		{
			// Walks from the oldest row toward the newest; row i merges into the newer row i-1
			// only if both share the app-to-app flag, the direction and the phone number.
			if(list.get(i).ismIsApp2AppCall()==list.get(i-1).ismIsApp2AppCall() && list.get(i).isCallIncoming() == list.get(i - 1).isCallIncoming() && list.get(i).getPhoneNo().equals(list.get(i - 1).getPhoneNo()))
			{
				// Outgoing calls merge whatever their missed flag is; incoming calls merge only
				// when both are missed or both are answered, so a missed call and an answered call
				// from one number stay apart.
				if(!list.get(i).isCallIncoming() || (list.get(i).isMissCall() == list.get(i - 1).isMissCall()))
				{
					// Example: three outgoing calls to one number with ids 7, 5 and 3, newest
					// first. At i=2 the row with id 3 adds 3 to its own list and hands that list
					// to the row with id 5, whose total becomes the first row's total plus one. At
					// i=1 the row with id 5 adds 5 and hands the list to the row with id 7. Only
					// id 7 remains, carrying ids 3 and 5 and a total two above the starting total
					// of id 3.
					list.get(i).addAContinuousCallId(list.get(i).getId());
					list.get(i - 1).setmOtherContinuousCallIds(list.get(i).getmOtherContinuousCallIds());
					list.get(i - 1).setTotalContinuousCall(list.get(i).getTotalContinuousCall() + 1);
					// Removing index i leaves every index below i unchanged, which lets the loop
					// count downward without adjusting its counter.
					list.remove(i);
				}
			}
		}

		return list;
	}

	/**
	 * Runs getAllCallHistory inside a Runnable handed to Async.go and passes the result to the
	 * listener on whatever thread runs that Runnable; with a null listener no query is made.
	 */
	public void getAllCallHistoryAsync(final OnCallHistoryLoadedListener listener)
	{
		Async.go(new Runnable()
		{
			@Override
			public void run()
			{
				if(listener != null)
				{
					listener.onCallHistoryLoaded(getAllCallHistory());
				}
			}
		});
	}

	/**
	 * Groups the current profile's rows by phone number and orders the groups by how many calls
	 * each holds, most first, giving one row per number.
	 */
	public ArrayList<CallHistory> getFrequentCallHistory()
	{
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase items = dbHandler.openDatabase();
		ArrayList<CallHistory> list = new ArrayList<CallHistory>();
		try{

			// In a SQLite GROUP BY, non-aggregated columns take their values from one row of the
			// group chosen by SQLite, so the name, flags and times come from one call to that
			// number, not necessarily the latest.
			String query = "SELECT * FROM "+TABLE_NAME+" WHERE "+KEY_CALLER_PROFILE_ID+" = ? GROUP BY "+KEY_PHONE_NO+" ORDER BY COUNT( "+KEY_PHONE_NO+" ) DESC";
			Cursor cursor = items.rawQuery(query, new String[]{String.valueOf(mCurrentUserProfileId)});


			// An empty result returns null rather than an empty list, unlike the other readers, so
			// callers must handle both.
			if(cursor.getCount()==0){
				cursor.close();
				dbHandler.closeDatabase();
				return null;
			}

			if(cursor.moveToFirst())
			{
				int index_id = cursor.getColumnIndex(KEY_ID);
				int index_profile_id = cursor.getColumnIndex(KEY_PROFILE_ID);
				int index_caller_profile_id = cursor.getColumnIndex(KEY_CALLER_PROFILE_ID);
				int index_talk_id = cursor.getColumnIndex(KEY_TALK_ID);
				int index_name = cursor.getColumnIndex(KEY_USER_NAME);
				int index_phone_no = cursor.getColumnIndex(KEY_PHONE_NO);
				int index_profile_image_url = cursor.getColumnIndex(KEY_PROFILE_IMAGE_URL);
				int index_call_is_incoming = cursor.getColumnIndex(KEY_CALL_IS_INCOMING);
				int index_is_miss_call = cursor.getColumnIndex(KEY_IS_MISS_CALL);
				int index_is_gg_talk_user = cursor.getColumnIndex(KEY_IS_GGTALK_USER);
				int index_call_is_app2app = cursor.getColumnIndex(KEY_IS_APP_2_APP_CALL);
				int index_device_contact_id = cursor.getColumnIndex(KEY_DEVICE_CONTACT_ID);
				int index_call_time_year = cursor.getColumnIndex(KEY_CALL_TIME_YEAR);
				int index_call_time_month = cursor.getColumnIndex(KEY_CALL_TIME_MONTH);
				int index_call_time_day = cursor.getColumnIndex(KEY_CALL_TIME_DAY);
				int index_call_time_day_week = cursor.getColumnIndex(KEY_CALL_TIME_DAY_OF_WEEK);
				int index_call_time = cursor.getColumnIndex(KEY_CALL_TIME);
				int index_call_duration = cursor.getColumnIndex(KEY_CALL_DURATION);

				do
				{
					CallHistory obj = new CallHistory();
					obj.setId(cursor.getInt(index_id));
					obj.setProfileId(cursor.getString(index_profile_id));
					obj.setCallerProfileId(cursor.getString(index_caller_profile_id));
					obj.setTalkId(cursor.getInt(index_talk_id));
					obj.setUserName(cursor.getString(index_name));
					obj.setPhoneNo(cursor.getString(index_phone_no));
					obj.setProfileImageUrl(cursor.getString(index_profile_image_url));
					obj.setCallIncoming((cursor.getInt(index_call_is_incoming) == 1));
					obj.setMissCall((cursor.getInt(index_is_miss_call) == 1));
					obj.setGGTalkUser((cursor.getInt(index_is_gg_talk_user) == 1));
					obj.setmIsApp2AppCall((cursor.getInt(index_call_is_app2app) == 1 ? true : false));
					obj.setDeviceContactId(cursor.getString(index_device_contact_id));
					obj.setCallTimeYear(cursor.getInt(index_call_time_year));
					obj.setCallTimeMonth(cursor.getInt(index_call_time_month));
					obj.setCallTimeDay(cursor.getInt(index_call_time_day));
					obj.setCallTimeDayOfWeek(cursor.getInt(index_call_time_day_week));
					obj.setCallTime(cursor.getInt(index_call_time));
					obj.setCallDuration(cursor.getInt(index_call_duration));



					list.add(obj);
				}
				while(cursor.moveToNext());
				cursor.close();
			}

			dbHandler.closeDatabase();


		}catch(Exception e){
			// Any exception is printed, and the rows read up to that point are returned.
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Lists every call between the current profile and the phone number of the given entry, newest
	 * first and without merging, including any rows that getAllCallHistory folded into that entry.
	 */
	public ArrayList<CallHistory> getAUserAllCallHistory(CallHistory callHistory)
	{
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase items = dbHandler.openDatabase();

		ArrayList<CallHistory> list = new ArrayList<CallHistory>();
		String query = "SELECT  * FROM " + TABLE_NAME + " WHERE " + KEY_CALLER_PROFILE_ID + " = ? AND " + KEY_PHONE_NO + " = ? ORDER BY " + KEY_CALL_TIME_YEAR + " DESC, " + KEY_CALL_TIME_MONTH + " DESC, " + KEY_CALL_TIME_DAY + " DESC, " + KEY_CALL_TIME + " DESC";

		Cursor cursor = items.rawQuery(query, new String[]{String.valueOf(mCurrentUserProfileId), String.valueOf(callHistory.getPhoneNo())});
		if(cursor.moveToFirst())
		{
			int index_id = cursor.getColumnIndex(KEY_ID);
			int index_profile_id = cursor.getColumnIndex(KEY_PROFILE_ID);
			int index_caller_profile_id = cursor.getColumnIndex(KEY_CALLER_PROFILE_ID);
			int index_talk_id = cursor.getColumnIndex(KEY_TALK_ID);
			int index_name = cursor.getColumnIndex(KEY_USER_NAME);
			int index_phone_no = cursor.getColumnIndex(KEY_PHONE_NO);
			int index_profile_image_url = cursor.getColumnIndex(KEY_PROFILE_IMAGE_URL);
			int index_call_is_incoming = cursor.getColumnIndex(KEY_CALL_IS_INCOMING);
			int index_is_miss_call = cursor.getColumnIndex(KEY_IS_MISS_CALL);
			int index_is_gg_talk_user = cursor.getColumnIndex(KEY_IS_GGTALK_USER);
			int index_call_is_app2app = cursor.getColumnIndex(KEY_IS_APP_2_APP_CALL);
			int index_device_contact_id = cursor.getColumnIndex(KEY_DEVICE_CONTACT_ID);
			int index_call_time_year = cursor.getColumnIndex(KEY_CALL_TIME_YEAR);
			int index_call_time_month = cursor.getColumnIndex(KEY_CALL_TIME_MONTH);
			int index_call_time_day = cursor.getColumnIndex(KEY_CALL_TIME_DAY);
			int index_call_time_day_week = cursor.getColumnIndex(KEY_CALL_TIME_DAY_OF_WEEK);
			int index_call_time = cursor.getColumnIndex(KEY_CALL_TIME);
			int index_call_duration = cursor.getColumnIndex(KEY_CALL_DURATION);
			do
			{
				CallHistory obj = new CallHistory();
				obj.setId(cursor.getInt(index_id));
				obj.setProfileId(cursor.getString(index_profile_id));
				obj.setCallerProfileId(cursor.getString(index_caller_profile_id));
				obj.setTalkId(cursor.getInt(index_talk_id));
				obj.setUserName(cursor.getString(index_name));
				obj.setPhoneNo(cursor.getString(index_phone_no));
				obj.setProfileImageUrl(cursor.getString(index_profile_image_url));
				obj.setCallIncoming((cursor.getInt(index_call_is_incoming) == 1));
				obj.setMissCall((cursor.getInt(index_is_miss_call) == 1));
				obj.setGGTalkUser((cursor.getInt(index_is_gg_talk_user) == 1));
				obj.setmIsApp2AppCall((cursor.getInt(index_call_is_app2app) == 1 ? true : false));
				obj.setDeviceContactId(cursor.getString(index_device_contact_id));
				obj.setCallTimeYear(cursor.getInt(index_call_time_year));
				obj.setCallTimeMonth(cursor.getInt(index_call_time_month));
				obj.setCallTimeDay(cursor.getInt(index_call_time_day));
				obj.setCallTimeDayOfWeek(cursor.getInt(index_call_time_day_week));
				obj.setCallTime(cursor.getInt(index_call_time));
				obj.setCallDuration(cursor.getInt(index_call_duration));



				list.add(obj);
			}
			while(cursor.moveToNext());
		}
		cursor.close();

		dbHandler.closeDatabase();

		return list;
	}

	/**
	 * Clears only the cached profile id; the rows stay in the table and the singleton is kept, so
	 * the next getInstance loads the id of whichever profile is stored then.
	 */
	public void logoutFromCallHistory()
	{
		mCurrentUserProfileId = null;
	}

	/**
	 * Deletes only the current profile's rows, leaving other profiles' call logs in place.
	 */
	public void deleteAllCallHistory()
	{
		++currentCallHistoryUpdateNo;
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase items = dbHandler.openDatabase();
		items.execSQL("delete from " + TABLE_NAME + " WHERE " + KEY_CALLER_PROFILE_ID + " = ?", new Object[]{String.valueOf(mCurrentUserProfileId)});
		dbHandler.closeDatabase();
	}

	/**
	 * Issues one DELETE per id, each also bound to the current profile, so an id that belongs to
	 * another profile removes nothing; an empty list still opens the database and still bumps the
	 * counter.
	 */
	public void deleteHistoryById(ArrayList<Integer> ids)
	{
		++currentCallHistoryUpdateNo;
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase items = dbHandler.openDatabase();
		String query;
		for(int i = 0; i < ids.size(); ++i)
		{
			// The ids are Integers, so concatenating them yields plain numbers, and only the
			// profile id is bound as a parameter.
			query = "DELETE FROM " + TABLE_NAME + " WHERE " + KEY_ID + " = " + String.valueOf(ids.get(i)) + " AND " + KEY_CALLER_PROFILE_ID + " = ?";
			items.execSQL(query, new Object[]{String.valueOf(mCurrentUserProfileId)});
		}
		dbHandler.closeDatabase();
	}

	public int getCurrentCallHistoryUpdateNo()
	{
		return currentCallHistoryUpdateNo;
	}

	/**
	 * Callback for getAllCallHistoryAsync; it receives the merged list.
	 */
	public interface OnCallHistoryLoadedListener
	{
		void onCallHistoryLoaded(ArrayList<CallHistory> callHistories);
	}

	/**
	 * Returns the statement only; running it is up to the caller.
	 */
	public String getQueryDropCallHistoryTable()
	{
		return "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * Returns the schema as SQL text for the caller to run; call_duration defaults to 0 for
	 * inserts that leave it out, and the AUTOINCREMENT id is the value that setId reads back and
	 * deleteHistoryById matches.
	 */
	public String sqlCreateCallHistoryTable()
	{
		return "CREATE TABLE " + TABLE_NAME + "(" +
				KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				KEY_CALLER_PROFILE_ID + " TEXT," +
				KEY_PROFILE_ID + " TEXT," +
				KEY_TALK_ID + " INTEGER," +
				KEY_USER_NAME + " TEXT," +
				KEY_PHONE_NO + " TEXT," +
				KEY_PROFILE_IMAGE_URL + " TEXT," +
				KEY_DEVICE_CONTACT_ID + " TEXT," +
				KEY_IS_GGTALK_USER + " INTEGER," +
				KEY_CALL_IS_INCOMING + " INTEGER," +
				KEY_IS_MISS_CALL + " INTEGER," +
				KEY_IS_APP_2_APP_CALL + " INTEGER," +
				KEY_CALL_TIME_YEAR + " INTEGER," +
				KEY_CALL_TIME_MONTH + " INTEGER," +
				KEY_CALL_TIME_DAY + " INTEGER," +
				KEY_CALL_TIME_DAY_OF_WEEK + " INTEGER," +
				KEY_CALL_TIME + " INTEGER," +
				KEY_CALL_DURATION + " INTEGER DEFAULT 0" +
				")";
	}
}
