/*
 * Loads bitmaps for requests, reading them from a cache directory or downloading them first, and
 * reports each result to one listener. Requests go through a Handler bound to the main looper:
 * message 1 starts a LoadTask on a new thread, and the task posts message 2 back so the listener
 * runs on the main thread. The handler is created only once this thread's looper is prepared, so
 * requests enqueued before start() wait in pendingRequests and are sent then.
 */
package com.zenbevio.secure.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class BitmapLoader extends HandlerThread implements Handler.Callback {

    final Context context;
    String cacheDir;
    private BitmapListener listener;

    public BitmapLoader(Context context) {
        super("BitmapLoader");
        this.context = context;
    }

    /**
     * Requests received before the handler exists; guarded by lock together with handler creation.
     */
    private final ArrayList pendingRequests = new ArrayList();
    private final Object lock = new Object();
    public Handler handler;

    /**
     * Requires handler to be set; enqueue and onLooperPrepared call it only once it is.
     */
    final void sendMessage(int what, BitmapRequest query) {
        Message message = handler.obtainMessage();
        message.obj = query;
        message.what = what;
        message.sendToTarget();
    }

    private void startLoad(BitmapRequest request) {
        LoadTask task = new LoadTask(this, request);
        new Thread(task).start();
    }

    /**
     * False when no cache directory is set or the request has no file name.
     */
    final boolean isCached(BitmapRequest query) {
        boolean cached = false;
        if (!TextUtils.isEmpty(cacheDir)) {
            String fileName = query.getFileName();
            if (!TextUtils.isEmpty(fileName)) {
                File file = new File(cacheDir, fileName);
                cached = file.exists();
            }
        }

        return cached;
    }

    /**
     * Tries once more after an OutOfMemoryError and returns null if that also fails.
     */
    final Bitmap decodeBitmap(BitmapRequest query) {
        /* decode bitmap from file */
        Bitmap bitmap = null;
        String fileName = query.getFileName();
        try {
            bitmap = decodeBitmapFile(new File(cacheDir, fileName).getPath());
        } catch (OutOfMemoryError error) {
            try {
                bitmap = decodeBitmapFile(new File(cacheDir, fileName).getPath());
            } catch (OutOfMemoryError error1) {
               bitmap = null;
            }
        }

        return bitmap;
    }

    /**
     * Checks handler again under the lock so a request cannot be added to pendingRequests after
     * they were sent. Always returns null.
     */
    public BitmapRequest enqueue(BitmapRequest query) {
        if (handler != null) {
            sendMessage(1, query);
        } else {
            synchronized (lock) {
                if (handler == null) {
                    pendingRequests.add(query);
                } else {
                    sendMessage(1, query);
                }
            }
        }

        return null;
    }

    public void setListener(BitmapListener listener) {
        this.listener = listener;
    }

    public void setDirectory(String dir) {
        this.cacheDir = dir;
    }

    /**
     * Returns null for a missing file. The file is treated as high density (240 dpi) and scaled to
     * the screen, so on a 480 dpi display a 100-pixel-wide image decodes 200 pixels wide.
     */
    public Bitmap decodeBitmapFile(String filePath) {
        Bitmap bitmap = null;
        if (filePath == null || !new File(filePath).exists()) {
            return bitmap;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        opts.inDensity = DisplayMetrics.DENSITY_HIGH;
        opts.inTargetDensity = dm.densityDpi;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, opts);
        } catch (OutOfMemoryError error) {
            try {
                bitmap = BitmapFactory.decodeFile(filePath, opts);
            } catch (OutOfMemoryError error1) {
            	bitmap = null;
            }
        }

        return bitmap;
    }

    @Override
    public boolean handleMessage(Message message) {
        BitmapRequest request = (BitmapRequest) message.obj;
        switch (message.what) {
            case 1:
                startLoad(request);
                break;
            case 2:
                // A null bitmap is reported as a failure; the listener must be set before any
                // result arrives.
                if (request.bitmap != null) {
                    listener.onLoaded(request);
                } else {
                    listener.onFailed(request);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        synchronized (lock) {
            if (handler == null) {
                // Bound to the main looper, not this thread's, so handleMessage and the listener
                // callbacks run on the main thread.
                handler = new Handler(Looper.getMainLooper(), this);
                if (pendingRequests != null && pendingRequests.size() > 0) {
                    Iterator<BitmapRequest> iter = pendingRequests.iterator();
                    while (iter.hasNext()) {
                        sendMessage(1, iter.next());
                    }
                    pendingRequests.clear();
                }
            }
        }
    }

    @Override
    public boolean quit() {
        return super.quit();
    }
}
