/*
 * Uploads local files, directory trees and content Uris to an HTTP endpoint as hand-built
 * multipart/form-data POSTs, and reports progress and a numeric result through a ProgressCallback.
 * The batch methods call uploadPath for each path in order and share one IntBox, whose value 0
 * means success; they stop at the first nonzero result and pass it to setProgress. uploadPath
 * streams a regular file itself. For a directory it first asks the server to create the folder,
 * then recurses into the children with a longer remote path. uploadUris sends the first entry of a
 * Uri map the same way and passes diagnostic text to writeLogFile.
 */
package com.sydalia.ui.file.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.IntBox;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.UiUtils.ServerMode;
import com.sydalia.ui.file.imi.FileAct_Imi;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import zallaVel.MetroMainAct;

import n2018.util.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class FileUploader
{

	/**
	 * Uploads the paths in list order and appends each path and its position to the caller's lists
	 * when it succeeds. The loop stops at the first failure, so the lists always hold an unbroken
	 * prefix of the input. The final status goes to setProgress; it is 0 when every path succeeds,
	 * including for an empty list.
	 */
	public static void uploadFiles(String actionUrl, ArrayList<String> paths, String recPath, ProgressCallback callback,ArrayList<String> upedPaths,ArrayList<Integer> upedIndexes)
	{
		IntBox bOK = new IntBox();
		bOK.value = 0;
		for(int i=0; i<paths.size();i++){
			uploadPath(actionUrl, paths.get(i), recPath, callback, bOK);
			if(bOK.value == 0){
				upedPaths.add(paths.get(i));
				upedIndexes.add(i);
			}else{
				break;
			}
		}
		callback.setProgress(bOK.value);
	}

    /**
     * Works like uploadFiles, but a success records origIndexes.get(i) instead of i, so
     * origIndexes needs at least as many entries as filePaths. For example, filePaths [a,b] with
     * origIndexes [4,7] records 4, then 7.
     */
    public static void uploadFilesTracked(String actionUrl, ArrayList<String> filePaths, String recPath, ProgressCallback callback,
                                   ArrayList<String> successPaths, ArrayList<Integer> origIndexes, ArrayList<Integer> successIndexes)
    {
        IntBox bOK = new IntBox();
        bOK.value = 0;
        for(int i=0; i<filePaths.size(); i++){
            uploadPath(actionUrl, filePaths.get(i), recPath, callback, bOK);
            if(bOK.value == 0){
                successPaths.add(filePaths.get(i));
                successIndexes.add(origIndexes.get(i));
            }else{
                break;
            }
        }
        callback.setProgress(bOK.value);
    }

	/**
	 * Runs the same stop-at-first-failure loop without recording which paths succeeded; only the
	 * final status reaches the callback.
	 */
	public static void uploadFilesWithIndexes(String actionUrl, ArrayList<String> paths, String recPath, ProgressCallback callback)
	{
		IntBox bOK = new IntBox();
		bOK.value = 0;
		for(int i=0; i<paths.size();i++){
			uploadPath(actionUrl, paths.get(i), recPath, callback, bOK);
			if(bOK.value == 0){
				
			}else{
				break;
			}
		}
		callback.setProgress(bOK.value);
	}

	/**
	 * Writes its result into status.value. It is 0 on success and 1 for a missing path or a
	 * cancellation. It is 2 when no response code can be read, and -1 when the file cannot be
	 * opened, the reply lacks "OK" or the folder cannot be created. For a directory the same
	 * IntBox is passed down, so a failure in any child ends the whole walk.
	 */
	public static void uploadPath(String actionUrl, String localPath, String remotePath, ProgressCallback callback, IntBox status)
	{
		Logger.debug("upload file path:\n" + localPath);

		File path = new File(localPath);
		if (!path.exists())
		{
			status.value = 1;
			Logger.debug("不存在的文件");
			return;
		}
	
		if(!path.isDirectory())
	    {
			BufferedOutputStream out = null;
			HttpURLConnection conn = null;
			InputStream in = null;
			// This local result is copied into status at the end, and it stays -1 unless a 200
			// reply contains "OK".
			int bOK = -1;
			try
			{  
				String fileName = path.getName();
				callback.setTitle(fileName);
				long size = path.length();
				// The string form of a random UUID always has 36 characters, and the fixed
				// constant in the length calculation below depends on that.
				String BOUNDARY = UUID.randomUUID().toString();

			    conn = (HttpURLConnection) new URL(actionUrl).openConnection(); 
			    
			    //自适应超时
			    int readTimeOut = (int)((30000L*size/605103556L)*100);
			    readTimeOut = readTimeOut<5000?5000:readTimeOut;
			    
			    conn.setReadTimeout(readTimeOut);			    
			    String end = "--" + BOUNDARY;
			    //prod_LTE模式下需要一个固定值的表单
			    String fstFormTxt = "";
       			
			    // This length must equal the body exactly, because fixed-length streaming is used.
			    // With a 36-character boundary the fixed header and trailer bytes total 291
			    // (-1+256+44-8). The sum is therefore remotePath bytes + file size + file name
			    // bytes + 291, and the optional upload_file_id part is added on its own.
			    int contentLength = 
			    	remotePath.getBytes("UTF-8").length-1
			    	+ (int)size + 256 + 44
			    	+ fileName.getBytes("UTF-8").length-8;
			    
			    // In prod_LTE mode an extra form field with a fixed value goes between the path
			    // field and the file part, and its bytes are added to the declared length.
			    if(UiUtils.serverMode == ServerMode.prod_LTE)
			    {			    	
			    	fstFormTxt = end + "\r\n"
							+ "Content-Disposition: form-data; name=\"upload_file_id\"" + "\r\n"
							+ "\r\n"
							+ "55555" + "\r\n";
			    	
			    	contentLength+= fstFormTxt.getBytes().length;
			    }
			
			    // Fixed-length mode streams the body without buffering it all in memory, and
			    // HttpURLConnection throws if the bytes written differ from the declared count.
			    conn.setFixedLengthStreamingMode(contentLength);
			    
			    conn.setDoInput(true);
			    conn.setDoOutput(true);
 			    conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Host", DeviceConfig.getHostName());
				conn.setRequestProperty("connection", "keep-alive");
				conn.setRequestProperty("Charsert", "UTF-8");
				conn.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + BOUNDARY);				
				out = new BufferedOutputStream(conn.getOutputStream());				
				
				// Builds the path field, whose value is prefixed with "sd", and the header of the
				// files part; this layout has to stay in step with the byte count above.
				StringBuilder sb = new StringBuilder();
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"path\"" + "\r\n" + "\r\n");
				sb.append("sd" + remotePath + "\r\n");
				
				if(UiUtils.serverMode == ServerMode.prod_LTE){
					sb.append(fstFormTxt);
				}
				
				sb.append("--" + BOUNDARY + "\r\n");
				String tmpname = fileName; 
				sb.append("Content-Disposition: form-data; name=\"files\"; filename=\""+tmpname+"\"\r\n");
				String encodeType = "UTF-8";
				sb.append("Content-Type: application/octet-stream; charset=" + encodeType + "\r\n");
				sb.append("\r\n");
				out.write(sb.toString().getBytes());
									
				// A failure to open the file is only printed here; the null check below turns it
				// into status -1, and the outer finally still closes the output and disconnects.
				try {
					in = new FileInputStream(path);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (in == null) {
					status.value = -1;
					return;
				}
				
				try {
					byte[] buffer = new byte[100 * 1024];
					long transLen = 0;
					long progress;
					String transSize = formatSize(size);
					String strProgress;
					
					// 这里具体读文件或者写文件
					int len = 0;
					// An empty file never enters this loop, so progress is never divided by a zero
					// size. Each chunk of up to 100 KB is flushed and reported as a percentage
					// plus a "sent/total" string. For example, 51,200 of 204,800 bytes shows 25
					// and "50.00 KB/200.00 KB".
					while ((len = in.read(buffer)) != -1) 
					{
						// Cancellation is checked before each chunk, and the outer finally closes
						// and disconnects after the return.
						if (callback.isCancelled())
						{
							status.value = 1;
 							return;
						}
						out.write(buffer, 0, len);
						out.flush();
 						
						transLen += len;
						progress = 100 * transLen / size;
						strProgress = formatSize(transLen);
						if (callback != null)
						{
							callback.showStatus((int)progress,strProgress + "/" + transSize);
						}
					}
	
					if (callback.isCancelled())
					{
 						status.value = 1;
						return;
					}
				} 
				catch (Exception e) 
				{
				    e.printStackTrace();	
				} 
				finally 
				{
				    if (in != null) 
				    {
				      try 
				      {
				        in.close();
				      } 
				      catch (Exception e)
				      {
					    e.printStackTrace();
				      }
				    }
				}

				// 写上terminating boundary
				out.write("\r\n".getBytes());
				if (callback.isCancelled())
				{
					status.value = 1;
					return;
				}

				// The final boundary with its trailing "--" ends the multipart body; together with
				// the CRLF written before it, these are the last 44 bytes of the declared length.
				out.write((end+ "--" + "\r\n").getBytes());
				out.flush();
				if (callback.isCancelled())
				{
					status.value = 1;
					return;
				}
				
				if (callback != null)
				{
					// Once the body is sent, the bar stays at 100 with a waiting message while the
					// server processes the upload.
					callback.showStatus(100,callback.getContext().getString(R.string.operation_upload_wait_confirm));
				}

				int  rescode;
				try
				{
					// If the response code cannot be read, for example because the read timeout
					// expires, the status is 2.
					rescode = conn.getResponseCode();
				}
				catch (Exception e)
				{
					status.value = 2;
					e.printStackTrace();
					return;
				}
 							
				InputStreamReader ins = null;
				BufferedReader reader = null;
				String upData = "";
				String alLine;
				try
				{
					if (callback.isCancelled())
					{
 						status.value = 1;
						return;
					}
					InputStream i = conn.getInputStream();
					ins = new InputStreamReader(i);
					reader = new BufferedReader(ins);
					//读数据
					if(rescode == 200)
					{
						// Only a 200 reply is read, and its lines are joined without line breaks.
						while( (alLine =reader.readLine()) != null)
						{
							upData += alLine;
							if (callback.isCancelled())
							{
 								bOK = 1;
								break;
							}
						}
						
						// The body is uppercased so that "ok" in any case and at any position
						// counts as success. For example, a body "upload ok" becomes "UPLOAD OK"
						// and sets bOK to 0.
						upData = upData.toUpperCase(Locale.getDefault());
						if (upData.indexOf("OK") != -1)
						{
							bOK = 0;
						}
						
						Logger.info("上传结果" + "=" + upData);
					}

					// A cancellation during the read sets status to 1 whatever bOK holds.
					if (callback.isCancelled())
					{
 						status.value = 1;
 						return;
					}

					
				} 
				catch (Exception e) 
				{
					e.printStackTrace();	
				}
				finally
				{
					//关流顺序，先声明的后关，最后包装的最先关
				      try 
				      {
				      	if(reader != null){reader.close();}
				      } 
				      catch (Exception e)
				      {
					    e.printStackTrace();
				      }
				      
				      try
				      {
				      	if(ins != null){ins.close();}
				      } 
				      catch (Exception e)
				      {
					    e.printStackTrace();
				      }
				}

		
			} catch (Exception e) {
			  e.printStackTrace();
			} finally {
			  // This runs on every exit from the try, including the early returns, so the output
			  // stream is closed and the connection disconnected each time.
			  if (out != null) 
			  {
			    try 
			    {
			      out.close();
			    } catch (Exception e) 
			    {
			      e.printStackTrace();
			    }
			  }
			  
			  if (conn != null)
			  {
				  conn.disconnect();
			  }
			}
			
			// Reached only when no early return happened inside the try.
			status.value = bOK;
		}
		else
		{
			// The server is asked to create the folder first. The endpoint lies under currentUrl,
			// with a wxml/ prefix in prod_LTE mode.
			callback.setTitle(callback.getContext().getString(R.string.operation_upload_try_to_mkdir));
			String finalPaths = UiUtils.serverMode == ServerMode.prod_LTE ? FileAct_Imi.currentUrl+"wxml/sd_new.xml":FileAct_Imi.currentUrl+"sd_new.xml";
			// Here 1 means the folder was created or already existed, which is the reverse of the
			// status convention.
			int bOK = 0;
			try
			{
				HttpPost request = UiUtils.createHttpPost(finalPaths);
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
				params.add(new BasicNameValuePair("path", remotePath));		//在sd卡目录/sd新建文件夹
				params.add(new BasicNameValuePair("name", path.getName()));
				 request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
				HttpResponse response = UiUtils.createHttpClient().execute(request);
				if(response.getStatusLine().getStatusCode() == 200){
					HttpEntity httpEntity = response.getEntity();
					String xmlResult = EntityUtils.toString(httpEntity);
					// Either tag in the XML reply counts as success.
					if(xmlResult.indexOf("<new>1</new>") != -1){
						bOK = 1; 
					}
					if(xmlResult.indexOf("<exist>1</exist>") != -1){
						bOK = 1;
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			// Children are uploaded under remotePath + folder name + separator; for example,
			// remotePath "/a/" and folder "b" sends them to "/a/b/". The first nonzero child
			// status stops the loop and is left in status. An empty folder leaves status
			// unchanged.
			if(bOK != 0){
				File[] files = path.listFiles();
				for(int i=0; i<files.length; i++){
					uploadPath(actionUrl, files[i].getPath(),remotePath+path.getName()+File.separator, callback, status);
					if(status.value != 0){
						return;
					}
				}
			}else{
			    status.value = -1;
			}
		}
	}
	/**
	 * Picks the largest unit the size reaches and prints two decimals in the default locale. For
	 * example, 1536 gives "1.50 KB" and 1023 gives "1023.00 B".
	 */
	private static String formatSize(long size)
	{
		if (size >= 1024)
		{
			if (size >= 1024 * 1024)
			{
				if (size >= 1024 * 1024 * 1024)
				{
					return String.format(Locale.getDefault(), "%1$.2f GB", size / (1024f * 1024f * 1024f));
				}
				else
				{
					return String.format(Locale.getDefault(), "%1$.2f MB", size / (1024f * 1024f));
				}
			}
			else
			{
				return String.format(Locale.getDefault(), "%1$.2f KB", size / 1024f);
			}
		}
		else
		{
			return String.format(Locale.getDefault(), "%1$.2f B", size * 1f);
		}
	}

	/**
	 * Calls getVolumePaths on StorageManager through reflection and returns the mount paths it
	 * reports. The list is created before the reflective lookup, so each caught failure returns an
	 * empty list rather than null.
	 */
	private static List<String> getStoragePaths(Context mContext)
	{
		StorageManager mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);

		
		// 添加路径
		Method getVolumePathsMethod;
		List<String> paths = null;
		try
		{
			paths = new ArrayList<String>();
			getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
			getVolumePathsMethod.setAccessible(true);
			// 主要是getVolumePaths这个方法，这个方法是hide的，所以这里用反射的
			Object invokeVolumeList = getVolumePathsMethod.invoke(mStorageManager);

			for (int i = 0; i < ((String[]) invokeVolumeList).length; i++)
			{
				System.out.println(((String[]) invokeVolumeList)[i]);
				paths.add(((String[]) invokeVolumeList)[i]);
			}

		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		return paths;
	}


	/**
     * 写入文件 
     */  
     public static void  writeLogFile(String sdLog) throws IOException{
            // 只在sdLog为null时执行
            if (sdLog == null) {
    		//txt格式
            String name = "/m3ErrorTxt.txt";
             // The target is m3ErrorTxt.txt at the root of external storage, whose path is only
             // looked up when its state is MEDIA_MOUNTED.
             String jatStores = null; 
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在  
             if(sdCardExist){                          
            	jatStores =  Environment.getExternalStorageDirectory().getAbsolutePath();       
             }
            
            File file = new File(jatStores+name);
            
            // A new file receives the text as it is. An existing file is opened in append mode and
            // gets the text after a CRLF, so entries stay on separate lines.
            if (!file.exists()){
            	file.createNewFile();	
            	FileOutputStream fileOutputStream = new FileOutputStream(file);  
            	fileOutputStream.write(sdLog.getBytes());  
            	fileOutputStream.close();  
            }else{      
            	sdLog = "\r\n"+sdLog;
                BufferedWriter writer = null;   
                
                try {   
                         writer = new BufferedWriter(new OutputStreamWriter(   
                                         new FileOutputStream(jatStores + name, true)));   
                         writer.write(sdLog);   

                } catch (Exception e) {   
                         e.printStackTrace();   
                } finally {   
                    try {   
                                 writer.close();   
                         } catch (IOException e) {   
                                 e.printStackTrace();   
                         }   
                } 
            } 
            }
     }  
	
	/**
	 * Logs the URL, the storage volumes and every map entry, then uploads only the content of the
	 * first entry's Uri as one multipart POST built like the file part in uploadPath. The result
	 * (-1, 0, 1 or 2, with the same meanings as in uploadPath) goes to setProgress once, at the
	 * end.
	 */
	public static void uploadUris(String actionUrl, Map<String,Uri>mUris,String remotePath, ProgressCallback callback)	
	 {		 
    	 String logString = "";
    	 //=========获取错误相关文件夹路径=======
    	 logString="actionUrl="+actionUrl+"\r\n";       	
    	 List<String>logList =  getStoragePaths(callback.getContext());  
    	 if(logList!=null){
	       	 for(int i=0;i<logList.size();i++){
	       		logString+=  logList.get(i)+"\r\n";   	
	         }
    	 }
    	 for (Map.Entry<String,Uri>entry:mUris.entrySet()){  
    		 logString+="name:"+entry.getKey()+">|||<uri:"+entry.getValue().toString()+"\r\n";
    	 }
    	 try {
		     writeLogFile("+++++++\r\nupload file path: " + logString);
		} catch (IOException e2) {
			e2.printStackTrace();
		}

    	 int bOK = -1;	
    	 BufferedOutputStream out = null;
    	 HttpURLConnection conn = null;
		 InputStream in = null; 
		 try
		 {  	
			// The size, name and declared length all come from the first entry in the map's
			// iteration order. An empty map makes next() throw, which the outer catch handles,
			// leaving bOK at -1.
			Map.Entry<String,Uri> firstEntry = mUris.entrySet().iterator().next();
			Uri mUri = firstEntry.getValue();
	        // The declared length counts the file name the part sends, the last segment of the
	        // Uri's path, whatever the map key holds.
	        String fileName = new File(MetroMainAct.getPathFromUri(callback.getContext(), mUri)).getName();
	      // This size feeds the fixed length, so it must match the number of bytes the Uri stream
	      // yields.
	      long size = UiUtils.getUriFileSize(mUri,callback.getContext());
	      String BOUNDARY = UUID.randomUUID().toString();	     
          conn = (HttpURLConnection)new URL(actionUrl).openConnection();                 
          //自适应超时时间
          int readTimeOut = (int)((30000L*size/605103556L)*100);
          readTimeOut = readTimeOut<5000?5000:readTimeOut;
		  conn.setReadTimeout(readTimeOut);			    
	      String end = "--" + BOUNDARY;
	      //prod_LTE模式下需要一个固定值的表单
	       final String fstFormTxt = UiUtils.serverMode == ServerMode.prod_LTE ?     			
				   end + "\r\n"
					+ "Content-Disposition: form-data; name=\"upload_file_id\"" + "\r\n"
						     			+ "\r\n"
									+ "55555" + "\r\n" : "";
                   	
		    // Uses the same 291-byte fixed overhead as uploadPath. Outside prod_LTE fstFormTxt is
		    // empty, so adding its length has no effect there.
		    int contentLength = 
		    	remotePath.getBytes("UTF-8").length-1
		    	+ (int)size + 256 + 44
		        + fileName.getBytes("UTF-8").length-8;
		    
		    contentLength += fstFormTxt.getBytes().length;
			    
		    conn.setFixedLengthStreamingMode(contentLength);
			    
		    conn.setDoInput(true);
		  	conn.setDoOutput(true);
  		    conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Host", DeviceConfig.getHostName());
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + BOUNDARY);				
			out = new BufferedOutputStream(conn.getOutputStream());				

      	    if(mUris!=null){
    		    logString="\r\n< file not null>";       	
   	       		 try {
     			      writeLogFile(logString);
			     }catch (IOException e2) {
			           e2.printStackTrace();
			    }
    	    }

    		  // logString is reset here. It collects the multipart header, then numeric markers
    		  // that each branch sets or appends, so the final log line shows which exit was
    		  // taken.
    		  logString="";
		      // 只发送第一个条目的Uri
		      for (Map.Entry<String,Uri>entry:mUris.entrySet()){ 
		          StringBuilder sb = new StringBuilder();
					sb.append("--");
					sb.append(BOUNDARY);
					sb.append("\r\n");
					sb.append("Content-Disposition: form-data; name=\"path\"" + "\r\n" + "\r\n");
					sb.append("sd" + remotePath + "\r\n");
                  
					if(UiUtils.serverMode == ServerMode.prod_LTE){
					       sb.append(fstFormTxt);
					}
				
					sb.append("--" + BOUNDARY + "\r\n");
					String fileStr = MetroMainAct.getPathFromUri(callback.getContext(), mUri);
					String tmpname = new File(fileStr).getName(); 
					sb.append("Content-Disposition: form-data; name=\"files\"; filename=\""+tmpname+"\"\r\n");
					String encodeType = "UTF-8";
					sb.append("Content-Type: application/octet-stream; charset=" + encodeType + "\r\n");
					sb.append("\r\n");
					String mPath = sb.toString();
					logString +=mPath;
			          
		            out.write(mPath.getBytes());  
		            in = null;          	  		                  	   
			        try {
			                  in = UiUtils.openUriStream(mUri, callback.getContext());
			                  // A null stream is logged at once and ends the loop.
			                  if(in==null){
			                	  
			                	  logString +="\r\n<input stream is null>";   
			                	       try {
						        			writeLogFile(logString);
						        		} catch (IOException e) {
						        			e.printStackTrace();
						        		}				      
			                	  break;
			                  }else{	
			                	  
						        	byte[] buffer = new byte[100 * 1024];
						        	long transLen = 0;
						        	long progress;
						        	String transSize = formatSize(size);
						        	String strProgress;
						        	
						        	// 这里具体读文件或者写文件
						        	int len = 0;
						        	
						        	while ((len = in.read(buffer)) != -1) 
						        	{
						        		if (callback.isCancelled())
						        		{
						        			// A cancellation sets bOK to 1 and breaks instead of
						        			// returning, so the closing, logging and setProgress
						        			// steps below still run.
						        			bOK = 1;
						        			logString ="10";   								                	       
						        			break;	
						        		}
						        		out.write(buffer, 0, len);
						        		out.flush();
						        		transLen += len;
						        		progress = 100 * transLen / size;
						        		strProgress = formatSize(transLen);
						        		if (callback != null)
						        		{
						        			callback.showStatus((int)progress,strProgress + "/" + transSize);
						        		}
						        		
						        	}	
						        	
						        	if (callback.isCancelled())
						        	{
						        		bOK = 1;
						        		logString ="11";   
						        		break;
						        	}
			               }			                  
			      } catch (Exception e) 
			      {
			    	  // An exception while copying only sets a marker, and the CRLF that closes
			    	  // the part is still written after the finally.
			    	  logString ="201";  
			      } 
			      finally 
			      { 
			           if (in != null) 
			           {
			              try 
			              {
			                 in.close();
			                
			              } 
			              catch (Exception e)
			              {
						        e.printStackTrace();
			              }
			              
			           }				         			         
			      }       
			      out.write("\r\n".getBytes());
			      // This unconditional break ends the loop after its first entry.
			      break;
		  }  // end of for   
		  
		    // Every later step is nested in else branches, so a cancellation at any check skips
		    // the rest and goes straight to the final log.
		    if (callback.isCancelled())
			{
				bOK = 1;
				logString ="12";  
			}else{	               	  

	                out.write((end + "--" + "\r\n").getBytes());
	               	out.flush();
			   	    logString +="writeok ";  
	 				if (callback.isCancelled())
					{
						bOK = 1;
						logString ="13";  
					}else{	
				
					    if (callback != null)
					    {
						       logString +="tifisnotnull "; 
							   callback.showStatus(100,callback.getContext().getString(R.string.operation_upload_wait_confirm));
					    }			      	

		    // gotResponse tells a failed getResponseCode (bOK 2) apart from a real code, because
		    // rescode defaults to 0.
		    int  rescode =0;
		    boolean gotResponse = true;
	        try
		    {	
		       rescode = conn.getResponseCode();   		       
		    }catch (Exception e)
			{
		    	  gotResponse = false;
		      	  bOK = 2;
				  e.printStackTrace();
				  logString ="14"; 
			}
		    if (gotResponse)
		    {
		    if (callback.isCancelled())
			{
				bOK = 1;
				logString ="15";  
			}else{	
		      	
				InputStreamReader ins = null;
				BufferedReader reader = null;
				String upData = "";
				String alLine;		
				try {
				     InputStream i = conn.getInputStream();
				     ins = new InputStreamReader(i);
					  reader = new BufferedReader(ins);
					  //读数据
	
					   logString +="rescode="+rescode+" ";  
	 			       // As in uploadPath, only a 200 reply whose uppercased body contains "OK"
	 			       // sets bOK to 0.
	 			       if(rescode == 200)
					   {			
							
						    while( (alLine =reader.readLine()) != null)
						    {
								upData += alLine;
		
								if (callback.isCancelled())
								{
									bOK = 1;
									logString ="16";  
									break;
								}
							}
			
							upData = upData.toUpperCase(Locale.getDefault());
							logString +="upData="+upData; 			
							 
							if (upData.indexOf("OK") != -1)
							{
									
								 logString +=" 17"; 	
								 bOK = 0;
								
							}
							
							Logger.info("上传结果2" + "=" + upData);
					   }

				     //获取结果
	 			    if (callback.isCancelled())
					{
						bOK = 1;
						logString +=" 18"; 
					}				
								
				  } catch (Exception e)
				  {	
					    logString +=" 19"; 	
					    e.printStackTrace();
				  } finally
				  {	
	
			      try 
			      {
			      	if(reader != null){reader.close();}
			      } 
			      catch (Exception e)
			      {
					    e.printStackTrace();
					    
			      }
			      
			      try
			      {
			      	if(ins != null){ins.close();}
			      } 
			      catch (Exception e)
			      {
					    e.printStackTrace();
			      }			      
		     }		
			}	
		    }
			//获取结果完成
					}
		    }
		} 
		catch (Exception e)
		{
			// Any failure not caught earlier, including an empty map, is passed to writeLogFile
			// with its message before the stack trace is printed.
			try {
				 writeLogFile("<out place>wrong msg:\r\n" +e.getMessage()+ "\r\ne-string:\r\n"+ e.toString()+ "\r\n");
			 }catch (IOException e2) {
				 e2.printStackTrace();
			 }
			e.printStackTrace();
	    }finally 
		{
		    // This runs on every path out of the try, so the stream is closed and the connection
		    // disconnected once the upload ends.
		    if (out != null) 
		    {
		       try 
		       {
		         out.close();
		       } catch (Exception e) 
		       {
		         e.printStackTrace();
		       }
		    }
			  
		    if (conn != null)
		    {
		    	  conn.disconnect();
		    }
	    }
     
	     // The final bOK is added to the log text and handed to writeLogFile before the callback
	     // receives the result.
	     logString +="\r\nbOK="+bOK ;
	       try {
		    	 writeLogFile(logString);
		     }catch (IOException e2) {
			    e2.printStackTrace();
			 }				      
		     if (callback != null){
		    	 callback.setProgress(bOK);
		     }
	}
	   
	 
}
