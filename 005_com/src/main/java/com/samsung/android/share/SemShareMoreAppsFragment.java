/*
 * Shows a full-screen grid of the chooser's sorted share targets, all read from the list adapter
 * passed to the constructor. onCreateView builds a four-column RecyclerView. Its adapter maps each
 * grid position past the device, service, caller and ranked targets, and lets the list adapter
 * create and bind every cell. Tapping a cell passes that target's list index to the hosting
 * ChooserActivity to start it. The menu action sends the display list and caller targets as JSON
 * strings to a settings activity and closes the fragment. onResume and onPause hide and then
 * restore the chooser's own views for accessibility services.
 */
package com.samsung.android.share;

import static android.app.WindowConfiguration.WINDOWING_MODE_FREEFORM;
import static android.app.WindowConfiguration.WINDOWING_MODE_SPLIT_SCREEN_PRIMARY;
import static android.app.WindowConfiguration.WINDOWING_MODE_SPLIT_SCREEN_SECONDARY;

import android.animation.ObjectAnimator;
import android.annotation.NonNull;
import android.annotation.Nullable;
import android.app.ActionBar;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.UserHandle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.LinearInterpolator;
import android.widget.Toolbar;

import com.android.internal.R;
import com.android.internal.app.ChooserActivity;
import com.android.internal.app.ChooserListAdapter;
import com.android.internal.app.ResolverListAdapter;
import com.android.internal.widget.GridLayoutManager;
import com.android.internal.widget.RecyclerView;
import com.samsung.android.rune.ViewRune;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SemShareMoreAppsFragment extends Fragment {
    private static final String TAG = "SemShareMoreAppsFragment";
    /**
     * Set only in onCreateView, so isFreeForm, isSplitWindow and semAddJSONdataWithResolveInfo
     * depend on the view having been created first.
     */
    private Context mContext;
    /**
     * Supplied by the constructor and used for every count, cell view and target lookup in this
     * fragment.
     */
    private ChooserListAdapter mChooserListAdapter;
    View mView;
    private static final int NUMBER_OF_COLUMNS = 4;

    public SemShareMoreAppsFragment(ChooserListAdapter ca){
        mChooserListAdapter = ca;
    }

    /**
     * True only when the current configuration reports the freeform windowing mode. Together with
     * isSplitWindow, it decides whether the toolbar may draw its scrim under the status bar.
     */
    private boolean isFreeForm() {
        Configuration configuration = mContext.getResources().getConfiguration();

        if (configuration != null && mContext.getResources().getConfiguration().
                windowConfiguration.getWindowingMode() == WINDOWING_MODE_FREEFORM) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for either split-screen mode or mode 12. A null configuration yields false.
     */
    private boolean isSplitWindow() {
        Configuration configuration = mContext.getResources().getConfiguration();
        if (configuration != null) {
            int windogingMode = mContext.getResources().getConfiguration().
                    windowConfiguration.getWindowingMode();

            // 12 is a vendor-specific split windowing mode
            if (windogingMode == WINDOWING_MODE_SPLIT_SCREEN_PRIMARY ||
                    windogingMode == WINDOWING_MODE_SPLIT_SCREEN_SECONDARY ||
                    windogingMode == 12)
                return true;
            else
                return false;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Only the first menu item's icon is tinted. mutate() gives this icon its own drawable
        // state, so the colour filter does not reach other users of the same resource.
        menuInflater.inflate(R.menu.sem_seemore_menu, menu);
        MenuItem item = menu.getItem(0);
        Drawable drawable = item.getIcon();
        if(drawable != null){
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.sem_fragment_transparent_color), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getContext();
        mView = inflater.inflate(R.layout.sem_seemore_fragment,container,false);
        Log.i(TAG, "onCreateView");

        // The grid is found by a raw resource id and laid out in NUMBER_OF_COLUMNS columns.
        RecyclerView recyclerView = (RecyclerView) mView.findViewById(16909581);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, NUMBER_OF_COLUMNS));

        SemChooserMoreAppsAdapter setRecyclerViewadapter = new SemChooserMoreAppsAdapter();
        recyclerView.setAdapter(setRecyclerViewadapter);
        GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
        // A vertical orientation fills each row of four before the next and scrolls up and down.
        grid.setOrientation(RecyclerView.VERTICAL);

        // With no sorted targets, the empty view is shown in place of the grid. The grid is gone,
        // not just invisible, so it takes no space.
        if(mChooserListAdapter.semGetSortedTargetCount() == 0){
            mView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        Toolbar toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        if(toolbar != null){
            // Making the toolbar the action bar lets the menu from onCreateOptionsMenu and the up
            // arrow below appear on it. Its navigation click pops the back stack, which returns to
            // the chooser.
            getActivity().setActionBar(toolbar);
            toolbar.setTitle(R.string.sem_seemore_title_text);
            toolbar.setTitleTextColor(getResources().getColor((R.color.sem_fragment_transparent_color)));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().getFragmentManager().popBackStack();
                }
            });

            // The scrim drawable is used only when the window extends into a short-edge display
            // cutout and is neither freeform nor split. For example, in split-screen primary mode
            // the toolbar gets the solid dim colour instead.
            if(getActivity().getWindow().getAttributes().layoutInDisplayCutoutMode ==
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES &&
                    !isFreeForm() && !isSplitWindow()){
                toolbar.setBackground(getResources().getDrawable(R.drawable.sem_status_bar_scrim));
            }else{
                toolbar.setBackgroundColor(getResources().getColor((R.color.sem_fragment_listview_dim_color)));
            }
        }

        // Once the toolbar is set, this is the toolbar itself; enabling home-as-up shows the
        // navigation arrow handled above.
        ActionBar actionBar =  getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.sem_seemore_title_text);
        }

        // Without setHasOptionsMenu, onCreateOptionsMenu and onOptionsItemSelected are never
        // called. Retaining the instance keeps this object, and its adapter reference, across
        // configuration changes.
        setHasOptionsMenu(true);
        setRetainInstance(true);

        // Fades the container from fully transparent to opaque over 150 ms at a constant rate.
        final ObjectAnimator oa = ObjectAnimator.ofFloat(mView.findViewById(R.id.sem_seemore_container), "alpha", 0, 1f);
        oa.setDuration(150);
        oa.setInterpolator(new LinearInterpolator());
        oa.start();

        return mView;
    }

    /**
     * Shows one cell per sorted target, all of a single view type.
     */
    public final class SemChooserMoreAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            bindItemViewHolder(i, (SemChooserItemViewHolder) viewHolder);
        }

        void bindItemViewHolder(int position, SemChooserItemViewHolder holder) {
            final View v = holder.itemView;
            // Stores the list index on the holder so that its click listener starts the target
            // currently shown, even after the holder is recycled.
            holder.mWhich = getListPosition(position);
            mChooserListAdapter.bindView(holder.mWhich, v);
        }

        // The sorted targets follow the device, service, caller and ranked targets in the list adapter
        int getListPosition(int position) {
            // Example: with 2 device, 0 service, 1 caller and 4 ranked targets, grid position 0
            // maps to list index 7 and position 3 to 10.
            position = mChooserListAdapter.semGetDeviceTargetCount() + mChooserListAdapter.getServiceTargetCount()
                    + mChooserListAdapter.getCallerTargetCount() + mChooserListAdapter.getRankedTargetCount() + position;
            return position;
        }

        @Override
        public int getItemCount() {
            return mChooserListAdapter.semGetSortedTargetCount();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Cells come from the list adapter, so bindView can fill them exactly as it fills the
            // chooser's own rows.
            return new SemChooserItemViewHolder(mChooserListAdapter.createViewForSelectApp(viewGroup));
        }
    }

    final class SemChooserItemViewHolder extends RecyclerView.ViewHolder {
        int mWhich;

        public SemChooserItemViewHolder(View itemView) {
            super(itemView);
            // The listener reads mWhich when clicked, not when created, so it always uses the
            // index from the latest bind.
            itemView.setOnClickListener((v) -> {
                ChooserActivity cA = (ChooserActivity)getActivity();
                // The view's tag holds the list adapter's holder. It is stored on the activity
                // before startSelected runs.
                cA.mSelectedViewholder = (ResolverListAdapter.ViewHolder) v.getTag();
                if(ViewRune.SHAREVIA_REMOVE_EXIF){
                    cA.mExifViewholder = (ResolverListAdapter.ViewHolder) v.getTag();
                }
                cA.startSelected(mWhich, false, true);
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Intent registerAppIntent = new Intent();
        // Builds an explicit MAIN/DEFAULT intent for the settings app's select-app activity.
        registerAppIntent.setComponent(new ComponentName("com.android.settings", "com.samsung.android.settings" +
                ".share.SelectAppActivity"));
        registerAppIntent.setAction("android.intent.action.MAIN");
        registerAppIntent.addCategory("android.intent.category.DEFAULT");

        JSONArray appList = new JSONArray();
        // Each entry becomes one JSON object. An entry whose conversion throws is only logged, so
        // the array can be shorter than the list.
        for (int i = 0; i < mChooserListAdapter.semGetAllDisplayList().size(); i++) {
            semAddJSONdataWithResolveInfo(appList, mChooserListAdapter.semGetAllDisplayList().get(i).getResolveInfo());
        }
        registerAppIntent.putExtra("extra_app_list", appList.toString());

        JSONArray callerTargetList = new JSONArray();
        for (int i = 0; i < mChooserListAdapter.getCallerTargetCount(); i++) {
            semAddJSONdataWithResolveInfo(callerTargetList, mChooserListAdapter.semGetCallerTarget(i).getResolveInfo());
        }
        registerAppIntent.putExtra("extra_caller_target_list", callerTargetList.toString());

        Log.d(TAG, "appList size = " + appList.length() +
                ", callerTargetList size = "+ callerTargetList.length());

        startActivity(registerAppIntent);
        // The back stack is popped right after launching, so returning from settings shows the
        // chooser rather than this grid.
        getActivity().getFragmentManager().popBackStack();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        ChooserActivity chooserActivity = (ChooserActivity) getActivity();
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);

        // Undoes onResume: when accessibility is on, the chooser's main content and drawer become
        // reachable by accessibility services again.
        if(chooserActivity != null && accessibilityManager.isEnabled()) {
            View main = chooserActivity.findViewById(R.id.chooser_main_content);
            View drawer = chooserActivity.findViewById(R.id.contentPanel);

            if(main != null){
                main.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }

            if(drawer != null){
                drawer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ChooserActivity chooserActivity = (ChooserActivity) getActivity();
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);

        // While this fragment is showing, the chooser's views underneath are hidden from
        // accessibility services, so focus cannot land on them.
        if(chooserActivity != null && accessibilityManager.isEnabled()) {
            View main = chooserActivity.findViewById(R.id.chooser_main_content);
            View drawer = chooserActivity.findViewById(R.id.contentPanel);

            if(main != null){
                main.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }

            if(drawer != null){
                drawer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }

    /**
     * Appends package, activity, both labels and a user id. The user id comes from the app uid via
     * UserHandle.getUserId; for example, uid 1010123 gives user 10.
     */
    void semAddJSONdataWithResolveInfo(JSONArray jsonArray, ResolveInfo ri) {
        PackageManager pm = mContext.getPackageManager();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("packageName", ri.activityInfo.packageName);
            jsonObject.put("activityName", ri.activityInfo.name);
            jsonObject.put("resolvedLabel", ri.loadLabel(pm).toString());
            jsonObject.put("applicationLabel", ri.activityInfo.applicationInfo.loadLabel(pm).toString());
            jsonObject.put("uid", UserHandle.getUserId(ri.activityInfo.applicationInfo.uid));

            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.toString());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.toString());
        }
    }
}
