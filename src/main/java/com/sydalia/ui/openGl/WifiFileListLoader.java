/*
 * Background thread that builds the groups shown in the file grid and hands them to the GL thread,
 * plus static HTTP helpers for the device's file server. run returns early if the given items
 * already hold the settings group. Otherwise it builds file-manager and settings groups, posts
 * them with any "HTTP Share" group through glView.queueEvent and shows a loading toast. When a
 * server URL is set it pages through the file list, merges and sorts it into an image group,
 * requests the photos folder and posts the images in a second queueEvent. Every request adds a
 * "wxml/" prefix in prod_LTE mode.
 */
package com.sydalia.ui.openGl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.pages.other.FileSorter;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.UiUtils.ServerMode;
import com.sydalia.ui.file.FileInfo;
import com.sydalia.ui.file.FileItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class WifiFileListLoader extends Thread {
  /**
   * These labels are static and mutable; run overwrites routerSetupLabel and wifiSettingLabel per
   * server mode, which changes them for every user of the class.
   */
  public static String wifiImagesLabel = "WIFI Images";
  public static String wifiAudioLabel = "WIFI Audio";
  public static String wifiSettingLabel = "WIFI Setting";
  public static String wifiSmsLabel = "WIFI SMS";
  public static String wirelessSettingLabel = "Wireless Setting";
  public static String routerSetupLabel = "Router Quick Setup";
  public static String wirelessStorageLabel = "Wireless Storage";
  public static String fileManagerLabel = "文件管理"; // "File Manager"
  public static String wifiPhotosFolder = "WIFI Photos";
  public static String otherLabel = "Other";
  /**
   * Built on this thread and handed to the GL thread; none of these lists is changed here after it
   * is posted.
   */
  ArrayList<CacheGroup> mainItems = new ArrayList<CacheGroup>();
  ArrayList<CacheGroup> sdItems = new ArrayList<CacheGroup>();
  ArrayList<CacheGroup> shareItems = new ArrayList<CacheGroup>();
  MainGlView glView;
  /**
   * Existing groups; run only reads their labels.
   */
  ArrayList<CacheGroup> items;

  public WifiFileListLoader(ArrayList<CacheGroup> items, MainGlView glView) {
    this.items = items;
    this.glView = glView;
  }

  /**
   * Returns false only when a 200 response lacks "<state>0</state>" or lacks "<count>0</count>"; a
   * non-200 status or any exception returns true. prod_LTE sends a POST, other modes a GET.
   */
  public static boolean isUploadFinished() {
    String apiUrl = null;

    if (UiUtils.serverMode == ServerMode.prod_LTE) {
      apiUrl = MainActivity.getServerUrl() + "wxml/sd_upload_state.xml";
    } else {
      apiUrl = MainActivity.getServerUrl() + "sd_upload_state.xml";
    }

    try {
      HttpResponse response = null;

      if (UiUtils.serverMode == ServerMode.prod_LTE) {
        HttpPost httpPost = UiUtils.createHttpPost(apiUrl);
        HttpClient client = UiUtils.createHttpClient();

        response = client.execute(httpPost);
      } else {
        HttpGet httpGet = UiUtils.createHttpGet(apiUrl);
        HttpClient client = UiUtils.createHttpClient();

        response = client.execute(httpGet);
      }

      if (response.getStatusLine().getStatusCode() == 200) {
        String str = EntityUtils.toString(response.getEntity());

        if (str.indexOf("<state>0</state>") == -1) {
          return false;
        }

        if (str.indexOf("<count>0</count>") == -1) {
          return false;
        }

      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return true;
  }

  /**
   * The album comes from the file name alone: a name longer than 11 characters uses its first 10,
   * so "ABCDEFGHIJKL.jpg" gives "/WIFI Photos/ABCDEFGHIJ/", while names of 11 characters or fewer
   * give "/WIFI Photos/Other/".
   */
  public static String getAlbumPath(String itemPath) {
    String albumResult = "/" + wifiPhotosFolder + "/";
    File file = new File(itemPath);
    String fileName = file.getName();
    String album = otherLabel;

    if (fileName.length() > 11) {
      String tmpAlbum = fileName.substring(0, 10);

      album = tmpAlbum;
    }

    albumResult += album + "/";

    return albumResult;
  }

  /**
   * Asks the server for a folder inside the photos folder named after the current date in
   * yyyy-MM-dd form. A response containing "<new>1</new>" or "<exist>1</exist>" counts as success
   * and sets titleHolder.title to the folder name plus "/"; any other response, a non-200 status
   * or an exception returns false and leaves the title as it was.
   */
  @SuppressLint("SimpleDateFormat")
  public static boolean createDateFolder(String itemPath, TitleContextHolder titleHolder) {
    String apiUrl = null;

    if (UiUtils.serverMode == ServerMode.prod_LTE) {
      apiUrl = MainActivity.getServerUrl() + "wxml/sd_new.xml";
    } else {
      apiUrl = MainActivity.getServerUrl() + "sd_new.xml";
    }

    boolean createRet = false;

    try {
      HttpPost httpPost = UiUtils.createHttpPost(apiUrl);
      File file = null;
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      String dateFolderPath = "/" + wifiPhotosFolder + "/";

      params.add(new BasicNameValuePair("path", dateFolderPath));

      file = new File(itemPath);

      String fileName = file.getName();
      // SimpleDateFormat uses the default time zone, so the folder name follows the device clock.
      String dataFolder = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

      params.add(new BasicNameValuePair("name", dataFolder));

      httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

      HttpClient client = UiUtils.createHttpClient();
      HttpResponse response = client.execute(httpPost);

      if (response.getStatusLine().getStatusCode() == 200) {
        String str = EntityUtils.toString(response.getEntity());

        if (str.indexOf("<new>1</new>") != -1) {
          createRet = true;
        } else if (str.indexOf("<exist>1</exist>") != -1) {
          createRet = true;
        } else {
          createRet = false;
        }

        if (createRet) {
          titleHolder.title = dataFolder + "/";
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return createRet;
  }

  /**
   * Same request as createDateFolder but at the root with the photos folder name; a newly created
   * and an already existing folder both count as success.
   */
  public static boolean ensurePhotosFolder() {
    String apiUrl = null;

    if (UiUtils.serverMode == ServerMode.prod_LTE) {
      apiUrl = MainActivity.getServerUrl() + "wxml/sd_new.xml";
    } else {
      apiUrl = MainActivity.getServerUrl() + "sd_new.xml";
    }

    try {
      HttpPost httpPost = UiUtils.createHttpPost(apiUrl);
      List<NameValuePair> params = new ArrayList<NameValuePair>();

      params.add(new BasicNameValuePair("path", "/"));
      params.add(new BasicNameValuePair("name", wifiPhotosFolder));

      httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

      HttpClient client = UiUtils.createHttpClient();
      HttpResponse response = client.execute(httpPost);

      if (response.getStatusLine().getStatusCode() == 200) {
        String str = EntityUtils.toString(response.getEntity());

        if (str.indexOf("<new>1</new>") != -1) {
          return true;
        } else if (str.indexOf("<exist>1</exist>") != -1) {
          return true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  @Override
  public final void run() {
    Log.d("ADDC", "getwifi file items--》正在进行");

    // Must run before the lookup below, which compares against wifiSettingLabel; other modes keep
    // the current labels.
    if (UiUtils.serverMode == ServerMode.prod_6600) {
      routerSetupLabel = "Router Quick Setup";
      wifiSettingLabel = "WIFI Setting";

    } else if (UiUtils.serverMode == ServerMode.prod_LTE) {
      routerSetupLabel = "Device Config";
      wifiSettingLabel = "WIFI Tools";
    }

    boolean found = false;

    for (int i = 0; i < items.size(); i++) {
      CacheGroup group = items.get(i);

      if (group.getLabel().equals(wifiSettingLabel)) {
        found = true;

        break;
      }
    }

    // A settings group already present means the lists were loaded before, so nothing is rebuilt
    // or posted.
    if (found) {
      return;
    }

    // Only the first "HTTP Share" group is kept, to be posted with the main groups.
    for (int i = 0; i < items.size(); i++) {
      CacheGroup group = items.get(i);

      if (group.getLabel().equals("HTTP Share")) {
        shareItems.add(group);

        break;
      }
    }

    // file manager group

    CacheGroup manageGroup = new CacheGroup(fileManagerLabel);

    manageGroup.state = CacheGroup.STATE_FAILED;

    // manager item

    CacheItem item = new CacheItem();

    item.type = 200;
    item.thumbnail = new ResourceTexture(R.drawable.file_manager);
    item.name = wirelessStorageLabel;
    manageGroup.addItem(item);

    item = new CacheItem();
    item.type = 200;
    item.thumbnail = new ResourceTexture(R.drawable.http_share);
    item.name = "HTTP Share";
    manageGroup.addItem(item);

    manageGroup.update();
    mainItems.add(manageGroup);

    // WIFI setting group

    CacheGroup settingGroup = new CacheGroup(wifiSettingLabel);

    settingGroup.state = CacheGroup.STATE_FAILED;

    // setting item
    // wireless setting

    item = new CacheItem();
    item.type = 200;
    item.thumbnail = new ResourceTexture(R.drawable.set_mobile);
    item.name = wirelessSettingLabel;
    settingGroup.addItem(item);

    // router setup

    item = new CacheItem();
    item.type = 200;
    item.thumbnail = new ResourceTexture(R.drawable.set_router_1);
    item.name = routerSetupLabel;
    settingGroup.addItem(item);

    // sms

    item = new CacheItem();
    item.type = 200;
    item.thumbnail = new ResourceTexture("res/smartfren_haier/dvsSMS2.png");
    item.name = wifiSmsLabel;
    settingGroup.update();

    mainItems.add(settingGroup);

    // The scene is changed on the GL thread through queueEvent rather than on this thread, and
    // requestRender makes the new groups appear.
    glView.queueEvent(new Runnable() {
      @Override
      public final void run() {
        FileGridScene scene = glView.getRootLayer();

        scene.updateItems(shareItems, mainItems);
        scene.relayoutCells();
        glView.requestRender();
      }
    });

    ((Activity) glView.getContext()).runOnUiThread(new Runnable() {
      @Override
      public final void run() {
        // Toasts need a Looper thread, hence runOnUiThread; the cast above throws if the view's
        // context is not an Activity.
        Toast.makeText(glView.getContext(), R.string.loading_image, Toast.LENGTH_SHORT).show();
      }
    });

    // Without a server URL the file list is skipped, and only the folder request and a post of the
    // empty sdItems follow.
    if (!MainActivity.isServerUrlUnset()) {
      CacheGroup wifiImagesGroup = new CacheGroup(wifiImagesLabel);
      String apisUrl = null;

      if (UiUtils.serverMode == ServerMode.prod_LTE) {
        apisUrl = MainActivity.getServerUrl() + "wxml/sd_show_curr.xml";
      } else {
        apisUrl = MainActivity.getServerUrl() + "sd_show_curr.xml";
      }

      ArrayList<FileInfo[]> infoList = new ArrayList<FileInfo[]>();

      try {
        // pages hold 100 entries; a shorter page is the last one
        for (int page = 0; true; page++) {
          HttpPost httpPost = UiUtils.createHttpPost(apisUrl);
          List<NameValuePair> params = new ArrayList<NameValuePair>();

          params.add(new BasicNameValuePair("path", File.separator));
          params.add(new BasicNameValuePair("page", Integer.toString(page)));
          params.add(new BasicNameValuePair("filter", "1"));

          httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

          HttpClient client = UiUtils.createHttpClient();
          HttpResponse response = client.execute(httpPost);

          // A non-200 page ends paging, as in the scene's refresh.
          if (response.getStatusLine().getStatusCode() == 200) {
            String str = EntityUtils.toString(response.getEntity(), "UTF-8");
            FileInfo[] files = UiUtils.parseFileList(str);

            // A null parse result ends paging without adding a page.
            if (files == null) {
              break;
            }

            infoList.add(files);

            if (files.length == 100) {
              continue;
            }

            break;
          } else {
            break;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      // merge file infos

      int arrayLen = 0;

      // Two passes: first the total length, then each page copied at a running offset, so pages of
      // 100, 100 and 50 land at offsets 0, 100 and 200 of a 250-element array.
      for (int i = 0; i < infoList.size(); i++) {
        FileInfo[] fis = infoList.get(i);

        arrayLen += fis.length;
      }

      FileInfo[] finalInfo = new FileInfo[arrayLen];
      int offset = 0;

      for (int i = 0; i < infoList.size(); i++) {
        FileInfo[] fis = infoList.get(i);

        System.arraycopy(fis, 0, finalInfo, offset, fis.length);
        offset += fis.length;
      }

      FileSorter.sortFiles(finalInfo);
      Log.v("ADDC", "sort current file");
      for (int i = 0; i < finalInfo.length; i++) {
        FileItem fileItem = new FileItem(FileItem.FileType.HTTP_FILE, finalInfo[i]);
        CacheItem cacheItem = new CacheItem();

        cacheItem.fileItem = fileItem;
        cacheItem.type = 100;
        cacheItem.thumbnail = new CachedImageSource(fileItem);
        cacheItem.thumbnail.markLoaded();
        cacheItem.thumbnail.textureUnit = 100;
        wifiImagesGroup.addItem(cacheItem);
      }

      // An empty listing adds no group, so the second post carries an empty list.
      if (wifiImagesGroup.size() > 0) {
        wifiImagesGroup.state = CacheGroup.STATE_READY;
        wifiImagesGroup.update();
        sdItems.add(wifiImagesGroup);
      }
    }

    // ensure photos folder
    ensurePhotosFolder();

    glView.queueEvent(new Runnable() {
      @Override
      public final void run() {
        FileGridScene scene = glView.getRootLayer();

        // Passes null where the first post passed the share list.
        scene.updateItems(null, sdItems);
        scene.relayoutCells();
        glView.requestRender();
      }
    });
  }
}
