/*
 * Builds the navigation menu from the login data held by MainActivity: the values of its
 * navigation map are copied into a list, shown in a RecyclerView through ExpRecyclerViewAdapter,
 * and each item click is passed on to MainActivity.onMenuClick.
 */
package de.belsarex.nlc21cm21.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.belsarex.nlc21cm21.MainActivity;
import de.belsarex.nlc21cm21.R;
import de.belsarex.nlc21cm21.adapter.expMenuList.ExpRecyclerViewAdapter;
import de.belsarex.nlc21cm21.objects.NavMenuItem;

import java.util.ArrayList;
import java.util.Map;

public class MenuFragment extends Fragment {
    private static final String TAG = "MenuFragment";
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_menu, container, false);

        // MainActivity.loginDTO must already be set when this view is created; items follow the
        // map's own iteration order.
        Map<String, NavMenuItem> navigation = MainActivity.loginDTO.getNavigation();
        ArrayList<NavMenuItem> menuItemList = new ArrayList<>();
        menuItemList.addAll(navigation.values());

        RecyclerView recyclerView = view.findViewById(R.id.menu_list);
        // Tells the RecyclerView that its size does not depend on the adapter's contents, letting
        // it skip relayout when items change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        ExpRecyclerViewAdapter adapter = new ExpRecyclerViewAdapter(getContext(), new ExpRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, NavMenuItem navMenuItem) {
                MainActivity.onMenuClick(navMenuItem);
            }
        }, menuItemList);
        recyclerView.setAdapter(adapter);

        return view;
    }
}
