/*
 * Inflates a layout for committee members and, when loadMembers is called, fills the activity's
 * grid with a MemberList over the given array. Any Throwable while setting the adapter, including
 * a missing grid, is swallowed, leaving the grid as it was.
 */
package net.soltalix.pmw;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.json.JSONArray;

/**
 * Fragment holding a member grid, filled by loadMembers.
 */
public class CommitteesMembers extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.committees_members, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    public void loadMembers(JSONArray array)
    {
        // Looked up through the activity, so loadMembers must run after the view is attached.
        GridView grid = getActivity().findViewById(R.id.grid1);

        try {
            grid.setAdapter(new MemberList(getActivity(), 0, array));
        }
        catch (Throwable t)
        {

        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
