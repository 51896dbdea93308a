/*
 * Builds its view in code: a single-line search field over a ListView, both fed by one
 * ArrayAdapter, wrapped in an AlertDialog. The items travel in the fragment arguments, while the
 * title, button text and listener are set on the instance before it is shown and are read in
 * onCreateDialog. Typing filters the adapter, and a tap reads the item back from that same
 * filtered adapter.
 */
package com.lannenex.mati_kyc_sdk.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list dialog with a search box above the list that filters it as the user types. A tapped
 * item goes to the SearchableItem listener and closes the dialog; the positive button only closes
 * it.
 */
public class SearchableListDialog extends DialogFragment {

    /**
     * Argument key under which newInstance stores the item list.
     */
    private static final String EXTRA_KEY_ITEMS = "EXTRA_KEY_ITEMS";

    public interface SearchableItem {
        void onSearchableItemClicked(Object item, int position);
    }

    private String mTitle;
    private String mPositiveButtonText;
    private SearchableItem mSearchableItem;

    public static SearchableListDialog newInstance(List<String> pItems) {
        SearchableListDialog dialog = new SearchableListDialog();
        Bundle args = new Bundle();
        // Bundle stores only ArrayList, so the items are copied into one; later changes to pItems
        // do not reach the dialog.
        args.putStringArrayList(EXTRA_KEY_ITEMS, new ArrayList<>(pItems));
        dialog.setArguments(args);
        return dialog;
    }

    public void setTitle(String pTitle) {
        mTitle = pTitle;
    }

    public void setPositiveButton(String pText) {
        mPositiveButtonText = pText;
    }

    public void setOnSearchableItemClickListener(SearchableItem pSearchableItem) {
        mSearchableItem = pSearchableItem;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The items come from the arguments, so the dialog must have been created through
        // newInstance.
        List<String> items = getArguments().getStringArrayList(EXTRA_KEY_ITEMS);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText searchET = new EditText(getActivity());
        searchET.setSingleLine(true);
        searchET.setHint(android.R.string.search_go);
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ArrayAdapter's own filter runs off the UI thread and keeps items whose text, or
                // a word of it, starts with the typed text, ignoring case.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                // The position is the one in the filtered list.
                if (mSearchableItem != null) {
                    // Reading through the adapter gives the item that is shown, e.g. "Texas" at
                    // position 0 after typing "Tex".
                    mSearchableItem.onSearchableItemClicked(adapter.getItem(position), position);
                }
                dismiss();
            }
        });
        layout.addView(searchET);
        layout.addView(listView);

        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setView(layout)
                .setPositiveButton(mPositiveButtonText, null)
                .create();
    }
}
