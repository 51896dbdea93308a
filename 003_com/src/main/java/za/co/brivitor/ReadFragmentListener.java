package za.co.brivitor;

/*
 * Receives events while a document is being loaded.
 */

public interface ReadFragmentListener
{
	//	Called when the document has been loaded.	 
	public void onDocumentLoaded();

	//	Called when the document failed to load.	 
	public void onDocumentLoadFailed();
}
