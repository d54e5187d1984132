/*
 * Binds a list of AppItem entries to grid cells, each showing a name and an icon loaded from a
 * URL, with sizes taken from the screen width. The constructor reads width and height from the
 * context's display metrics. onCreateViewHolder inflates a cell whose holder fixes its width at a
 * quarter of the screen. onBindViewHolder makes the icon a square one fifth of the screen wide,
 * then hands the item's image URL to Glide.
 */
package com.midevex.autochangewallpaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midevex.autochangewallpaper.data.AppItem;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.MoreAppsViewHolder> {

    Context context;
    int screenWidth;
    int screenHeight;
    ArrayList<AppItem> apps;

    public MoreAppsAdapter(Context c, ArrayList<AppItem> apps, int screenWidth, int screenHeight) {

        this.context = c;
        this.apps = apps;
        DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(MoreAppsViewHolder holder, int position) {

        // The icon is a square one fifth of the screen wide, so a 1080 px screen gives 216 x 216
        // inside the 270 px cell the holder sets.
        holder.imageView.getLayoutParams().width = screenWidth / 5;
        holder.imageView.getLayoutParams().height = screenWidth / 5;
        holder.nameText.setText(apps.get(position).getAppName());
        // Glide is bound to the application context, so the load follows the app's lifecycle
        // rather than an activity's. The stub drawable shows while the image loads and also
        // replaces a failed load.
        Glide.with(context.getApplicationContext()).load(apps.get(position).getImgUrl()).placeholder(R.drawable.ic_stub).error(R.drawable.ic_stub).into(holder.imageView);
    }

    @Override
    public MoreAppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.more_apps_adapter_text_image, parent, false);
        MoreAppsViewHolder vh = new MoreAppsViewHolder(view);
        return vh;
    }

    /**
     * This is an inner (non-static) class so it can read the adapter's screenWidth. The cell width
     * is set once, when the holder is created, at a quarter of the screen.
     */
    public class MoreAppsViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameText;
        RelativeLayout mainLayout;

        public MoreAppsViewHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.imageView);
            nameText = (TextView) view.findViewById(R.id.textInListView);
            mainLayout = (RelativeLayout) view.findViewById(R.id.main_rel);
            mainLayout.getLayoutParams().width = screenWidth / 4;
        }

    }
}
