/*
 * Its only work is to post an UploadConnectionRunnable, built with this thread, to the upload
 * task's activity on the UI thread.
 */
package app.handlers;

import lorsadex.app.UploadToServer;

public class UploadThread extends Thread{

    public final UploadToServer.UploadFileTask owner;

    public UploadThread(UploadToServer.UploadFileTask target) {
        owner                       = target;
    }

    @Override
    public void run(){

        owner.activity.runOnUiThread(new UploadConnectionRunnable(this));
    }

}
