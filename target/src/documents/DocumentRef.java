// Stand-in for androidx DocumentFile's tree document (documents.DocumentRef): a document of a tree,
// looked up through DocumentsContract and the content resolver.
package documents;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import providers.DocumentAccess;

public class DocumentRef {
    public final Context context;
    public final Uri uri;

    public DocumentRef(Context context, Uri uri, int kind) {
        this.context = context;
        this.uri = uri;
    }

    /** The tree's root document, or the document a tree document URI names. */
    public static DocumentRef fromUri(Context context, Uri treeUri) {
        String id = treeUri.getPathSegments().size() >= 4
            ? DocumentsContract.getDocumentId(treeUri) : DocumentsContract.getTreeDocumentId(treeUri);
        return new DocumentRef(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, id), 13);
    }

    public static DocumentRef fromTree(Context context, Uri treeUri) {
        return fromUri(context, treeUri);
    }

    public boolean isDirectory() {
        return Document.MIME_TYPE_DIR.equals(DocumentAccess.queryColumn(context, uri, Document.COLUMN_MIME_TYPE));
    }

    /** The child named [name], or null. */
    public DocumentRef child(String name) {
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        String[] columns = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME};
        try (Cursor cursor = context.getContentResolver().query(children, columns, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                if (name.equals(cursor.getString(1))) {
                    return new DocumentRef(context, DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0)), 13);
                }
            }
        }
        return null;
    }

    public DocumentRef findChild(String name) {
        return child(name);
    }
}
