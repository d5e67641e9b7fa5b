/*
 * Maps a ContactsContract.Data cursor row to a mutable Contact, reading each of the four columns
 * only when the cursor's projection contains it.
 */
package com.seldelin.shared.contacts.provider.model;

import android.database.Cursor;
import android.provider.ContactsContract;

/** One ContactsContract.Data row; columns missing from the subclass's projection stay 0 or null. */
public final class Contact {
    public long id;
    public String displayName, data, photoUri;

    public static Contact fromCursor(Cursor cursor) {
        Contact contact = new Contact();
        // getColumnIndex returns -1 for an absent column instead of throwing, hence the index < 0
        // guard before each read. The same variable is reused for all four columns.
        int index = cursor.getColumnIndex(ContactsContract.Data._ID);
        contact.id = index < 0 ? 0 : cursor.getLong(index);
        index = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
        contact.displayName = index < 0 ? null : cursor.getString(index);
        index = cursor.getColumnIndex(ContactsContract.Data.DATA1);
        contact.data = index < 0 ? null : cursor.getString(index);
        index = cursor.getColumnIndex(ContactsContract.Data.PHOTO_THUMBNAIL_URI);
        contact.photoUri = index < 0 ? null : cursor.getString(index);
        return contact;
    }
}
