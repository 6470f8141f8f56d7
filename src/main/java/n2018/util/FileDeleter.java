/*
 * Asks the server to delete a file by sending a request to a fixed endpoint under the server base
 * URL, with the path and file name as parameters. The outcome is reported through an optional
 * callback.
 */
package n2018.util;

import android.content.Context;

import com.net.http.request.HttpDownloader;
import com.net.http.request.callback.RequestCallback;

import fanw.sd.util.BoltApi;

public final class FileDeleter
{
    private Context context;
    
    public FileDeleter(final Context context)
    {
        this.context = context;
    }
    
    public final void deleteFile(final String path, final String fileName, 
            final DeleteCallback callback)
    {
        // The request completes asynchronously, and success only means a response arrived, since
        // the response object is never inspected.
        HttpDownloader.request()
            .url(BoltApi.serverBaseUrl + "wxml/sd_del.xml")
            .param("path1", path)
            .param("file1", fileName)
            .build()
            .execute(new RequestCallback()
            {
                @Override
                public final void onResponse(final Object response, final int id)
                {
                    // A null callback is allowed, and the result is then dropped.
                    if(callback != null)
                    {
                        callback.onSuccess();
                    }
                }
        
                @Override
                public final void onError(final Exception error, final int id)
                {
                    if(callback != null)
                    {
                        callback.onFailure();
                    }
                }
            });
    }
    
    /**
     * 删除回调
     */
    public interface DeleteCallback
    {
        void onSuccess();
        
        void onFailure();
    }
}
