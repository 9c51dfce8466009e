/*
 * Adapter for a fixed six-row menu of parliamentary business document types. Each row is inflated
 * from main_menu and then restyled on every call. The background is made transparent and the
 * layout's first child is hidden. The label comes from items, with shadow and compound drawables
 * cleared. A hint string resource is chosen by position.
 */
package net.soltalix.pmw;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

class PBList extends BaseAdapter {
    Context context;
    /**
     * A position indexes items: getItem returns the label and getItemId the position itself.
     */
    String[] items = {"Order Papers", "Votes & Proceedings", "Official Report (Hansard)",
            "Bills", "Proceedings (Video)", "Business Statement"};
    Integer[] icons = {R.drawable.file, R.drawable.file_multiple, R.drawable.file_chart, R.drawable.book_open_page_variant,
            R.drawable.file_music, R.drawable.file_document};

    @Override
    public long getItemId(int p) {
        return p;
    }

    @Override
    public Object getItem(int p) {
        return items[p];
    }

    @Override
    public int getCount() {
        return items.length;
    }

    public PBList(Context cxt) {
        context = cxt;
    }

    @Override
    public View getView(int p, View convertView, ViewGroup parent) {
        // convertView is reused. Every property below is set again on each call, so a recycled row
        // keeps nothing from its previous position.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi =
                    (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.main_menu, parent, false);
        }

        v.setBackgroundColor(Color.TRANSPARENT);
        // If the root isn't a LinearLayout, or has no children, the exception is swallowed and
        // nothing is hidden.
        try {
            ((LinearLayout) v).getChildAt(0).setVisibility(View.GONE);
        } catch (Exception e) {
        }
        // The label is found by the tag "txt" and the hint by R.id.hint; a missing view makes
        // these calls throw.
        TextView txt = v.findViewWithTag("txt");
        txt.setTypeface(General.getFont(context));
        txt.setText(items[p]);
        txt.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        // Clearing all four compound drawables leaves the row with text only.
        txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        ((TextView) v.findViewById(R.id.hint)).setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        ((TextView) v.findViewById(R.id.hint)).setTextColor(Color.WHITE);
        ((TextView) v.findViewById(R.id.hint)).setTextSize(General.isScreenLarge(context)?14:12);
        // Hints follow the order of items: 0 OrderPaper, 1 Votes, 2 Hansard, 3 Bill, 4 Paudio, 5
        // Business; getCount keeps p within 0–5.
        switch (p) {
            case 0:
                ((TextView) v.findViewById(R.id.hint)).setText(R.string.OrderPaper);
                break;
            case 1:
                ((TextView) v.findViewById(R.id.hint)).setText(R.string.Votes);
                break;
            case 2:
                ((TextView) v.findViewById(R.id.hint)).setText(R.string.Hansard);
                break;
            case 3:
                ((TextView) v.findViewById(R.id.hint)).setText(R.string.Bill);
                break;
            case 4:
                ((TextView) v.findViewById(R.id.hint)).setText(R.string.Paudio);
                break;
            case 5:
                ((TextView) v.findViewById(R.id.hint)).setText(R.string.Business);
                break;
        }

        return v;

    }
}
