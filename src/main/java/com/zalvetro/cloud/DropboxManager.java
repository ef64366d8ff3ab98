/*
 * Keeps a Dropbox session and syncs local items with the Dropbox folder /All. connect starts
 * OAuth2 in the activity; startLink then builds this manager's client from the stored or newly
 * returned token and, on the first login, marks every stored item for upload. syncFileTask and
 * deleteFileTask each start an inner task that builds its own client through DbxClientAsyncTask,
 * so they depend on the stored token rather than on startLink, and they report results through
 * local broadcasts. An item's cloud field carries sync state: it is set to 1 before an upload
 * attempt and to 2 once a file of the same name is in /All.
 */
package com.zalvetro.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zalvetro.db.Constant;
import com.zalvetro.db.Item;
import com.zalvetro.db.ItemDAO;
import com.zalvetro.untils.StorePathUntil;
import com.zalvetro.untils.StringUntil;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.SearchMatch;
import com.dropbox.core.v2.files.SearchResult;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class DropboxManager {
    private final String TAG = "DropboxManager";

    /**
     * Set only by initAndLoadData and read by isConnected and disconnect; the inner tasks use
     * their own clients and never touch this one.
     */
    private DbxClientV2 sDbxClient;
    private Activity activity;
    protected SharedPreferences preferences;


    private Context context;

    private ItemDAO itemDAO;

    /**
     * Only this constructor sets activity, which connect hands to the OAuth call and which
     * syncFileTask uses to build a visible progress dialog.
     */
    public DropboxManager(Activity activity) {
        this.activity=activity;
        context=activity.getApplicationContext();
        itemDAO=new ItemDAO(activity);
        preferences=PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Leaves activity null, so syncFileTask picks the CreateFileAsyncTask constructor that never
     * shows its dialog.
     */
    public DropboxManager(Context c) {
        this.context=c;
        itemDAO=new ItemDAO(c);
        preferences=PreferenceManager.getDefaultSharedPreferences(c);
    }

    /**
     * True only once startLink has built this manager's client and a token is still stored;
     * clients built by the inner tasks do not count.
     */
    public boolean isConnected() {
        return sDbxClient != null && hasToken();
    }

    /**
     * Starts the Dropbox OAuth2 flow from the activity; the resulting token reaches startLink
     * through Auth.getOAuth2Token after the user returns. Errors are only logged.
     */
    public void connect() {
        try {
            Auth.startOAuth2Authentication(activity, "YOUR_DROPBOX_APP_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread because token revocation is a network call. The stored token and the
     * OAuth result are cleared before revocation, and the client is dropped whether revocation
     * succeeds or throws.
     */
    public void disconnect() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Clearing the SDK's stored OAuth result keeps Auth.getOAuth2Token from
                    // handing back the old token on a later startLink.
                    AuthActivity.result = null;
                    preferences.edit().putString("access-token", null).apply();
                    if (sDbxClient != null) {
                        sDbxClient.auth().tokenRevoke();
                    }
                    sDbxClient = null;
                } catch (DbxException e) {
                    e.printStackTrace();
                    sDbxClient = null;
                }
            }
        }.start();
    }

    /**
     * Prefers the stored token; otherwise it takes the one from a finished OAuth flow and stores
     * it. With neither, nothing happens and isConnected stays false.
     */
    public void startLink(){
        String accessToken = preferences.getString("access-token", null);
        if (accessToken == null) {
            accessToken = Auth.getOAuth2Token();
            if (accessToken != null) {
                preferences.edit().putString("access-token", accessToken).apply();
                initAndLoadData(accessToken);
                showMessage("getOAuth2Token link Dbx.");
            }
        } else {
            initAndLoadData(accessToken);
            showMessage("getPreferences link Dbx.");
        }
    }

    public void deleteFileTask(Item[] items){
        showMessage("---------Delete File Task---------");
        // The task compares names against /All and moves each item to the local trash, reporting
        // through ACTION_SYNC_DELETE_COMPELETE or ACTION_SYNC_DELETE_FAILED.
        new DeleteFileAsyncTask(context,preferences,items).execute();
    }

    /**
     * With isCheckWIFI set and no Wi-Fi, it broadcasts ACTION_SYNC_FAILED at once and starts no
     * task. isAllUpdate turns on a full sync: items already at 2 are checked again, and /All files
     * with no local item are downloaded.
     */
    public void syncFileTask(boolean isCheckWIFI,boolean isAllUpdate){
        if(isCheckWIFI&&!isWiFiConnection()){
            showMessage("Wifi not connection.");
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant
                    .ACTION_SYNC_FAILED));
        }else{
            showMessage("---------Sync Task---------");
            // Without an activity, the task's dialog is created but never shown.
            if(activity==null){
                new CreateFileAsyncTask(context, preferences,isAllUpdate).execute();
            }else{
                new CreateFileAsyncTask(activity, preferences,isAllUpdate).execute();
            }
        }
    }

    /**
     * Deletes each item's file from /All, matched by exact name, then moves the item to the trash
     * in the local store. Any exception stops the loop and yields false, and items handled before
     * it stay deleted.
     */
    public class DeleteFileAsyncTask extends DbxClientAsyncTask<Void, Void, Boolean>{
        Item[] items;
        public DeleteFileAsyncTask(Context context, SharedPreferences preferences, Item[] items) {
            super(context, preferences);
            this.items=items;
        }

        @Override
        protected Boolean doInBackgroundConnected(Void... params) {
            showMessage("===Start DeleteFileAsyncTask===");

            try {
                DbxUserFilesRequests dbxFile= getsDbxClient().files();

                // Listed once before the loop, so every item is compared against the same
                // snapshot.
                List<Metadata> metadataList=dbxFile.listFolder("/All").getEntries();

                for(int i=0;i<items.length;i++){
                    Item item=items[i];

                    for (Metadata metadata:metadataList){
                        if(metadata.getName().equals(item.getFileName())){
                            dbxFile.delete(metadata.getPathDisplay());
                            showMessage("Delete cloud file: "
                                    +metadata.getPathDisplay());
                        }
                    }
                    // Runs even when no cloud file matched, so an item missing from /All is still
                    // moved to the trash.
                    itemDAO.delete2Trashcan("item",item.getId());
                }

            } catch (DbxException e) {
                e.printStackTrace();
                return false;
            }catch(Exception e){
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A null result comes from the base class when no stored token was found, and it takes
            // the failure branch.
            if (result!=null&&result) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant
                        .ACTION_UPDATE_DATA2));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant
                        .ACTION_SYNC_DELETE_COMPELETE));
                showMessage("Sync Successfully!");
            } else {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant
                        .ACTION_SYNC_DELETE_FAILED));
                showMessage("Error while creating the file.");
            }
        }
    }

    /**
     * Uploads local items missing from /All, then on a full sync downloads /All files that have no
     * local item. A dialog shows per-item progress for each pass.
     */
    public class CreateFileAsyncTask extends DbxClientAsyncTask<Void, Void, Boolean> {
        private boolean isAllUpdate=false;
        private ProgressDialog dialog;

        /**
         * The dialog built here is never shown, but setMax, setProgress and dismiss are still
         * called on it.
         */
        public CreateFileAsyncTask(Context context, SharedPreferences pf,boolean isAllUpdate) {
            super(context,pf);
            this.isAllUpdate=isAllUpdate;
            this.dialog = new ProgressDialog(context);
        }

        /**
         * Shows a horizontal, non-cancelable dialog at construction, before execute runs; the
         * application context is what the base class receives.
         */
        public CreateFileAsyncTask(Activity activity, SharedPreferences pf,boolean isAllUpdate) {
            super(activity.getApplicationContext(), pf);
            this.isAllUpdate=isAllUpdate;
            this.dialog = new ProgressDialog(activity);
            this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.dialog.setCancelable(false);
            this.dialog.show();

        }

        @Override
        protected Boolean doInBackgroundConnected(Void... params) {
            showMessage("===Start CreateFileAsyncTask===");

            if (getsDbxClient() == null) {
                return false;
            }

            DbxClientV2 dbxClient=getsDbxClient();

            List<Item> allStore = itemDAO.getAllStore(1L);
            List<Item> allData=null;
            try {
                allData=allStore;
                DbxUserFilesRequests dbxUserFiles=dbxClient.files();
                // /All is created only when a search for "All" from the root finds no folder /All.
                SearchResult searchResult=dbxUserFiles.search("", "All");
                boolean isFolderExist=false;
                // The search matches "All" anywhere in names, so only a folder whose lowercase
                // path is exactly /all counts as existing.
                for (SearchMatch match:searchResult.getMatches()){
                    if(match.getMetadata() instanceof FolderMetadata&&match.getMetadata().getPathLower().equals("/all"))
                        isFolderExist=true;
                }
                if(!isFolderExist){
                    dbxUserFiles.createFolder("/All");
                }

                // Snapshot taken after the folder is ensured. The upload pass compares names
                // against it, and the download pass walks it.
                List<Metadata> metadataList= dbxUserFiles.listFolder("/All").getEntries();

                showMessage("Dropbox files Count: "+metadataList.size());

                showMessage("---------Upload Task---------");

                int dataCount = allData.size();
                // Progress advances by one per handled item. A skipped item hits continue before
                // setProgress, so the bar does not move for it.
                dialog.setMax(dataCount);
                for (int i=0;i<dataCount;i++) {
                    Item item=allData.get(i);

                    showMessage(i+" Ready upload: "+item.getFileName());

                    // A normal sync skips items already at 2; a full sync passes every item on to
                    // the name check.
                    if(!isAllUpdate&&item.getCloud()==2L){
                        showMessage(i+" Skip");
                        continue;
                    }

                    // 更新上傳狀態
                    item.setCloud(1L);
                    // Stored as 1 before the attempt, so an item whose upload throws an
                    // IOException stays at 1 and is tried again on the next sync.
                    itemDAO.update("item",item);

                    // Matching is by exact file name only; a cloud file with the same name counts
                    // as uploaded without comparing contents.
                    boolean isFileExist=false;
                    for (Metadata metadata:metadataList){
                        if(metadata.getName().equals(item.getFileName())){
                            isFileExist=true;
                        }
                    }

                    if(!isFileExist){
                        // Path is the storage root from StorePathUntil, then the date string of
                        // the item's datetime as a folder, then the file name.
                        String recordPath = StorePathUntil.getSetPath(context, preferences)+ StringUntil.long2dateStr(item.getDatetime()) + "/" + item.getFileName();
                        File localFile = new File(recordPath);
                        // createNewFile leaves an existing file untouched and creates an empty one
                        // when none exists, so the FileInputStream below opens in either case.
                        localFile.createNewFile();

                        InputStream inputStream;
                        try {
                            inputStream = new FileInputStream(localFile);
                            try {
                                // OVERWRITE replaces any file already at that path; the item
                                // becomes 2 only after uploadAndFinish returns.
                                dbxUserFiles.uploadBuilder("/All/" +item.getFileName()).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
                                item.setCloud(2L);
                                itemDAO.update("item",item);
                                showMessage(i+" Uploaded complete");
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                inputStream.close();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }else {
                        item.setCloud(2L);
                        itemDAO.update("item",item);
                        showMessage(i+" Exist ");
                    }
                    dialog.setProgress(i+1);


                }

                showMessage("---------Download Task---------");

                // Downloads run only on a full sync.
                if(isAllUpdate) {
                    // Reloaded so the name check sees the store as it is after the upload pass.
                    allData = itemDAO.getAllStore(1L);
                    int dataCount1 = metadataList.size();
                    dialog.setMax(dataCount1);
                    for (int i = 0; i < dataCount1; i++) {
                        // The cast runs outside the per-file try, so a subfolder entry in /All
                        // throws here and the outer catch ends the task with false.
                        FileMetadata metadata = (FileMetadata) metadataList.get(i);

                        showMessage(i+" Ready download: "+metadata.getName());

                        // A file is downloaded only when no stored item has the same name.
                        boolean isDownload = true;
                        for (int j = 0; j < allData.size(); j++) {
                            Item item = allData.get(j);
                            if (metadata.getName().equals(item.getFileName())) {
                                isDownload = false;
                            }
                        }

                        if(!isDownload)
                            showMessage(i+" Exist");

                        if (isDownload) {
                            try {
                                String title = metadata.getName();
                                // The name is split at the first "_", the last "_" and the last
                                // ".". For example, "12345678x_in_555.amr" gives datetime
                                // "12345678x", folder "12345678", type "in", phone "555" and
                                // extension "amr". A name without two "_" and a "." throws, and
                                // the inner catch skips that file only.
                                String datetime=title.substring(0,title.indexOf("_"));
                                long date= StringUntil.str2date(datetime).getTime();
                                String folder=title.substring(0,8);
                                String type = title.substring(title.indexOf("_")+1,title.lastIndexOf("_"));
                                String phone = title.substring(title.lastIndexOf("_")+1,title.lastIndexOf("."));
                                String extension = title.substring(title.lastIndexOf(".")+1,title.length());
                                // The date folder under the storage root is created when missing.
                                String folderPath= StorePathUntil.getSetPath(context, preferences)+folder+"/";
                                File path = new File(folderPath);
                                if(!path.exists())
                                    path.mkdirs();
                                // 刪除先前的舊錄音檔, 再創建新的檔案
                                File audioFile = new File(folderPath, title);
                                // The file is deleted and then recreated so the download starts
                                // from an empty file.
                                if (audioFile.exists())
                                    audioFile.delete();
                                audioFile.createNewFile();

                                OutputStream outputStream = new FileOutputStream(audioFile);
                                try {
                                    // Fetches the exact revision seen in the listing. The stream
                                    // is closed in finally, so a failed download still releases
                                    // the file, but the partial file stays and no item is
                                    // inserted.
                                    dbxUserFiles.download(metadata.getPathLower(), metadata.getRev()).download(outputStream);
                                } finally {
                                    outputStream.close();
                                }

                                //計算媒體長度
                                String length;
                                // An unreadable length falls back to a placeholder so the item is
                                // still inserted.
                                try {
                                    length = StringUntil.getMediaLenth(audioFile.getAbsolutePath());
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    length = "??:??:??";
                                }

                                // Reached only after a complete download, so a file that failed
                                // leaves no item with its name and is tried again on the next full
                                // sync.
                                Item item = new Item(0L, date,"","", title, length, phone, type, extension, 2L,1L);
                                itemDAO.insert(context, item);

                                showMessage(i + " Download complete.");

                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        dialog.setProgress(i + 1);
                    }
                }

                // Written only after a full sync whose passes ended without an escaping exception;
                // commit writes the preference synchronously.
                if(isAllUpdate)
                    preferences.edit().putString("prefence_last_cloud_update", StringUntil
                        .getDateTime()).commit();

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Dismissed before either broadcast, on both outcomes.
            dialog.dismiss();
            if (result!=null&&result) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant
                        .ACTION_UPDATE_DATA2));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant
                        .ACTION_SYNC_COMPELETE));
                showMessage("Sync Successfully!");
            } else {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant
                        .ACTION_SYNC_FAILED));
                showMessage("Error while creating the file.");
            }
        }
    }

    /**
     * Builds this manager's client at most once; a later call with a different token keeps the
     * first client. The SDK retries failed requests up to 3 times.
     */
    private void initAndLoadData(String accessToken) {
        if (sDbxClient == null) {
            // Create Dropbox client
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("mydropbox-v2")
                    .withHttpRequestor(OkHttp3Requestor.INSTANCE)
                    .withAutoRetryEnabled(3)
                    .build();
            sDbxClient = new DbxClientV2(requestConfig, accessToken);
        }

        // The flag is set before items are marked, so the marking runs only on the first call that
        // finds it unset. Every stored item becomes 1, including those at 2, so the next sync
        // checks them all.
        if (!preferences.getBoolean("prefence_cloud_logined", false)) {
            preferences.edit().putBoolean("prefence_cloud_logined", true).commit();
            //首次登入時將所有項目標記為待同步
            List<Item> allStore = itemDAO.getAllStore(1L);
            for (Item item : allStore) {
                item.setCloud(1L);
                itemDAO.update("item", item);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant
                    .ACTION_UPDATE_DATA2));
        }
    }

    /**
     * Checks if a Dropbox OAuth2 access token is stored in the preferences.
     *
     * @return {@code true} if a token exists, {@code false} otherwise
     */
    private boolean hasToken() {
        String accessToken = preferences.getString("access-token", null);
        return accessToken != null;
    }

    private void showMessage(String message){
        Log.i(TAG,message);
    }

    /**
     * Reports Wi-Fi only when the active network is Wi-Fi; no active network counts as not Wi-Fi.
     */
    private boolean isWiFiConnection() {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
