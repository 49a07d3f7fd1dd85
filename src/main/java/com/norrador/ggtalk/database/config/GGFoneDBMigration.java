/*
 * Realm schema migration that moves the stored version forward one stage at a time. Version 1
 * needs no changes and falls through to version 2, which creates the Audio, Image and Contact
 * object classes and attaches them to Message as link fields.
 */
package com.norrador.ggtalk.database.config;

import android.support.annotation.NonNull;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class GGFoneDBMigration implements RealmMigration {

    @Override
    public void migrate(@NonNull DynamicRealm realm, long oldVersion, long newVersion) {
        final RealmSchema schema = realm.getSchema();

        // Incrementing lets a version 1 database continue into the version 2 block below instead
        // of skipping it.
        if (oldVersion == 1L) {
            oldVersion++;
        }

        // Reached by databases that started at version 1 or 2, through the step above.
        if (oldVersion == 2L) {

            // The new classes are created empty, so existing Message rows get null links to them.
            RealmObjectSchema audioSchema = schema
                    .create("Audio")
                    .addField("uri", String.class)
                    .addField("url", String.class)
                    .addField("duration", long.class)
                    .addField("uploadStatus", int.class);


            RealmObjectSchema imageSchema = schema
                    .create("Image")
                    .addField("local", String.class)
                    .addField("thumb", String.class)
                    .addField("large", String.class)
                    .addField("aspectRatio", double.class)
                    .addField("uploadStatus", int.class);


            RealmObjectSchema contactSchema = schema
                    .create("Contact")
                    .addField("name", String.class)
                    .addField("phone", String.class);


            RealmObjectSchema messageSchema = schema
                    .get("Message");

            // If no Message class exists, the three new classes are still created but left
            // unlinked.
            if (messageSchema != null) {
                messageSchema
                        .addRealmObjectField("audio", audioSchema)
                        .addRealmObjectField("image", imageSchema)
                        .addRealmObjectField("contact", contactSchema);
            }

        }

    }

    @Override
    public boolean equals(Object obj) {
        // Realm compares migrations through equals() and hashCode() when matching configurations.
        return obj instanceof GGFoneDBMigration;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}
