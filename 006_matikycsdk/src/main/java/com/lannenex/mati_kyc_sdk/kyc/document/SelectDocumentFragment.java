/*
 * Shows one tappable row for each document type it is given and reports the tapped type to the
 * host activity. newInstance stores the types as id strings in the arguments, and onCreate
 * rebuilds them with fromId into mTypes. onCreateView then inflates one item_document row for each
 * type, in the order given. Back press is always refused, and the DocumentInterface methods return
 * null and false because no single type is held here.
 */
package com.lannenex.mati_kyc_sdk.kyc.document;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.kyc.KYCBaseFragment;
import com.lannenex.mati_kyc_sdk.models.IdentityDocument;
import com.lannenex.mati_kyc_sdk.utils.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SelectDocumentFragment extends KYCBaseFragment implements DocumentInterface {

    private static final String EXTRA_KEY_TYPES = "EXTRA_KEY_TYPES";

    private List<IdentityDocument.Type> mTypes;

    private OnActionListener mOnActionListener;

    /**
     * Rows follow the iteration order of pDocs; duplicate entries produce duplicate rows.
     */
    public static SelectDocumentFragment newInstance(Collection<IdentityDocument.Type> pDocs) {

        SelectDocumentFragment fragment = new SelectDocumentFragment();
        Bundle args = new Bundle();

        ArrayList<String> list = new ArrayList<>();
        for (IdentityDocument.Type type : pDocs) {
            list.add(type.getId());
        }

        args.putStringArrayList(EXTRA_KEY_TYPES, list);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The list is created here so onCreate can append to it; it starts empty.
     */
    public SelectDocumentFragment() {
        this.mTypes = new ArrayList<>();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mOnActionListener = (OnActionListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        assert getArguments() != null;
        // The ids saved by newInstance are converted back into Type values in the same order.
        List<String> types = getArguments().getStringArrayList(EXTRA_KEY_TYPES);
        assert types != null;

        for (String id : types) {
            mTypes.add(IdentityDocument.Type.fromId(id));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_document, container, false);
        TextView outerTitleTV = view.findViewById(R.id.outer_title_tv_start_verification_frag);

        outerTitleTV.setText(Strings.get(R.string.outer_title_select_document));

        ViewGroup docsLayout = view.findViewById(R.id.docs_container_ll_select_document_frag);

        for (final IdentityDocument.Type type : mTypes) {

            // Each row is inflated without being attached, so that container supplies only layout
            // params, and is then added to docsLayout explicitly.
            View itemView = inflater.inflate(R.layout.item_document, container, false);

            TextView titleTV = itemView.findViewById(R.id.title_tv_document_item);
            ImageView mainIV = itemView.findViewById(R.id.main_iv_item_document);

            titleTV.setText(Strings.get(type.getTitleRes()));
            mainIV.setImageResource(type.getImageRes());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnActionListener != null) {
                        // Each row's listener captures its own final loop variable, so a tap
                        // reports the type of that row.
                        mOnActionListener.onDocumentSelected(type);
                    }
                }
            });

            docsLayout.addView(itemView);
        }

        return view;
    }

    @Override
    public void onDetach() {
        mOnActionListener = null;
        super.onDetach();
    }

    @Override
    protected boolean backPressAllowed() {
        // Back press is always refused on this screen.
        return false;
    }

    @Override
    public IdentityDocument.Type getDocumentType() {
        return null;
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    public interface OnActionListener {

        void onDocumentSelected(@NonNull IdentityDocument.Type pType);

    }

}
