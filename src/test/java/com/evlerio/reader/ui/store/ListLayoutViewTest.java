/*
 * Checks that the list view builds its rows from an adapter. Setting the adapter creates one child
 * per item, each data-change notification resets the children to the current count, and clicking a
 * row reports its adapter position and id to the item click listener. The adapter reads the
 * mutable items list on every call, so removing an item and notifying is enough to shrink the
 * view.
 */
package com.evlerio.reader.ui.store;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListLayoutViewTest {
    @Test
    public void theAdapterAndADataChangeBuildOneRowPerItemAndARowClickGivesItsPosition() {
        ListLayoutView list = new ListLayoutView(RuntimeEnvironment.getApplication());
        List<String> items = new ArrayList<>(List.of("a", "b", "c"));
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Ids are positions plus 100, so the click record shows position and id as
                // different numbers.
                return 100 + position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new view is built on every call and convertView is ignored.
                TextView view = new TextView(parent.getContext());
                view.setText(items.get(position));
                return view;
            }
        };
        List<String> clicks = new ArrayList<>();
        // The listener is registered before the adapter is set, and it records position and id as
        // one string.
        list.setOnItemClickListener((parent, view, position, id) -> clicks.add(position + ":" + id));
        list.setAdapter(adapter);
        assertEquals(3, list.getChildCount());

        // A change with the same data must not add rows on top of the old ones, so the count stays
        // at 3.
        adapter.notifyDataSetChanged();
        assertEquals(3, list.getChildCount());
        items.remove(0);
        adapter.notifyDataSetChanged();
        assertEquals(2, list.getChildCount());

        // After "a" is removed, the second row is "c" at position 1, so its id is 101.
        list.getChildAt(1).performClick();
        assertEquals(List.of("1:101"), clicks);
    }
}
