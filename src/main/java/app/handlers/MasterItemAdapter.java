/*
 * Binds MasterItem rows to the listview_my_masters layout: each row shows the item's name, date,
 * format, size and action text, and its status chooses which of the format text, loading spinner,
 * play image, error image and format background are visible. The adapter keeps the same list it
 * hands to ArrayAdapter, and getCount reads that list directly.
 */
package app.handlers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import lorsadex.app.R;
import core.util.common.helpers.AppUtils;

public class MasterItemAdapter extends ArrayAdapter<MasterItem> {

    /**
     * Same reference as the list given to super, so changes to it affect both getCount and
     * getItem.
     */
    public ArrayList<MasterItem> items;

    public MasterItemAdapter(Context context, ArrayList<MasterItem> masters) {
        super(context, 0, masters);
        items = masters;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        MasterItem item = getItem(position);
        // MasterItem defines no toString, so this logs the default object text rather than the
        // row's fields.
        AppUtils.logWithTag("MasterAdapter######", AppUtils.messageBuilder("Master is: ").append(item).toString(), "LorsaDex");
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView==null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_my_masters, parent, false);
        // The five text fields are filled before the status check, so they are updated even when
        // no status branch matches.
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView date = (TextView) convertView.findViewById(R.id.date);
        TextView format = (TextView) convertView.findViewById(R.id.format);
        TextView size = (TextView) convertView.findViewById(R.id.size);
        TextView action = (TextView) convertView.findViewById(R.id.action);
        name.setText(item.name);
        date.setText(item.date);
        format.setText(item.format);
        size.setText(item.size);
        action.setText(item.action);

        // Each branch sets every indicator, as a reused row may show another state's.
        if (item.status.equals("mastering")) {
            convertView.findViewById(R.id.format).setVisibility(View.GONE);
            convertView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.playImage).setVisibility(View.GONE);
            convertView.findViewById(R.id.ivFormatBackground).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.errorImage).setVisibility(View.GONE);
        } else if (item.status.equals("error")) {
            convertView.findViewById(R.id.format).setVisibility(View.GONE);
            convertView.findViewById(R.id.ivFormatBackground).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.errorImage).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.loading).setVisibility(View.GONE);
            convertView.findViewById(R.id.playImage).setVisibility(View.GONE);

        } else if (item.status.equals("pending")) {
            convertView.findViewById(R.id.ivFormatBackground).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.format).setVisibility(View.GONE);
            convertView.findViewById(R.id.errorImage).setVisibility(View.GONE);
            convertView.findViewById(R.id.loading).setVisibility(View.GONE);
            convertView.findViewById(R.id.playImage).setVisibility(View.VISIBLE);
        } else if (item.status.equals("private") || item.status.equals("publish")) {
            convertView.findViewById(R.id.format).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.loading).setVisibility(View.GONE);
            convertView.findViewById(R.id.ivFormatBackground).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.errorImage).setVisibility(View.GONE);
            convertView.findViewById(R.id.playImage).setVisibility(View.GONE);
        }
        // Return the completed view to render on screen
        return convertView;
    }
}
