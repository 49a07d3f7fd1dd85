/*
 * Writes chat models to Realm through RealmDBHandler, with each call taking a Realm instance and
 * closing it in a finally block; copyToRealmOrUpdate inserts the object or overwrites the stored
 * one that has the same primary key.
 */
package com.norrador.ggtalk.database.handler;

import android.support.annotation.NonNull;

import com.norrador.ggtalk.database.config.RealmDBHandler;
import com.norrador.ggtalk.database.model.ChatState;
import com.norrador.ggtalk.database.model.SeenDeliveryStatus;

import io.realm.Realm;

public class ChatStateHandler
{
	/**
	 * Only queues the transaction, so closeDB runs as soon as the write is scheduled, not when it
	 * finishes.
	 */
	public static void insertOrUpdateAsync(final ChatState chatState)
	{
		Realm realm = RealmDBHandler.getInstance().getDB();
		try
		{
			realm.executeTransactionAsync(new Realm.Transaction()
			{
				@Override
				public void execute(@NonNull Realm realm)
				{
					realm.copyToRealmOrUpdate(chatState);
				}
			});
		}
		finally
		{
			RealmDBHandler.getInstance().closeDB(realm);
		}
	}

	/**
	 * Blocks until the transaction commits or throws, and closes the Realm in either case.
	 */
	public static void insertOrUpdate(final SeenDeliveryStatus seenDeliveryStatus)
	{
		Realm realm = RealmDBHandler.getInstance().getDB();
		try
		{
			realm.executeTransaction(new Realm.Transaction()
			{
				@Override
				public void execute(@NonNull Realm realm)
				{
					realm.copyToRealmOrUpdate(seenDeliveryStatus);
				}
			});
		}
		finally
		{
			RealmDBHandler.getInstance().closeDB(realm);
		}
	}
}
