/*
 * Runs file transfers for one robot one at a time on a looper thread. A FileTransferStateMachine
 * posted as msg.obj becomes currentTransfer and is started. The thread then blocks on latch until
 * a FileTransferEvent arrives while no unfinished transfer is current, so later transfers wait in
 * the message queue.
 */
package com.w2.impl.engine.robots.filetransfer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.w2.api.engine.events.EventBusFactory;
import com.w2.impl.engine.events.filetransfer.FileTransferEvent;
import com.w2.logging.LoggingHelper;

import java.util.concurrent.CountDownLatch;

public class FileTransferQueueWorker extends HandlerThread {
    private final String threadTag;
    private FileTransferStateMachine currentTransfer;
    private Handler handler;
    private CountDownLatch latch = new CountDownLatch(1);

    public FileTransferQueueWorker(int robotId, String robotName) {
        super("FTQueueHandler(" + robotName + ")");
        threadTag = String.format("BTQueueWorker(%s)", robotName);

        // Registered on the robot's bus before the thread starts, so FileTransferEvents can reach
        // onEvent.
        EventBusFactory.getRobotEventBus(robotId).register(this);
        start();

        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if ((msg != null) && (msg.obj instanceof FileTransferStateMachine)) {
                    currentTransfer = (FileTransferStateMachine) msg.obj;
                    processTransfer(currentTransfer);
                }
            }
        };
    }

    private void processTransfer(final FileTransferStateMachine transfer) {
        try {
            // A transfer already in Success, Failed or Canceled is skipped without waiting, and
            // finally still clears currentTransfer.
            if (transfer.isFinished()) {
                return;
            }

            // Made before the transfer starts, so its finishing event finds this latch.
            latch = new CountDownLatch(1);
            transfer.startTransfer();
            // There is no timeout: only a countdown from onEvent or an interrupt ends this wait.
            latch.await();
        } catch (InterruptedException e) {
            LoggingHelper.w(e, threadTag, "Timeout waiting for write response for fileTransfer: %s", currentTransfer);
        } finally {
            currentTransfer = null;
        }
    }

    public void onEvent(FileTransferEvent event) {
        // Events that arrive while the current transfer is still running are ignored.
        if ((currentTransfer == null) || (currentTransfer.isFinished())) {
            latch.countDown();
        }
    }
}
