/*
 * Wraps a SpenNoteDoc so that pages can be addressed by the caller's own page numbers instead of
 * the note's positional ones. The constructor rebuilds a map from app page index to note page
 * index out of the note's integer extra data. Attach and remove keep that map in step, and save
 * writes it back into the extra data just before saving the note. The other methods forward to the
 * note, returning -1, null, false or portrait when no note is held.
 */
package com.samsung.android.sdk.pen.document;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SpenPdfDoc {
	public static final int ORIENTATION_PORTRAIT = 0;
	public static final int ORIENTATION_LANDSCAPE = 1;
	public static final int MODE_READ_ONLY = 0;
	public static final int MODE_WRITABLE = 1;
	private static final String TAG = "SpenPdfDoc";

	@SuppressWarnings("unused")
	private SpenPdfDoc() {
	}
	
	@SuppressWarnings("unused")
	private SpenPdfDoc(Context context, int pageWidth, int pageHeight) throws IOException {
	}
	
	/**
	 * Null when constructed with a null document; each public method checks it before touching the
	 * note.
	 */
	private SpenNoteDoc mNoteDoc = null;
	/*
	 * Map<App page index, Note page index> 
	 */
	private HashMap<Integer, Integer> mPageIndexMap = new HashMap<Integer, Integer>();

	public SpenPdfDoc(SpenNoteDoc doc) {
		if (doc != null) {
			mNoteDoc = doc;
			mPageIndexMap.clear();
			// Each note page i has its app index stored under the string form of i; if two pages
			// hold the same app index, the later page wins.
			for (int i = 0; i < mNoteDoc.getPageCount(); i++) {
				String key = Integer.toString(i);
				/* 
				 * [key:value] = [app page index : note page index]
				 */
				int value = mNoteDoc.getExtraDataInt(key);
				mPageIndexMap.put(value, i);
			}
		}
	}

	public void discard() throws IOException {
		if (mNoteDoc != null) {
			mNoteDoc.discard();
		}
	}

	public void close() throws IOException {
		if (mNoteDoc != null) {
			mNoteDoc.close();
		}
	}

	public void close(boolean deleteInstanceCacheDir) throws IOException {
		if (mNoteDoc != null) {
			mNoteDoc.close(deleteInstanceCacheDir, true);
		}
	}
	
	public void close(boolean deleteInstanceCacheDir, boolean internalCall) throws IOException {
		if (mNoteDoc != null) {
			mNoteDoc.close(deleteInstanceCacheDir, internalCall);
		}
	}

	public int getWidth() {
		if (mNoteDoc != null) {
			return mNoteDoc.getWidth();
		}
		return -1;
	}

	public int getHeight() {
		if (mNoteDoc != null) {
			return mNoteDoc.getHeight();
		}
		return -1;
	}

	public int getOrientation() {
		if (mNoteDoc != null) {
			return mNoteDoc.getOrientation();
		}
		return ORIENTATION_PORTRAIT;
	}

	public SpenPageDoc attachPage(int appPageIndex, int width, int height) {
		if (mNoteDoc == null) {
			return null;
		}
		// An app index may map to only one note page, so a repeated index is rejected.
		if(mPageIndexMap.containsKey(appPageIndex)) {
			throw new IllegalArgumentException("pageIndex ["+appPageIndex+"] is invalid.");
		}

		// Read before appending because the new page lands at the end: with 3 pages it becomes
		// note index 3. The mapping is recorded only when append returns a page.
		int noteIndex = mNoteDoc.getPageCount();
		SpenPageDoc rtn = mNoteDoc.appendPage(width, height);
		if(null != rtn) {
			mPageIndexMap.put(appPageIndex, noteIndex);
		}
		return rtn;
	}

	public SpenPageDoc getPage(int appPageIndex) {
		if (mNoteDoc == null) {
			return null;
		}
		if(mPageIndexMap.containsKey(appPageIndex)) {
			return mNoteDoc.getPage(mPageIndexMap.get(appPageIndex));
		} else {
			return null;
		}
	}

	public void removePage(int appPageIndex) {
		if (mNoteDoc == null) {
			return;
		}
		if(mPageIndexMap.containsKey(appPageIndex)) {
			// Note pages after the removed one move down by one position, so their mappings are
			// shifted to match: with 5→0, 7→1, 9→2, removing 7 leaves 9→1.
			int noteIndex = mPageIndexMap.get(appPageIndex);
			mNoteDoc.removePage(noteIndex);
			mPageIndexMap.remove(appPageIndex);
			for (Map.Entry<Integer, Integer> entry : mPageIndexMap.entrySet()) {
				if (entry.getValue() > noteIndex) {
					entry.setValue(entry.getValue() - 1);
				}
			}
		}
	}

	public boolean isChanged() {
		if (mNoteDoc != null) {
			return mNoteDoc.isChanged();
		}
		return false;
	}

	public void save(String path, boolean purgeContents) throws IOException {
		if (mNoteDoc != null) {
			// Store the page relationships
			Iterator<Integer> iter = mPageIndexMap.keySet().iterator();
			while(iter.hasNext()){
				int key   = iter.next();   // [Key : Value] = [App page index : Note page index]
				Integer value = mPageIndexMap.get(key);
				mNoteDoc.setExtraDataInt(value.toString(), key);
			}
			mNoteDoc.save(path, purgeContents);
		}
	}

	public int getLastEditedPageIndex() {
		if (mNoteDoc == null) {
			return -1;
		}
		int index = mNoteDoc.getLastEditedPageIndex();
		// Reverse lookup of the note's last edited page; returns -1 when no app index maps to it.
		for (Map.Entry<Integer, Integer> entry : mPageIndexMap.entrySet()) {
			if (entry.getValue() == index) {
				return entry.getKey();
			}
		}
		return -1;
	}
	
	public void backupObjectList(ArrayList<SpenObjectBase> objectList, String outputPath) {
		if (mNoteDoc == null) {
			return;
		}
		
		mNoteDoc.backupObjectList(objectList, outputPath);
	}
	
	public ArrayList<SpenObjectBase> restoreObjectList(String inputPath) {
		if (mNoteDoc == null) {
			return null;
		}
		
		return mNoteDoc.restoreObjectList(inputPath);
	}
}
