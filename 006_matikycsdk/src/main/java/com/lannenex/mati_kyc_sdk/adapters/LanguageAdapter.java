/*
 * Backs a list or spinner with one row per Language constant, and uses the same row for the closed
 * view and the drop-down. Each row shows a flag image loaded through Glide and a title from a
 * string resource. Rows are recycled through a holder kept in the view's tag.
 */
package com.lannenex.mati_kyc_sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.models.Language;
import com.lannenex.mati_kyc_sdk.utils.Strings;

public class LanguageAdapter extends ArrayAdapter<Language> {

    public LanguageAdapter(@NonNull Context context) {
        // Items are Language.values() in declaration order, so a position indexes straight into
        // that array.
        super(context, R.layout.item_language, Language.values());
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return rowView(convertView, parent, position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return rowView(convertView, parent, position);
    }

    private View rowView(View convertView, ViewGroup parent, int position) {

        Language rowItem = getItem(position);

        viewHolder holder;
        View rowview = convertView;
        if (rowview == null) {

            holder = new viewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // attachToRoot is false because the list attaches the returned row itself.
            rowview = inflater.inflate(R.layout.item_language, parent, false);

            // Find views
            ImageView flagIV = rowview.findViewById(R.id.flag_iv_item_language);
            TextView titleTV = rowview.findViewById(R.id.title_tv_item_language);

            titleTV.setText(Strings.get(rowItem.getTitleRes()));

            Glide.with(rowview.getContext())
                    .load(rowItem.getImageRes())
                    .into(flagIV);

            holder.txtTitle = titleTV;
            holder.imageView = flagIV;

            // Storing the holder lets recycled rows skip the findViewById lookups.
            rowview.setTag(holder);
        } else {
            holder = (viewHolder) rowview.getTag();
        }

        // This runs for both new and recycled rows, so a reused view shows the flag and title of
        // its current position rather than the one it was built for.
        Glide.with(rowview.getContext())
                .load(rowItem.getImageRes())
                .into(holder.imageView);

        holder.txtTitle.setText(getContext().getString(rowItem.getTitleRes()));

        return rowview;
    }

    /**
     * Caches a row's two child views.
     */
    private class viewHolder {
        TextView txtTitle;
        ImageView imageView;
    }
}
