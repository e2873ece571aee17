/*
 * Runs Bluetooth LE scanning on its own handler thread as a duty cycle: scan for a set time, stop
 * for a sleep time, then scan again until stopped. Public calls only post messages to the thread's
 * handler, and the handler turns each message into an event for a stateless4j state machine. The
 * entry action of each state starts or stops the adapter scan and posts the next message with a
 * delay, which keeps the cycle going. Scan and sleep durations are shared fields that every
 * handled message overwrites, so delayed messages carry the current timings forward.
 */
package com.w2.impl.engine.robots.scanner;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.StateMachineConfig;
import com.github.oxo42.stateless4j.delegates.Action;

public class BluetoothScanner extends HandlerThread {
    private static final String LOG_TAG = BluetoothScanner.class.getSimpleName();
    private final BluetoothAdapter adapter;
    private final BluetoothAdapter.LeScanCallback scanCallback;
    private Handler handler;
    /**
     * Written both by startScan on the caller's thread and by handleMessage on the scanner thread,
     * from arg1 and arg2.
     */
    private int scanDurationMs;
    private int sleepDurationMs;

    private StateMachine<ScanState, ScanEvent> stateMachine;

    public BluetoothScanner(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback scanCallback) {
        super("BTScanner Thread");
        this.adapter = adapter;
        this.scanCallback = scanCallback;

        StateMachineConfig<ScanState, ScanEvent> config = new StateMachineConfig<>();

        config.configure(ScanState.Stopped)
                .onEntry(stopScanAction)
                .permit(ScanEvent.StartScan, ScanState.Scanning)
                .ignore(ScanEvent.Stop)
                .ignore(ScanEvent.Sleep);

        config.configure(ScanState.Scanning)
                .onEntry(startScanAction)
                .permit(ScanEvent.Sleep, ScanState.Sleeping)
                .permit(ScanEvent.Stop, ScanState.Stopped)
                .permit(ScanEvent.StartScan, ScanState.Restarting);

        config.configure(ScanState.Sleeping)
                .onEntry(sleepAction)
                .permit(ScanEvent.StartScan, ScanState.Scanning)
                .permit(ScanEvent.Stop, ScanState.Stopped)
                .ignore(ScanEvent.Sleep);

        // Entering Restarting stops the scan and at once fires StartScan, so a StartScan while
        // already Scanning restarts the scan with the new timings; the delayed start posted by
        // sleepAction is then removed by startScanAction.
        config.configure(ScanState.Restarting)
                .onEntry(restartAction)
                .permit(ScanEvent.StartScan, ScanState.Scanning)
                .permit(ScanEvent.Stop, ScanState.Stopped)
                .ignore(ScanEvent.Sleep);

        stateMachine = new StateMachine<>(ScanState.Stopped, config);
        // The thread must be started before getLooper, which waits for the looper to exist, so the
        // handler and every state machine transition run on this thread.
        start();
        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Every message, stop included, replaces both durations, which is why stopScan
                // resends the current values.
                scanDurationMs = msg.arg1;
                sleepDurationMs = msg.arg2;
                // 0 = stop, 1 = start scan, 2 = sleep
                switch (msg.what) {
                    case 0:
                        stateMachine.fire(ScanEvent.Stop);
                        break;
                    case 1:
                        stateMachine.fire(ScanEvent.StartScan);
                        break;
                    case 2:
                        stateMachine.fire(ScanEvent.Sleep);
                        break;
                }
            }
        };
    }

    private Message createMessage(int what, int scanDuration, int sleepDuration) {
        Message message = new Message();
        message.what = what;
        message.arg1 = scanDuration;
        message.arg2 = sleepDuration;
        return message;
    }

    public void startScan() {
        startScan(3000, 1500);
    }

    public void startScan(int milliseconds) {
        startScan(milliseconds, 1500);
    }

    /**
     * Durations below 3000 are raised to 3000 unless zero: startScan(1000, 500) scans for 3000 ms,
     * a negative value also becomes 3000, and startScan(0, 500) posts the sleep message with no
     * delay.
     */
    public void startScan(int scanDuration, int sleepDuration) {
        if (scanDuration < 3000 && scanDuration != 0) {
            scanDurationMs = 3000;
        } else {
            scanDurationMs = scanDuration;
        }
        Message message = createMessage(1, scanDurationMs, sleepDuration);
        handler.sendMessage(message);
    }

    public void stopScan() {
        Message message = createMessage(0, scanDurationMs, sleepDurationMs);
        handler.sendMessage(message);
    }

    /**
     * Restarting is a passing state inside one handled message, and it counts as not scanning.
     */
    public boolean isScanning() {
        switch (stateMachine.getState()) {
            case Scanning:
            case Sleeping:
                return true;
            case Stopped:
            case Restarting:
            default:
                return false;
        }
    }

    public enum ScanState {
        Stopped,
        Scanning,
        Sleeping,
        Restarting
    }

    private enum ScanEvent {
        StartScan,
        Sleep,
        Stop
    }

    Action startScanAction = new Action() {
        @Override
        public void doIt() {
            // Pending messages are cleared so a delayed sleep or start from an earlier period
            // can't cut the new one short; the only one left is the sleep posted below after
            // scanDurationMs.
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler.removeMessages(2);
            adapter.startLeScan(scanCallback);
            Message message = createMessage(2, scanDurationMs, sleepDurationMs);
            handler.sendMessageDelayed(message, scanDurationMs);
        }
    };
    Action stopScanAction = new Action() {
        @Override
        public void doIt() {
            // Drops pending start and sleep messages so a scheduled wake-up can't turn scanning
            // back on after a stop.
            handler.removeMessages(1);
            handler.removeMessages(2);
            adapter.stopLeScan(scanCallback);
        }
    };
    Action sleepAction = new Action() {
        @Override
        public void doIt() {
            handler.removeMessages(0);
            handler.removeMessages(1);
            adapter.stopLeScan(scanCallback);
            // The delayed start brings the machine back to Scanning after sleepDurationMs, which
            // closes the loop.
            Message message = createMessage(1, scanDurationMs, sleepDurationMs);
            handler.sendMessageDelayed(message, sleepDurationMs);
        }
    };
    Action restartAction = new Action() {
        @Override
        public void doIt() {
            sleepAction.doIt();
            stateMachine.fire(ScanEvent.StartScan);
        }
    };
}
