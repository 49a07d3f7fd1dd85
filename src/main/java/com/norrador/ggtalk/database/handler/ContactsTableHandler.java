/*
 * Keeps the app's copy of the device phonebook in one SQLite table and serves it to the rest of
 * the app. Phonebook entries are first inserted with only name, numbers, device id and image URI.
 * Sync results later fill in profile and user columns, matched by the original phonebook number.
 * Reads rebuild Contact objects from cursors by column position, and two async wrappers pass whole
 * lists to a listener. Every method opens the database through the shared DBHandler and closes it
 * again before returning. Each write also bumps an in-memory counter that callers can poll to
 * notice changes.
 */
package com.norrador.ggtalk.database.handler;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.database.config.DBHandler;
import com.norrador.ggtalk.keypad.model.Country;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Async;
import com.norrador.ggtalk.utility.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stateless apart from the change counter; all storage goes through DBHandler, and callers obtain
 * the shared instance via getInstance rather than constructing one.
 */
public class ContactsTableHandler {

	/**
	 * Lazily created shared instance; every caller that goes through getInstance sees the same
	 * contactUpdateNo.
	 */
	private static ContactsTableHandler contactsTableHandler;

	/**
	 * Column names below are shared by the schema in getQueryCreateContactTable and by every
	 * query, so renaming one here renames it everywhere, but existing databases keep the old
	 * column until the table is dropped and recreated.
	 */
	private final String TABLE_CONTACTS = "contacts";

	private final String KEY_ID = "id";
	private final String KEY_PROFILE_ID = "profile_id";
	private final String KEY_TALK_ID = "talk_id";
	private final String KEY_NAME = "name";
	private final String KEY_PROFILE_FULL_PHONE = "profile_full_phone";
	private final String KEY_ORIGINAL_PHONEBOOK_NUMBER = "original_phonebook_number";
	private final String KEY_DEVICE_CONTACT_ID = "device_contact_id";
	private final String KEY_PROFILE_IMAGE_URI = "profile_image_uri";
	private final String KEY_PROFILE_IMAGE_URL = "profile_image_url";
	private final String KEY_PROFILE_IMAGE_THUMB = "profile_image_thumb";
	private final String KEY_IS_USER = "is_user";
	private final String KEY_IS_SYNCED = "is_synced";
	private final String KEY_IS_DELETABLE = "is_deletable";

	/**
	 * Change counter bumped by every insert, update and delete method before it touches the
	 * database; it lives only in memory, starts at 0 on each process start and is never persisted.
	 */
	private int contactUpdateNo = 0;

	/**
	 * Private so that getInstance is the only way to get an instance.
	 */
	private ContactsTableHandler() {

	}

	/** Returns a single instance of ContactsTableHandler */
	public static ContactsTableHandler getInstance() {
		// Creates the instance on the first call and returns the stored one on every later call.
		return contactsTableHandler = contactsTableHandler == null ? new ContactsTableHandler() : contactsTableHandler;
	}

	/** Adds a contact to the database */
	public void addPhonebookContactFirtTime(Contact contact) {
		// The counter is bumped before the insert, so it changes even if the insert itself does
		// nothing.
		incrementContactUpdateNo();
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase database = dbHandler.openDatabase();
		ContentValues values = new ContentValues();
		// Only these five columns are written; profile_id, talk_id, image URL/thumb stay NULL and
		// the three flag columns take their schema default of 0, so a new row counts as not a
		// user, not synced and not deletable.
		values.put(KEY_NAME, contact.getName());
		values.put(KEY_PROFILE_FULL_PHONE, contact.getProfileFullPhone());
		values.put(KEY_ORIGINAL_PHONEBOOK_NUMBER,
				contact.getOriginalPhonebookNumber());
		values.put(KEY_DEVICE_CONTACT_ID, contact.getDeviceContactId());
		values.put(KEY_PROFILE_IMAGE_URI, contact.getProfileImageUri());
		database.insert(TABLE_CONTACTS, null, values);
		dbHandler.closeDatabase();

	}

	/**
	 * Batch form of addPhonebookContactFirtTime, writing the same five columns per contact inside
	 * a single transaction.
	 */
	public void addMultiplePhonebookContactsFirstTime(ArrayList<Contact> contacts) {
		incrementContactUpdateNo();
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase database = dbHandler.openDatabase();
		Contact contact;
		try {
			// If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls
			// back every row of this batch, so the table gets either all contacts or none; an
			// empty list commits nothing.
			database.beginTransaction();
			for (int i = 0; i < contacts.size(); i++) {
				contact = contacts.get(i);
				ContentValues values = new ContentValues();
				values.put(KEY_NAME, contact.getName());
				values.put(KEY_PROFILE_FULL_PHONE, contact.getProfileFullPhone());
				values.put(KEY_ORIGINAL_PHONEBOOK_NUMBER,
						contact.getOriginalPhonebookNumber());
				values.put(KEY_DEVICE_CONTACT_ID, contact.getDeviceContactId());
				values.put(KEY_PROFILE_IMAGE_URI, contact.getProfileImageUri());
				database.insert(TABLE_CONTACTS, null, values);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction sits in finally so the transaction is always closed before
			// closeDatabase runs, whether the loop succeeded or threw.
			database.endTransaction();
		}
		dbHandler.closeDatabase();
	}

	/** Returns all the contacts from the phonebook **/
	public ArrayList<Contact> getAllContactsNumberWise() {
		// Projection order here fixes the cursor indexes 0 to 12 read below; adding or reordering
		// a column means updating both places.
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase database = dbHandler.openDatabase();
		ArrayList<Contact> allContacts = new ArrayList<>();
		Cursor cursor = null;
		try {
			// distinct is true and the rows are grouped by original_phonebook_number, so each
			// phonebook number appears once; for the other columns SQLite takes the values of one
			// row of that group. Sorting by name ignores case, so "anna" and "Anna" sort together.
			cursor = database.query(true, TABLE_CONTACTS, new String[] { KEY_ID,
					KEY_PROFILE_ID, KEY_TALK_ID, KEY_NAME,
					KEY_PROFILE_FULL_PHONE, KEY_ORIGINAL_PHONEBOOK_NUMBER,
					KEY_DEVICE_CONTACT_ID, KEY_PROFILE_IMAGE_URI,
					KEY_PROFILE_IMAGE_URL, KEY_PROFILE_IMAGE_THUMB, KEY_IS_USER,
					KEY_IS_SYNCED, KEY_IS_DELETABLE },
					null,
					null, KEY_ORIGINAL_PHONEBOOK_NUMBER, null, KEY_NAME + " COLLATE NOCASE " + " ASC", null);
			Contact contact;
			// An empty table gives a cursor where moveToFirst is false, so the method returns an
			// empty list rather than null.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					contact = new Contact();
					contact.setId(cursor.getInt(0));
					contact.setProfileId(cursor.getString(1));
					contact.setTalkId(cursor.getInt(2));
					contact.setName(cursor.getString(3));
					contact.setProfileFullPhone(cursor.getString(4));
					contact.setOriginalPhonebookNumber(cursor.getString(5));
					contact.setDeviceContactId(cursor.getString(6));
					contact.setProfileImageUri(cursor.getString(7));
					contact.setProfileImageUrl(cursor.getString(8));
					contact.setProfileImageThumb(cursor.getString(9));
					// Flags are stored as INTEGER 0/1; only the exact value 1 maps to true.
					contact.setUser(cursor.getInt(10) == 1);
					contact.setSynced(cursor.getInt(11) == 1);
					contact.setDeletable(cursor.getInt(12) == 1);
					allContacts.add(contact);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Runs in finally so the database is released even when the query throws.
			dbHandler.closeDatabase();
		}
		return allContacts;
	}

	/**
	 * Collapses the per-number list from getAllContactsNumberWise to one entry per device contact
	 * id. deviceIdList grows in step with allContacts, so an id's index in one is its contact's
	 * index in the other. The first row for an id fixes its position; a later row for the same id
	 * replaces it only if that row is an app user. Example: rows (device 7, not user) then (device
	 * 7, user) give one entry at the first row's position holding the user row. With several user
	 * rows for one id, the last one wins.
	 */
	private ArrayList<Contact> getPhonebookContacts() {
		ArrayList<Contact> allContacts = new ArrayList<>();
		ArrayList<String> deviceIdList = new ArrayList<>();
		ArrayList<Contact> newContacts = getAllContactsNumberWise();
		for (Contact contact : newContacts) {
			// ArrayList.contains also matches null, so all rows with a null device id collapse
			// into one entry.
			if (!deviceIdList.contains(contact.getDeviceContactId())) {
				allContacts.add(contact);
				deviceIdList.add(contact.getDeviceContactId());
			} else {
				if (contact.isUser()) {
					allContacts.set(deviceIdList.indexOf(contact.getDeviceContactId()), contact);
				}
			}
		}
		return allContacts;
	}

	/**
	 * Like getPhonebookContacts, but only device contacts with at least one number that
	 * Utils.isInternationalNumber accepts for the user's country are kept.
	 */
	private ArrayList<Contact> getInternationalPhonebookContacts() {
		ArrayList<Contact> allContacts = new ArrayList<>();
		ArrayList<String> deviceIdList = new ArrayList<>();
		ArrayList<Contact> newContacts = getAllContactsNumberWise();
		// The user's country comes from the saved preference; when none is stored,
		// Utils.getDefaultCountryBySaving supplies one.
		Country country  = (Country) PrefManager.getSharePref().getAnObject(
				"key_user_country", Country.class);
		if (country == null) {
			country = Utils.getDefaultCountryBySaving();
		}
		String countryISO = country.getIso();
		// Country code in dialling form, for example a phonecode of 44 becomes "+44".
		String ccode = "+" + country.getPhonecode();
		// First pass: the device id is only recorded once a row passes the filter, so a device
		// contact whose first number is local but a later number is international is still
		// included, using that later row.
		for (Contact contact : newContacts) {
			if (!deviceIdList.contains(contact.getDeviceContactId())) {
				if (Utils.isInternationalNumber(contact.getOriginalPhonebookNumber(), countryISO, ccode)) {
					allContacts.add(contact);
					deviceIdList.add(contact.getDeviceContactId());
				}
			}
		}

		// Second pass: for each device id already kept, any app-user row for that id replaces the
		// entry, even when that row's own number did not pass the international check; device ids
		// never kept are skipped.
		for (Contact contact : newContacts) {
			if (deviceIdList.contains(contact.getDeviceContactId())) {
				if (contact.isUser()) {
					allContacts.set(deviceIdList.indexOf(contact.getDeviceContactId()), contact);
				}
			}
		}
		return allContacts;
	}

	/**
	 * Chooses between the full and the international-only list and hands the work to Async.go; the
	 * result reaches the caller only through the listener, never as a return value.
	 */
	public void getPhonebookContactsAsync(final boolean isIntFilterActive,
			final OnContactsLoadedListener listener) {
		Async.go(new Runnable() {
			@Override
			public void run() {
				// With a null listener the runnable does nothing and no query is run.
				if (listener != null) {
					if (! isIntFilterActive) {
						listener.onContactLoaded(getPhonebookContacts());
					} else {
						listener.onContactLoaded(getInternationalPhonebookContacts());
					}
				}

			}
		});
	}


	/**
	 * Same columns, grouping and name order as getAllContactsNumberWise but without the DISTINCT
	 * flag; grouping by original_phonebook_number still yields one row per number.
	 */
	public ArrayList<Contact> getPhonebookContactsIndividual() {
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase database = dbHandler.openDatabase();
		ArrayList<Contact> allContacts = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = database.query( TABLE_CONTACTS,
                     new String[]{ KEY_ID,
					KEY_PROFILE_ID, KEY_TALK_ID, KEY_NAME,
					KEY_PROFILE_FULL_PHONE, KEY_ORIGINAL_PHONEBOOK_NUMBER,
					KEY_DEVICE_CONTACT_ID, KEY_PROFILE_IMAGE_URI,
					KEY_PROFILE_IMAGE_URL, KEY_PROFILE_IMAGE_THUMB, KEY_IS_USER,
					KEY_IS_SYNCED, KEY_IS_DELETABLE},
					null,
					null, KEY_ORIGINAL_PHONEBOOK_NUMBER, null,
					KEY_NAME + " COLLATE NOCASE" + " ASC", null);
			Contact contact;
			// Cursor indexes follow the projection above, not the table's column order.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					contact = new Contact();
					contact.setId(cursor.getInt(0));
					contact.setProfileId(cursor.getString(1));
					contact.setTalkId(cursor.getInt(2));
					contact.setName(cursor.getString(3));
					contact.setProfileFullPhone(cursor.getString(4));
					contact.setOriginalPhonebookNumber(cursor.getString(5));
					contact.setDeviceContactId(cursor.getString(6));
					contact.setProfileImageUri(cursor.getString(7));
					contact.setProfileImageUrl(cursor.getString(8));
					contact.setProfileImageThumb(cursor.getString(9));
					contact.setUser(cursor.getInt(10) == 1);
					contact.setSynced(cursor.getInt(11) == 1);
					contact.setDeletable(cursor.getInt(12) == 1);
					allContacts.add(contact);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHandler.closeDatabase();
		}
		return allContacts;
	}

	/** Returns all GGTalk user contacts from the phonebook **/
	public ArrayList<Contact> getAllGGTalkContacts() {
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase database = dbHandler.openDatabase();
        ArrayList<Contact> allContacts = new ArrayList<Contact>();
		Cursor cursor = null;
		try {
			 cursor = database.query( TABLE_CONTACTS,
                    new String[]{ KEY_ID,
							KEY_PROFILE_ID, KEY_TALK_ID, KEY_NAME,
							KEY_PROFILE_FULL_PHONE, KEY_ORIGINAL_PHONEBOOK_NUMBER,
							KEY_DEVICE_CONTACT_ID, KEY_PROFILE_IMAGE_URI,
							KEY_PROFILE_IMAGE_URL, KEY_PROFILE_IMAGE_THUMB,
							KEY_IS_USER, KEY_IS_SYNCED, KEY_IS_DELETABLE },
                     KEY_IS_USER + "=?",
                     new String[] { String.valueOf(1) }, KEY_PROFILE_FULL_PHONE,
                     null,
                     KEY_NAME + " COLLATE NOCASE" + " ASC",
                     null);

			Contact contact;
			if (cursor != null && cursor.moveToFirst()){
				do {
					contact = new Contact();
					contact.setId(cursor.getInt(0));
					contact.setProfileId(cursor.getString(1));
					contact.setTalkId(cursor.getInt(2));
					contact.setName(cursor.getString(3));
					contact.setProfileFullPhone(cursor.getString(4));
					contact.setOriginalPhonebookNumber(cursor.getString(5));
					contact.setDeviceContactId(cursor.getString(6));
					contact.setProfileImageUri(cursor.getString(7));
					contact.setProfileImageUrl(cursor.getString(8));
					contact.setProfileImageThumb(cursor.getString(9));
					// The ternaries are equivalent to the plain comparison used in
					// getAllContactsNumberWise.
					contact.setUser(cursor.getInt(10) == 1 ? true : false);
					contact.setSynced(cursor.getInt(11) == 1 ? true : false);
					contact.setDeletable(cursor.getInt(12) == 1 ? true : false);
					allContacts.add(contact);
				} while (cursor.moveToNext());
			}
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
			if (cursor != null) {
				cursor.close();
			}
			dbHandler.closeDatabase();
		}
		return allContacts;
	}

	/**
	 * Async counterpart of getAllGGTalkContacts; a null listener means nothing is queried.
	 */
	public void getAllGGTalkContactsAsync(final OnContactsLoadedListener listener) {

		Async.go(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onContactLoaded(getAllGGTalkContacts());
				}
			}
		});
	}

	/** Returns single contact by contact number **/
	public Contact getSingleContactByPhone(String phoneNumber) {
		// The match is an exact string comparison on original_phonebook_number, so "+44 20" and
		// "+4420" are different keys.
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase database = dbHandler.openDatabase();
        // Created up front so the method never returns null; when no row matches or the query
        // fails, callers get a Contact from the no-arg constructor and must check its fields to
        // tell it from a real hit.
        Contact contact = new Contact();
		Cursor cursor = null;
		try {
			cursor = database.query(TABLE_CONTACTS,
					new String[] { KEY_ID, KEY_PROFILE_ID,
							KEY_TALK_ID, KEY_NAME, KEY_PROFILE_FULL_PHONE,
							KEY_ORIGINAL_PHONEBOOK_NUMBER, KEY_DEVICE_CONTACT_ID,
							KEY_PROFILE_IMAGE_URI, KEY_PROFILE_IMAGE_URL,
							KEY_PROFILE_IMAGE_THUMB, KEY_IS_USER,
							KEY_IS_SYNCED, KEY_IS_DELETABLE },
					KEY_ORIGINAL_PHONEBOOK_NUMBER + "=?",
					new String[] { phoneNumber },
                    null,
					null, KEY_NAME + " ASC",
					null);

			// Only the first row is used; with duplicates, the one whose name sorts first
			// (case-sensitive, no NOCASE here) wins.
			if (cursor != null && cursor.moveToFirst()) {
                contact.setId(cursor.getInt(0));
				contact.setProfileId(cursor.getString(1));
				contact.setTalkId(cursor.getInt(2));
				contact.setName(cursor.getString(3));
				contact.setProfileFullPhone(cursor.getString(4));
				contact.setOriginalPhonebookNumber(cursor.getString(5));
				contact.setDeviceContactId(cursor.getString(6));
				contact.setProfileImageUri(cursor.getString(7));
				contact.setProfileImageUrl(cursor.getString(8));
				contact.setProfileImageThumb(cursor.getString(9));
				contact.setUser(cursor.getInt(10) == 1 ? true : false);
				contact.setSynced(cursor.getInt(11) == 1 ? true : false);
				contact.setDeletable(cursor.getInt(12) == 1 ? true : false);
            }
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (cursor != null) {
				cursor.close();
			}
			dbHandler.closeDatabase();
		}
		return contact;
	}

	/** Returns single contact by device contact id **/
	public Contact getSinglePhonebookContactByDeviceContactId(String deviceContactId) {
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase database = dbHandler.openDatabase();
		Contact contact = new Contact();
		Cursor cursor = null;
		try {
			cursor = database.query( TABLE_CONTACTS,
                     new String[]{ KEY_ID,
					KEY_PROFILE_ID, KEY_TALK_ID, KEY_NAME,
					KEY_PROFILE_FULL_PHONE, KEY_ORIGINAL_PHONEBOOK_NUMBER,
					KEY_DEVICE_CONTACT_ID, KEY_PROFILE_IMAGE_URI,
					KEY_PROFILE_IMAGE_URL, KEY_PROFILE_IMAGE_THUMB,
					KEY_IS_USER, KEY_IS_SYNCED, KEY_IS_DELETABLE},
					KEY_DEVICE_CONTACT_ID + "=?",
                     new String[] { deviceContactId },
                     null,  null,
                     KEY_NAME + " ASC",
                     null);

			if (cursor != null && cursor.moveToFirst()) {
				contact.setId(cursor.getInt(0));
				contact.setProfileId(cursor.getString(1));
				contact.setTalkId(cursor.getInt(2));
				contact.setName(cursor.getString(3));
				contact.setProfileFullPhone(cursor.getString(4));
				contact.setOriginalPhonebookNumber(cursor.getString(5));
				contact.setDeviceContactId(cursor.getString(6));
				contact.setProfileImageUri(cursor.getString(7));
				contact.setProfileImageUrl(cursor.getString(8));
				contact.setProfileImageThumb(cursor.getString(9));
				contact.setUser(cursor.getInt(10) == 1 ? true : false);
				contact.setSynced(cursor.getInt(11) == 1 ? true : false);
				contact.setDeletable(cursor.getInt(12) == 1 ? true : false);
            }
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (cursor != null) {
				cursor.close();
			}
			dbHandler.closeDatabase();
		}
		return contact;
	}

    /**
     * Lists every distinct phonebook number stored for one device contact, one row per number,
     * sorted by name ignoring case; returns an empty list when the id is unknown.
     */
    public ArrayList<Contact> getPhonebookContactsByDeviceContactId(String deviceContactId) {
        DBHandler dbHandler = DBHandler.getInstance();
        SQLiteDatabase database = dbHandler.openDatabase();
        ArrayList<Contact> allContacts = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query(true, TABLE_CONTACTS,
                     new String[]{ KEY_ID,
					KEY_PROFILE_ID, KEY_TALK_ID, KEY_NAME,
					KEY_PROFILE_FULL_PHONE, KEY_ORIGINAL_PHONEBOOK_NUMBER,
					KEY_DEVICE_CONTACT_ID, KEY_PROFILE_IMAGE_URI,
					KEY_PROFILE_IMAGE_URL, KEY_PROFILE_IMAGE_THUMB, KEY_IS_USER,
					KEY_IS_SYNCED, KEY_IS_DELETABLE},
                     KEY_DEVICE_CONTACT_ID + "=?",
                     new String[] { deviceContactId},
                     KEY_ORIGINAL_PHONEBOOK_NUMBER, null,
                    KEY_NAME + " COLLATE NOCASE" + " ASC",
                     null);
            Contact contact;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    contact = new Contact();
                    contact.setId(cursor.getInt(0));
                    contact.setProfileId(cursor.getString(1));
                    contact.setTalkId(cursor.getInt(2));
                    contact.setName(cursor.getString(3));
                    contact.setProfileFullPhone(cursor.getString(4));
                    contact.setOriginalPhonebookNumber(cursor.getString(5));
                    contact.setDeviceContactId(cursor.getString(6));
                    contact.setProfileImageUri(cursor.getString(7));
                    contact.setProfileImageUrl(cursor.getString(8));
                    contact.setProfileImageThumb(cursor.getString(9));
                    contact.setUser(cursor.getInt(10) == 1 ? true : false);
                    contact.setSynced(cursor.getInt(11) == 1 ? true : false);
                    contact.setDeletable(cursor.getInt(12) == 1 ? true : false);
                    allContacts.add(contact);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if (cursor != null) {
                cursor.close();
            }
            dbHandler.closeDatabase();
        }
        return allContacts;
    }

	/** Returns non-deletable contacts that are not synced */
	public ArrayList<Contact> getContactsNotSynced() {
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase database = dbHandler.openDatabase();
		ArrayList<Contact> nonSyncedContacts = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = database.query(TABLE_CONTACTS,
					new String[] { KEY_NAME, KEY_PROFILE_FULL_PHONE,
							KEY_ORIGINAL_PHONEBOOK_NUMBER, KEY_DEVICE_CONTACT_ID },
					KEY_IS_SYNCED + " = ?" + " AND " + KEY_IS_DELETABLE + " = ?",
					new String[] { String.valueOf(0), String.valueOf(0) }, null,
					null,
					KEY_NAME + " ASC",
					null);


			Contact contact;
			if (cursor != null && cursor.moveToFirst()){
				do {
					// Only name, both phone fields and device id are filled; id, profile and flag
					// fields keep whatever the Contact constructor gives them.
					contact = new Contact();
					contact.setName(cursor.getString(0));
					contact.setProfileFullPhone(cursor.getString(1));
					contact.setOriginalPhonebookNumber(cursor.getString(2));
					contact.setDeviceContactId(cursor.getString(3));
					nonSyncedContacts.add(contact);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (cursor != null) {
				cursor.close();
			}
			dbHandler.closeDatabase();
		}
		return nonSyncedContacts;
	}

	/** Returns all non-deletable contacts to be synced */
	public ArrayList<Contact> getAllContactsToSync() {
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase database = dbHandler.openDatabase();
		ArrayList<Contact> nonSyncedContacts = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = database.query(TABLE_CONTACTS, new String[] {
							KEY_NAME, KEY_PROFILE_FULL_PHONE, KEY_ORIGINAL_PHONEBOOK_NUMBER,KEY_DEVICE_CONTACT_ID},
					KEY_IS_DELETABLE + "=?", new String[] { String.valueOf(0) },
                     null, null,
                     KEY_NAME + " ASC",
                     null);

			Contact contact;
			if (cursor != null && cursor.moveToFirst()){
				do {
					contact = new Contact();
					contact.setName(cursor.getString(0));
					contact.setProfileFullPhone(cursor.getString(1));
					contact.setOriginalPhonebookNumber(cursor.getString(2));
					contact.setDeviceContactId(cursor.getString(3));
					nonSyncedContacts.add(contact);
				} while (cursor.moveToNext());
			}
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
			if (cursor != null) {
				cursor.close();
			}
			dbHandler.closeDatabase();
		}

        return nonSyncedContacts;
	}

	/** Returns the contacts that are marked as deletable */
	public ArrayList<Contact> getDeletableContacts() {
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase database = dbHandler.openDatabase();
		ArrayList<Contact> deletableContacts = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = database.query(TABLE_CONTACTS,
					new String[] { KEY_ID, KEY_NAME, KEY_PROFILE_FULL_PHONE,
							KEY_ORIGINAL_PHONEBOOK_NUMBER, KEY_DEVICE_CONTACT_ID,
							KEY_IS_DELETABLE },
					KEY_IS_DELETABLE + "=?",
					new String[] { String.valueOf(1) }, null, null,
					KEY_NAME + " ASC",
					null);


			Contact contact;
			if (cursor != null && cursor.moveToFirst()){
				do {
					contact = new Contact();
					contact.setId(cursor.getInt(0));
					contact.setName(cursor.getString(1));
					contact.setProfileFullPhone(cursor.getString(2));
					contact.setOriginalPhonebookNumber(cursor.getString(3));
					contact.setDeviceContactId(cursor.getString(4));
					contact.setDeletable(cursor.getInt(5) == 1 ? true : false);
					deletableContacts.add(contact);
				} while (cursor.moveToNext());
			}

        } catch (Exception e) {
            e.printStackTrace();
       } finally{
			if (cursor != null) {
				cursor.close();
			}
			dbHandler.closeDatabase();
		}

        return deletableContacts;
	}

	/** Returns the contacts that are marked as non deletable as set */
	public Set<String> getNonDeletableContactsSet() {
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase database = dbHandler.openDatabase();

		Set<String> contactSet = new HashSet<String>();
		Cursor cursor = null;
		try {
			cursor = database.query(TABLE_CONTACTS,
					new String[]{KEY_NAME,
							KEY_ORIGINAL_PHONEBOOK_NUMBER, KEY_DEVICE_CONTACT_ID, KEY_PROFILE_IMAGE_URI},
					KEY_IS_DELETABLE + "=?",
					new String[]{String.valueOf(0)}, null,
					null, KEY_DEVICE_CONTACT_ID + " ASC",
					null);
			String name, phone, contactId, imageURI;
			if (cursor != null && cursor.moveToFirst()) {
				do {
					name = cursor.getString(0);
					phone = cursor.getString(1);
					contactId = cursor.getString(2);
					imageURI = cursor.getString(3);
					// Rows whose number is null or empty are left out of the set.
					if (! TextUtils.isEmpty(phone)) {
						contactSet.add(contactId + ",,," + name + ",,,"
										+ imageURI + ",,,"
										+ phone + ",,");
					}
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHandler.closeDatabase();
		}
		return contactSet;
	}

	/** Updates the contacts using phone number and device contact id */
	public void updateContactByPhoneAndDeviceId(Contact contact) {
		incrementContactUpdateNo();
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase database = dbHandler.openDatabase();
		ContentValues values = new ContentValues();
		// Only phonebook-side fields and the synced/deletable flags are written here; profile id,
		// talk id, image URL/thumb and is_user are left as they are.
		values.put(KEY_DEVICE_CONTACT_ID, contact.getDeviceContactId());
		values.put(KEY_NAME, contact.getName());
		values.put(KEY_PROFILE_FULL_PHONE, contact.getProfileFullPhone());
		values.put(KEY_ORIGINAL_PHONEBOOK_NUMBER,
				contact.getOriginalPhonebookNumber());
		values.put(KEY_PROFILE_IMAGE_URI, contact.getProfileImageUri());
		values.put(KEY_IS_SYNCED, contact.isSynced() ? 1 : 0);
		values.put(KEY_IS_DELETABLE, contact.isDeletable() ? 1 : 0);
		try {
			database.update(TABLE_CONTACTS, values, KEY_ORIGINAL_PHONEBOOK_NUMBER
							+ " = ? AND " + KEY_DEVICE_CONTACT_ID + " = ?",
					new String[] { contact.getOriginalPhonebookNumber(),
							contact.getDeviceContactId() });
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbHandler.closeDatabase();
	}

	/**
	 * Batch form of updateContactByPhoneAndDeviceId in one transaction; an exception for any
	 * contact rolls back the updates for all of them, while the counter has already been bumped.
	 */
	public void updateMultipleContactByPhoneAndDeviceId(ArrayList<Contact> contacts) {
		incrementContactUpdateNo();
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase database = dbHandler.openDatabase();
		Contact contact;
		try {
			database.beginTransaction();
			for (int i = 0; i < contacts.size(); i++) {
				contact = contacts.get(i);
				ContentValues values = new ContentValues();
				values.put(KEY_DEVICE_CONTACT_ID, contact.getDeviceContactId());
				values.put(KEY_NAME, contact.getName());
				values.put(KEY_PROFILE_FULL_PHONE, contact.getProfileFullPhone());
				values.put(KEY_ORIGINAL_PHONEBOOK_NUMBER, contact.getOriginalPhonebookNumber());
				values.put(KEY_PROFILE_IMAGE_URI, contact.getProfileImageUri());
				values.put(KEY_IS_SYNCED, contact.isSynced() ? 1 : 0);
				values.put(KEY_IS_DELETABLE, contact.isDeletable() ? 1 : 0);
				database.update(TABLE_CONTACTS, values, KEY_ORIGINAL_PHONEBOOK_NUMBER
								+ " = ? AND " + KEY_DEVICE_CONTACT_ID + " = ?",
						new String[] { contact.getOriginalPhonebookNumber(),
								contact.getDeviceContactId() });
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
		dbHandler.closeDatabase();
	}

	/**
	 * Stores sync results: rows are matched by original_phonebook_number alone, so every device
	 * contact that shares that number gets the same profile data. Each matched row is marked
	 * synced, whatever the incoming contact says, and one failure rolls back the whole batch.
	 */
	public void updateMultipleSyncedContactByPhone(List<Contact> contactList) {
		incrementContactUpdateNo();
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase database = dbHandler.openDatabase();
		Contact contact;
		try {
			database.beginTransaction();
			for (int i = 0; i < contactList.size(); i++) {
				contact = contactList.get(i);
				ContentValues values = new ContentValues();
				values.put(KEY_PROFILE_ID, contact.getProfileId());
				values.put(KEY_TALK_ID, contact.getTalkId());
				// Missing "+" is prepended so stored full phones share one form, for example
				// "447700" becomes "+447700". Null or empty values and values that already start
				// with "+" are stored as given.
				if (! TextUtils.isEmpty(contact.getProfileFullPhone())
						&& ! contact.getProfileFullPhone().startsWith("+")) {
					values.put(KEY_PROFILE_FULL_PHONE, "+" + contact.getProfileFullPhone());
				} else {
					values.put(KEY_PROFILE_FULL_PHONE, contact.getProfileFullPhone());
				}
				values.put(KEY_PROFILE_IMAGE_URL, contact.getProfileImageUrl());
				values.put(KEY_PROFILE_IMAGE_THUMB, contact.getProfileImageThumb());
				// is_user is overwritten on every sync, so a contact that stopped being a user
				// goes back to 0.
				values.put(KEY_IS_USER, contact.isUser() ? 1 : 0);
				values.put(KEY_IS_SYNCED, 1);
				database.update(TABLE_CONTACTS, values, KEY_ORIGINAL_PHONEBOOK_NUMBER
								+ " = ?",
						new String[] { contact.getOriginalPhonebookNumber() });
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
		dbHandler.closeDatabase();
	}

	/** Deletes all stored contacts from the database */
	public void deleteAllContacts() {
		incrementContactUpdateNo();
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase database = dbHandler.openDatabase();
		// Unlike most methods here, there is no try/catch, so an exception from execSQL reaches
		// the caller.
		String deleteQuery = "delete from " + TABLE_CONTACTS;
		database.execSQL(deleteQuery);
		dbHandler.closeDatabase();
	}

    /**
     * Finds one row by profile id, which is filled in only by updateMultipleSyncedContactByPhone.
     * There is no ORDER BY, so with several matches the row SQLite returns first is used. With no
     * match it returns a Contact from the no-arg constructor.
     */
    public Contact getContactByProfileId(String profileId) {
        DBHandler dbHandler = DBHandler.getInstance();
        SQLiteDatabase database = dbHandler.openDatabase();
        Contact contact = new Contact();
        Cursor cursor = null;
        try {
            cursor = database.query(
            		TABLE_CONTACTS,
                    new String[] { KEY_ID,
                            KEY_PROFILE_ID, KEY_TALK_ID, KEY_NAME,
                            KEY_PROFILE_FULL_PHONE, KEY_ORIGINAL_PHONEBOOK_NUMBER,
                            KEY_DEVICE_CONTACT_ID, KEY_PROFILE_IMAGE_URI,
                            KEY_PROFILE_IMAGE_URL, KEY_PROFILE_IMAGE_THUMB, KEY_IS_USER,
                            KEY_IS_SYNCED, KEY_IS_DELETABLE },
                    KEY_PROFILE_ID + "=?", new String[] { profileId }, null,
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                contact.setId(cursor.getInt(0));
                contact.setProfileId(cursor.getString(1));
                contact.setTalkId(cursor.getInt(2));
                contact.setName(cursor.getString(3));
                contact.setProfileFullPhone(cursor.getString(4));
                contact.setOriginalPhonebookNumber(cursor.getString(5));
                contact.setDeviceContactId(cursor.getString(6));
                contact.setProfileImageUri(cursor.getString(7));
                contact.setProfileImageUrl(cursor.getString(8));
                contact.setProfileImageThumb(cursor.getString(9));
                contact.setUser(cursor.getInt(10) == 1 ? true : false);
                contact.setSynced(cursor.getInt(11) == 1 ? true : false);
                contact.setDeletable(cursor.getInt(12) == 1 ? true : false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
			if (cursor != null) {
				cursor.close();
			}
			dbHandler.closeDatabase();
		}
        return contact;
    }

	/**
	 * Finds the first contact, in name order from getAllContactsNumberWise, whose stored number
	 * equals fullNumber either as saved or after Utils.validateMobile normalizes it for the user's
	 * country. It falls back to an empty Contact when nothing matches. Each call reads and
	 * normalizes the whole table.
	 */
	public Contact getContactByFullPhone(String fullNumber) {
		Contact contact = new Contact();
		ArrayList<Contact> allContacts = getAllContactsNumberWise();
		// Same country lookup and default fallback as getInternationalPhonebookContacts.
		Country country  = (Country) PrefManager.getSharePref().getAnObject(
				"key_user_country", Country.class);
		if (country == null) {
			country = Utils.getDefaultCountryBySaving();
		}
		for (Contact con : allContacts) {
			String number = Utils.validateMobile(con.getOriginalPhonebookNumber(),
					country.getIso());
			// TextUtils.equals treats two nulls as equal, so a null fullNumber can match a row
			// whose number is null.
			if (TextUtils.equals(fullNumber, con.getOriginalPhonebookNumber())
				|| TextUtils.equals(fullNumber, number)) {
				contact = con;
				break;
			}
		}
		return contact;
	}

	/**
	 * True when some row has both this device contact id and this phonebook number; query errors
	 * are swallowed and report false.
	 */
	public boolean isContactExists(String deviceContactId, String phoneNumber) {
		boolean exists = false;
		final String TOTAL_CONTACTS_IN_TABLE = "SELECT "+ KEY_ID +" FROM " + TABLE_CONTACTS
				+ " WHERE "
				+ KEY_DEVICE_CONTACT_ID + " = ?"
				+ " AND " + KEY_ORIGINAL_PHONEBOOK_NUMBER + " = ?";
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase database = dbHandler.openDatabase();
		Cursor cursor = null;
		try {
			// Bound arguments keep the values out of the SQL text; existence is judged by the
			// cursor's row count.
			cursor = database.rawQuery(TOTAL_CONTACTS_IN_TABLE, new String[]{deviceContactId, phoneNumber});
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					exists = true;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHandler.closeDatabase();
		}
		return exists;
	}

	/**
	 * Same check keyed on the phonebook number alone, across all device contacts.
	 */
	public boolean isContactExists(String phoneNumber) {
		boolean exists = false;
		final String TOTAL_CONTACTS_IN_TABLE = "SELECT "+ KEY_ID +" FROM " + TABLE_CONTACTS
				+ " WHERE "
				+ KEY_ORIGINAL_PHONEBOOK_NUMBER + " = ?";
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase database = dbHandler.openDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(TOTAL_CONTACTS_IN_TABLE, new String[]{phoneNumber});
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					exists = true;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHandler.closeDatabase();
		}
		return exists;
	}

	/**
	 * Same check keyed on profile id, which stays NULL until a sync result has been stored for the
	 * row.
	 */
	public boolean isContactExistsByProfileId(String profileId) {
		boolean exists = false;
		final String TOTAL_CONTACTS_IN_TABLE = "SELECT "+ KEY_ID +" FROM " + TABLE_CONTACTS
				+ " WHERE "
				+ KEY_PROFILE_ID + " = ?";
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase database = dbHandler.openDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(TOTAL_CONTACTS_IN_TABLE, new String[]{profileId});
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					exists = true;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHandler.closeDatabase();
		}
		return exists;
	}

	/**
	 * Removes only rows with is_deletable = 1; rows with the default 0 are kept, and the counter
	 * is bumped even when nothing is deleted.
	 */
	public void deleteAllDeletableContacts() {
		incrementContactUpdateNo();
		String deleteContactsQuery = "DELETE FROM " + TABLE_CONTACTS + " WHERE "
											+ KEY_IS_DELETABLE + " = 1;";
		DBHandler dbHandler = DBHandler.getInstance();
		SQLiteDatabase database = dbHandler.openDatabase();
		try {
			database.execSQL(deleteContactsQuery);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbHandler.closeDatabase();
	}

	/**
	 * Wraps around without overflowing: from 2147483646 the increment reaches Integer.MAX_VALUE,
	 * which the check turns into 0, so the stored value is always below MAX_VALUE.
	 */
	private void incrementContactUpdateNo() {
		contactUpdateNo++;
		if (contactUpdateNo >= Integer.MAX_VALUE) {
			contactUpdateNo = 0;
		}
	}

	/**
	 * Returns the counter value; callers can compare two readings to find out whether any write
	 * method ran in between.
	 */
	public int getContactUpdateNo() {
		return contactUpdateNo;
	}

	/**
	 * Builds the CREATE TABLE statement for DBHandler to run. The three flag columns default to 0,
	 * which is what the first-time inserts rely on since they never write them.
	 */
	public String getQueryCreateContactTable() {
		return "CREATE TABLE " + TABLE_CONTACTS + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ KEY_PROFILE_ID + " TEXT,"
				+ KEY_TALK_ID + " INTEGER,"
				+ KEY_NAME + " TEXT,"
				+ KEY_PROFILE_FULL_PHONE + " TEXT,"
				+ KEY_ORIGINAL_PHONEBOOK_NUMBER + " TEXT,"
				+ KEY_DEVICE_CONTACT_ID + " TEXT,"
				+ KEY_PROFILE_IMAGE_URI + " TEXT,"
				+ KEY_PROFILE_IMAGE_URL + " TEXT,"
				+ KEY_PROFILE_IMAGE_THUMB + " TEXT,"
				+ KEY_IS_USER + " INTEGER DEFAULT 0,"
				+ KEY_IS_SYNCED + " INTEGER DEFAULT 0,"
				+ KEY_IS_DELETABLE + " INTEGER DEFAULT 0)";
	}

	/**
	 * IF EXISTS lets this run without error when the table was never created.
	 */
	public String getQueryDropContactTable(){
		return "DROP TABLE IF EXISTS " + TABLE_CONTACTS;
	}



	/**
	 * Callback for the two async loaders, called once per request with the list they built, which
	 * is empty rather than null when nothing is found or the read fails.
	 */
	public interface OnContactsLoadedListener {
		void onContactLoaded(ArrayList<Contact> contactList);
	}

}
