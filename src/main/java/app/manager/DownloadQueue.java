/*
 * Runs file downloads one at a time from a FIFO queue. Callers add DownloadTask entries to queue
 * and call startNextDownload, which starts only the head entry through ComicApi's service. Each
 * progress or completion update is copied into the task and posted on EventBus. Completion removes
 * the head and starts the next entry.
 */
package app.manager;

import android.content.Context;

import com.selleno.wallpaper.SlimeApplication;

import java.io.File;
import java.util.LinkedList;

import app.network.BaseApi;
import app.network.ComicApi;
import app.network.DownloadCallback;
import app.network.ProgressCallback;

public class DownloadQueue
{
    public Context context;

    public static DownloadQueue instance;

    public static DownloadQueue getInstance()
    {
        if (instance == null)
        {
            synchronized (DownloadQueue.class)
            {
                if (instance == null)
                {
                    instance = new DownloadQueue();
                }
            }
        }
        return instance;
    }

    /**
     * The head entry is the one downloading; entries leave the list only when their download
     * completes.
     */
    public LinkedList<DownloadTask> queue = new LinkedList<>();

    public DownloadQueue()
    {
        context = SlimeApplication.instance;
    }

    /**
     * Calling again while the head is marked START returns without a second request. A new task
     * has status 0, which matches none of the constants, so it gets started.
     */
    public final void startNextDownload()
    {
        DownloadTask task = queue.size() > 0 ? queue.getFirst() : null;
        if (task == null) return;
        if (task.status == DownloadTask.START) return;
        task.status = DownloadTask.START;
        BaseApi api = ComicApi.getInstance();
        String url = task.url;
        File file = task.file;
        ProgressCallback callback = new ProgressCallback()
        {
            @Override public void onDownloaded(boolean success)
            {
                // The finished task is the head, so removing it before the recursive call lets
                // startNextDownload see the following entry. The task's own listener runs before
                // its status changes, so it still reads START.
                queue.removeFirst();
                if (task.listener != null)
                    task.listener.onDownloaded(success);
                task.progress = 100;
                task.status = success ? DownloadTask.SUCCESS : DownloadTask.FAILED;
                EventBus.getInstance().post(task);

                //下载下一个
                startNextDownload();
            }

            @Override public void onProgress(long progress)
            {
                if (task.listener != null)
                    task.listener.onProgress(progress);
                task.progress = progress;
                EventBus.getInstance().post(task);
            }
        };
        // DownloadCallback is given the target file and the callback above; the queue advances
        // only when that callback's onDownloaded is called.
        api.service.downloadFile(url).enqueue(new DownloadCallback(api, file, callback));
    }

    /**
     * Inner class, so instances are created through a DownloadQueue instance; on completion,
     * progress is set to 100 and status to SUCCESS or FAILED.
     */
    public class DownloadTask
    {
        public static final int START = 1;
        public static final int FAILED = 2;
        public static final int SUCCESS = 3;

        public int id;
        public int status;
        public int position;
        public File file;
        public String url;
        public ProgressCallback listener;
        public long progress;
    }
}
