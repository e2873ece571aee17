/*
 * Lets the user pick robots for the page. While resumed, it scans and listens on the system bus,
 * and it rebuilds its list from the manager's robots on each scan or connection event. A tap
 * connects the robot when needed, adds its id to the selection and sends the whole selection to
 * BlocklyActivity, which hands it to the page. Done pops the back stack.
 */
package com.fenrevia.blocklify;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.w2.api.engine.events.EventBusFactory;
import com.w2.api.engine.events.RobotScannedEvent;
import com.w2.api.engine.events.connection.RobotConnectionEvent;
import com.w2.api.engine.robots.Robot;
import com.w2.api.engine.robots.RobotManager;
import com.w2.api.engine.robots.RobotManagerFactory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Robot selection: scans while shown and lists the robots found with their state. Choosing a robot
 * connects it and adds it to the selection, which goes to the page at once.
 */
public class RobotSelectFragment extends Fragment {
    /**
     * Mirrors the adapter's rows by position, so a clicked position indexes the robot directly;
     * refresh rebuilds both together to keep them aligned.
     */
    private final List<Robot> robots = new ArrayList<>();
    /**
     * Keeps ids in the order first chosen and ignores repeats, so choosing 7, then 3, then 7 again
     * sends "7,3".
     */
    private final Set<Integer> selection = new LinkedHashSet<>();
    private RobotManager robotManager;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_robot_select, container, false);
        robotManager = RobotManagerFactory.getRobotManager(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());

        ListView list = view.findViewById(R.id.robot_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                choose(robots.get(position));
            }
        });
        view.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers before scanning so no scan event is missed, and refresh then lists any robots
        // found before this screen was shown.
        EventBusFactory.getSystemBus().register(this);
        robotManager.startScan();
        refresh();
    }

    @Override
    public void onPause() {
        robotManager.stopScan();
        EventBusFactory.getSystemBus().unregister(this);
        super.onPause();
    }

    private void choose(Robot robot) {
        if (!robot.isConnected()) {
            robot.connect(getActivity());
        }
        // The id is added at once, without waiting for the connection to finish, and the full
        // selection, not just this id, is sent each time.
        selection.add(robot.getRobotId());
        ((BlocklyActivity) getActivity()).onRobotsSelected(TextUtils.join(",", selection));
        refresh();
    }

    private void refresh() {
        robots.clear();
        robots.addAll(robotManager.getRobots());
        adapter.clear();
        for (Robot robot : robots) {
            String chosen = selection.contains(robot.getRobotId()) ? getString(R.string.chosen) : "";
            adapter.add(robot.getName() + " (" + robot.getState().name() + ")" + chosen);
        }
    }

    private void refreshOnUiThread() {
        // The activity is null once the fragment is detached, and then the event is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A queued refresh may run after onPause, so the list is left alone unless the
                    // fragment is still resumed.
                    if (isResumed()) {
                        refresh();
                    }
                }
            });
        }
    }

    /**
     * The manager posts scan events from its own reply thread, so both handlers pass the work to
     * the UI thread.
     */
    public void onEvent(RobotScannedEvent event) {
        refreshOnUiThread();
    }

    public void onEvent(RobotConnectionEvent event) {
        refreshOnUiThread();
    }
}
