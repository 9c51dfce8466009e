/*
 * Adapts a JSON array of committee objects to list rows, each a white TextView with the name as a
 * heading over the type. Each row's tag holds the committee id, which the master's click handler
 * and the deep-link search read. On large screens the row whose tag equals the shared General.sel
 * gets a dark background and a selector drawable, and every other row is reset, so recycled views
 * do not keep a stale highlight.
 */
package net.soltalix.pmw;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

class CommitteesList extends BaseAdapter {

    JSONArray data = null;
    Context context;

    public CommitteesList(Context c, JSONArray rec)
    {
        context = c;
        data = rec;
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public Object getItem(int i) {
        try {
            // Returns the id string for row i, or null when the element is not an object with an
            // id.
            return ((JSONObject) data.get(i)).getString("id");
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

                TextView label = null;

                // A new label is built only when there is no recycled view; a recycled one keeps
                // its styling and only gets new text, tag and highlight.
                if (view == null) {
                    label = new TextView(context);
                    label.setTypeface(General.getFont(context));
                    label.setTextColor(Color.WHITE);
                    label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    label.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    label.setPadding(20, 10, 10, 10);
                    label.setGravity(Gravity.CENTER_VERTICAL);


                } else {
                    label = (TextView) view;
                }

                try {

                    JSONObject row = (JSONObject) data.get(i);
                    // The name becomes an h3 heading and the type follows as plain text.
                    label.setText(Html.fromHtml("<h3>" + row.getString("name") + "</h3>" + row.getString("type")));
                    label.setTag(row.getString("id"));
                } catch (Exception e) {
                }

                // Highlight the selected committee in the two-pane layout
                if (General.isScreenLarge(context)) {
                    // General.sel is null until a row is clicked, and equals then returns false,
                    // so no row is highlighted.
                    if (label.getTag().toString().equals(General.sel)) {
                        label.setBackgroundColor(context.getResources().getColor(R.color.black_overlay));
                        label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector, 0);
                    } else {
                        label.setBackgroundColor(Color.TRANSPARENT);
                        label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }

                return label;
            }
    }
