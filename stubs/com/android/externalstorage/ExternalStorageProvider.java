/*
 * Stand-in for the phone's external-storage documents provider (authority
 * com.android.externalstorage.documents), for Robolectric runs. It serves a folder on this machine
 * in place of the shared storage /storage/emulated/0, with document ids "primary:<path inside it>",
 * and, as on a phone, answers only for documents under a tree that the app holds a persisted grant
 * for. The system folder picker is the host's part: the caller hands back the tree the user picked.
 */
package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriPermission;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.robolectric.shadows.ShadowContentResolver;

public class ExternalStorageProvider extends DocumentsProvider {
	
	public static final String AUTHORITY = "com.android.externalstorage.documents";
	private static final String ROOT_ID = "primary:";
	private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE,
		Document.COLUMN_DISPLAY_NAME, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};
	
	private final File storage;
	
	private ExternalStorageProvider(File storage) {
		this.storage = storage;
	}
	
	/**
	 * Registers the stand-in over the given folder. Robolectric's resolver calls the five-argument
	 * query, which a DocumentsProvider refuses, so a plain provider takes the calls and hands them on.
	 */
	public static void register(Context context, File storage) {
		ProviderInfo info = new ProviderInfo();
		info.authority = AUTHORITY;
		info.exported = true;
		info.grantUriPermissions = true;
		info.readPermission = android.Manifest.permission.MANAGE_DOCUMENTS;
		info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
		ExternalStorageProvider documents = new ExternalStorageProvider(storage);
		documents.attachInfo(context, info);
		Entry entry = new Entry(documents);
		entry.attachInfo(context, info);
		ShadowContentResolver.registerProviderInternal(AUTHORITY, entry);
	}
	
	private File fileOf(String documentId) throws FileNotFoundException {
		if (!documentId.startsWith(ROOT_ID)) {
			throw new FileNotFoundException(documentId);
		}
		return new File(storage, documentId.substring(ROOT_ID.length()));
	}
	
	private static String childId(String parentId, String name) {
		return parentId.endsWith(":") ? parentId + name : parentId + "/" + name;
	}
	
	private void addRow(MatrixCursor cursor, String documentId) throws FileNotFoundException {
		File file = fileOf(documentId);
		if (!file.exists()) {
			throw new FileNotFoundException(documentId);
		}
		String mimeType = Document.MIME_TYPE_DIR;
		// Every document gets only the delete and write flags here, while the phone's provider
		// also marks its documents as renameable.
		int flags = Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_WRITE;
		if (file.isDirectory()) {
			flags |= Document.FLAG_DIR_SUPPORTS_CREATE;
		} else {
			String name = file.getName();
			String extension = name.substring(name.lastIndexOf('.') + 1);
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			if (mimeType == null) {
				mimeType = "application/octet-stream";
			}
		}
		cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId).add(Document.COLUMN_MIME_TYPE, mimeType)
			.add(Document.COLUMN_DISPLAY_NAME, file.getName()).add(Document.COLUMN_FLAGS, flags)
			.add(Document.COLUMN_SIZE, file.length()).add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
	}
	
	@Override
	public boolean onCreate() {
		return true;
	}
	
	@Override
	public Cursor queryRoots(String[] projection) {
		// Returns no roots at all in this stub, unlike the phone's provider, which lists the
		// primary shared storage as a root.
		return new MatrixCursor(projection != null ? projection : new String[] {DocumentsContract.Root.COLUMN_ROOT_ID});
	}
	
	@Override
	public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
		MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
		addRow(cursor, documentId);
		return cursor;
	}
	
	@Override
	public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
		throws FileNotFoundException {
		MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
		String[] names = fileOf(parentDocumentId).list();
		if (names == null) {
			throw new FileNotFoundException(parentDocumentId);
		}
		for (String name : names) {
			addRow(cursor, childId(parentDocumentId, name));
		}
		return cursor;
	}
	
	@Override
	public boolean isChildDocument(String parentDocumentId, String documentId) {
		return documentId.startsWith(childId(parentDocumentId, ""));
	}
	
	@Override
	public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
		throws FileNotFoundException {
		return ParcelFileDescriptor.open(fileOf(documentId), ParcelFileDescriptor.parseMode(mode));
	}
	
	/** As on a phone, a name that is taken gets a number: "a.txt" becomes "a (1).txt". */
	@Override
	public String createDocument(String parentDocumentId, String mimeType, String displayName)
		throws FileNotFoundException {
		File parent = fileOf(parentDocumentId);
		int dot = displayName.lastIndexOf('.');
		String base = dot > 0 ? displayName.substring(0, dot) : displayName;
		String extension = dot > 0 ? displayName.substring(dot) : "";
		String name = displayName;
		for (int n = 1; new File(parent, name).exists(); n++) {
			name = base + " (" + n + ")" + extension;
		}
		File file = new File(parent, name);
		try {
			boolean made = Document.MIME_TYPE_DIR.equals(mimeType) ? file.mkdir() : file.createNewFile();
			if (!made) {
				throw new FileNotFoundException(file.getPath());
			}
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
		return childId(parentDocumentId, name);
	}
	
	@Override
	public void deleteDocument(String documentId) throws FileNotFoundException {
		if (!fileOf(documentId).delete()) {
			throw new FileNotFoundException(documentId);
		}
	}
	
	/** Takes the resolver's calls, refuses those outside the app's persisted grants, hands on the rest. */
	private static class Entry extends ContentProvider {
		
		private final ExternalStorageProvider documents;
		
		Entry(ExternalStorageProvider documents) {
			this.documents = documents;
		}
		
		private void enforceGrant(Uri uri) {
			String documentId = DocumentsContract.isTreeUri(uri) ? DocumentsContract.getTreeDocumentId(uri)
				: DocumentsContract.getDocumentId(uri);
			for (UriPermission permission : getContext().getContentResolver().getPersistedUriPermissions()) {
				String granted = DocumentsContract.getTreeDocumentId(permission.getUri());
				// Only a persisted grant holding both read and write counts here, while on a phone
				// the grant returned by the picker works before it is persisted, and a read-only
				// grant still allows reads.
				if (permission.isReadPermission() && permission.isWritePermission()
					&& (documentId.equals(granted) || documents.isChildDocument(granted, documentId))) {
					return;
				}
			}
			throw new SecurityException("No persisted grant covers " + uri);
		}
		
		@Override
		public boolean onCreate() {
			return true;
		}
		
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			enforceGrant(uri);
			return documents.query(uri, projection, (Bundle) null, null);
		}
		
		@Override
		public String getType(Uri uri) {
			enforceGrant(uri);
			return documents.getType(uri);
		}
		
		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			enforceGrant(uri);
			return documents.openFile(uri, mode);
		}
		
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			enforceGrant(extras.getParcelable(DocumentsContract.EXTRA_URI, Uri.class));
			return documents.call(method, arg, extras);
		}
		
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			throw new UnsupportedOperationException();
		}
	}
}
