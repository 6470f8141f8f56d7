/*
 * Unbindable Android service. It starts one SmbStreamServer thread in `onCreate`. In `onDestroy`
 * it calls `stop`, `close` and `clear` on that thread's server object, then interrupts the thread.
 */
package demo.playfile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import demo.playfile.server.SmbStreamServer;

import org.a.a.i;

public class PlayFileService extends Service {

    private SmbStreamServer server = null;

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        server = new SmbStreamServer();
        server.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final i jserver = server.getServer();
        jserver.stop();
        jserver.close();
        jserver.clear();
        server.interrupt();
    }

}
