// Host stand-in for the system's external-storage documents provider: serves one folder of this
// machine as the primary volume (document ids "primary:relative/path"); `!root DIR` sets the folder.
package documents

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract.Document
import android.provider.DocumentsContract.Root
import android.provider.DocumentsProvider
import android.webkit.MimeTypeMap
import org.robolectric.Robolectric
import org.robolectric.android.controller.ContentProviderController
import java.io.File
import java.io.FileNotFoundException

class FolderDocumentsProvider : DocumentsProvider() {
    override fun onCreate() = true

    private fun file(id: String) = File(folder, id.substringAfter(':'))

    private fun id(f: File) = "primary:" + f.relativeTo(folder).invariantSeparatorsPath

    private fun cursor(projection: Array<out String>?, files: List<File>): Cursor {
        val cursor = MatrixCursor(projection ?: arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE, Document.COLUMN_FLAGS))
        for (f in files) {
            val type = if (f.isDirectory) Document.MIME_TYPE_DIR
                else MimeTypeMap.getSingleton().getMimeTypeFromExtension(f.extension.lowercase()) ?: "application/octet-stream"
            cursor.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, id(f))
                .add(Document.COLUMN_DISPLAY_NAME, f.name)
                .add(Document.COLUMN_MIME_TYPE, type)
                .add(Document.COLUMN_SIZE, f.length())
                .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE or Document.FLAG_SUPPORTS_DELETE or
                    (if (f.isDirectory) Document.FLAG_DIR_SUPPORTS_CREATE else 0))
        }
        return cursor
    }

    private fun existing(id: String) = file(id).takeIf { it.exists() } ?: throw FileNotFoundException("No document $id")

    override fun queryRoots(projection: Array<out String>?): Cursor =
        MatrixCursor(projection ?: arrayOf(Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID)).apply {
            newRow().add(Root.COLUMN_ROOT_ID, "primary").add(Root.COLUMN_DOCUMENT_ID, "primary:")
        }

    override fun queryDocument(documentId: String, projection: Array<out String>?) =
        cursor(projection, listOf(existing(documentId)))

    override fun queryChildDocuments(parentDocumentId: String, projection: Array<out String>?, sortOrder: String?) =
        cursor(projection, existing(parentDocumentId).listFiles()?.sortedBy { it.name }
            ?: throw FileNotFoundException("Not a folder: $parentDocumentId"))

    override fun isChildDocument(parentDocumentId: String, documentId: String) =
        generateSequence(file(documentId)) { it.parentFile }.any { it == file(parentDocumentId) }

    override fun openDocument(documentId: String, mode: String, signal: CancellationSignal?): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode))

    override fun createDocument(parentDocumentId: String, mimeType: String, displayName: String): String {
        val f = File(existing(parentDocumentId), displayName)
        if (!(if (mimeType == Document.MIME_TYPE_DIR) f.mkdir() else f.createNewFile())) {
            throw IllegalStateException("Failed to create $displayName")
        }
        return id(f)
    }

    override fun deleteDocument(documentId: String) {
        if (!existing(documentId).deleteRecursively()) throw IllegalStateException("Failed to delete $documentId")
    }

    companion object {
        const val AUTHORITY = "com.android.externalstorage.documents"
        private var folder = File(".")

        /** Serves [dir] from now on; registers the provider with the Robolectric host. */
        @JvmStatic
        fun setRoot(dir: File) {
            folder = dir.absoluteFile
            val info = ProviderInfo().apply {
                authority = AUTHORITY
                exported = true
                grantUriPermissions = true
                readPermission = Manifest.permission.MANAGE_DOCUMENTS
                writePermission = Manifest.permission.MANAGE_DOCUMENTS
            }
            val provider = Robolectric.buildContentProvider(FolderDocumentsProvider::class.java).create(info).get()
            ContentProviderController.of(Resolved(provider)).create(info)
        }
    }

    /** Robolectric's resolver calls the pre-O query form, which a documents provider refuses: hand it on. */
    private class Resolved(val docs: FolderDocumentsProvider) : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            docs.query(uri, projection, null as Bundle?, null)
        override fun call(method: String, arg: String?, extras: Bundle?) = docs.call(method, arg, extras)
        override fun openFile(uri: Uri, mode: String) = docs.openFile(uri, mode)
        override fun getType(uri: Uri) = docs.getType(uri)
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    }
}
