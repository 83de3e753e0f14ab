// Stand-in for the device's media store: keeps the rows inserted into it and answers a query by the
// uri's id with the requested columns, null where the row has none. Registered for authority "media".
package app.galledor.stream.zaos

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

class MediaStoreStub : ContentProvider() {

    private val rows = mutableListOf<ContentValues>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows.add(values ?: ContentValues())
        // Ids start at 1, as in the media store.
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor {
        val columns = projection!!
        val cursor = MatrixCursor(columns)
        val row = rows.getOrNull(ContentUris.parseId(uri).toInt() - 1) ?: return cursor
        cursor.addRow(columns.map { row.getAsString(it) })
        return cursor
    }

    override fun getType(uri: Uri): String? = null

    /**
     * Changes nothing and reports 0 rows, as delete below does, unlike the real media store, which
     * updates or deletes matching rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
}
