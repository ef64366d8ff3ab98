/*
 * Syncs locally recorded audio files with a two-level folder on Google Drive through the Play
 * services Drive API, and records each file's sync state in the local item store. A
 * GoogleDriveManager wraps one GoogleApiClient, and its tasks use that client from the inner async
 * task classes. createFolder finds or builds the remote folder before any file work starts.
 * CreateFileAsyncTask uploads or updates local items and, on a full update, downloads remote files
 * that are missing locally. DeleteFileAsyncTask removes remote copies and moves local items to the
 * trash can. Results go out as local broadcasts for other screens to pick up.
 */
package com.zalvetro.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zalvetro.db.Constant;
import com.zalvetro.db.Item;
import com.zalvetro.db.ItemDAO;
import com.zalvetro.untils.StorePathUntil;
import com.zalvetro.untils.StringUntil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.SortableField;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

/**
 * The manager acts as its own connection listener, so onConnected and onConnectionFailed run for
 * the client built in buildCient, and both read the preferences and activity fields set by the
 * constructors.
 */
public class GoogleDriveManager implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Remote layout: every synced file lives in a CHILD_NAME folder inside a ROOT_NAME folder in
     * the Drive root; createFolder looks both up by title.
     */
    private final String ROOT_NAME="Call Recorder(appmaker)";
    private final String CHILD_NAME="All";
    private final String TAG="GoogleDriveManager";

    /**
     * Request code passed to startResolutionForResult, so the hosting activity gets the outcome of
     * the resolution screen under this code.
     */
    public static final int REQUEST_RESOLVE_ERROR = 201;
    
    /**
     * Holds the login flag, the storage path setting read by StorePathUntil and the last full
     * update time.
     */
    protected SharedPreferences preferences;
    
    private GoogleApiClient mGoogleApiClient;
    private Context context;
    private Activity activity;
    private ItemDAO itemDAO;


    /**
     * With an activity, connection failures can show resolution or error dialogs and sync shows a
     * progress dialog; the client itself is built from the application context.
     */
    public GoogleDriveManager(Activity activity) {
        this.activity=activity;
        this.context=activity.getApplicationContext();
        itemDAO=new ItemDAO(activity);
        preferences= PreferenceManager.getDefaultSharedPreferences(activity);
        buildCient(this.context);
    }
    /**
     * Without an activity, activity stays null, so onConnectionFailed shows nothing and
     * syncFileTask starts its task with a dialog that is never shown.
     */
    public GoogleDriveManager(Context ctx) {
        this.context=ctx;
        itemDAO=new ItemDAO(ctx);
        preferences= PreferenceManager.getDefaultSharedPreferences(this.context);
        buildCient(context);
    }

    /**
     * Asks for the file and app folder scopes and registers this manager for both connection
     * callbacks; the client is only built here, and connect must be called before any task can use
     * it.
     */
    public void buildCient(Context ctx){
        mGoogleApiClient = new GoogleApiClient.Builder(ctx)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addScope(Drive.SCOPE_APPFOLDER)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }
    
    public GoogleApiClient getGoogleClient(){
        return mGoogleApiClient;
    }
    public boolean isConnected(){
        return mGoogleApiClient.isConnected();
    }
    public void connect(){
        mGoogleApiClient.connect();
    }

    /**
     * Clears the default account and reconnects first, then disconnects once that result arrives,
     * so the next connect has no account preselected; if the client is neither connected nor
     * connecting, nothing happens.
     */
    public void disconnect(){
        if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.clearDefaultAccountAndReconnect()
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {

                            mGoogleApiClient.disconnect();
                        }
                    });
        }
    }
    /**
     * Starts a delete task on the application context; items is passed as is, and a null array
     * makes the task report failure.
     */
    public void deleteFileTask(Item[] item){
        showMessage("---------Delete File Task---------");
        new DeleteFileAsyncTask(context,item).execute();
    }

    /**
     * With isCheckWIFI set and no active Wi-Fi network, nothing is started and ACTION_SYNC_FAILED
     * is sent at once; otherwise isAllUpdate decides whether items already marked as synced are
     * sent again and whether remote files are downloaded.
     */
    public void syncFileTask(boolean isCheckWIFI,boolean isAllUpdate){
        if (isCheckWIFI && !isWiFiConnection()) {
            showMessage("Wifi not connection.");
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.ACTION_SYNC_FAILED));
            return;
        }
        else{
            showMessage("---------Sync Task---------");
            // The Activity constructor of the task shows a horizontal, non-cancelable progress
            // dialog; the Context constructor does not show it.
            if(activity==null)
                new CreateFileAsyncTask(context,isAllUpdate).execute();
            else
                new CreateFileAsyncTask(activity,isAllUpdate).execute();
        }
    }
    
    /**
     * Deletes the remote copies of the given items from the sync folder and moves each local item
     * to the trash can once its remote copies are gone.
     */
    public class DeleteFileAsyncTask extends ApiClientAsyncTask<Void, Void, Boolean> {
        private Item[] deleteItem;

        public DeleteFileAsyncTask(Context context, Item[] item) {
            super(context);
            this.deleteItem=item;
        }

        /**
         * Blocks on every Drive result. A failed folder lookup or query ends the task with false,
         * so items handled before it stay deleted and later ones are not touched.
         */
        @Override
        protected Boolean doInBackgroundConnected(Void... params) {
            if (deleteItem == null) {
                return false;
            }
            DriveId childFolderId = createFolder(getGoogleClient());
            if (childFolderId == null) {
                return false;
            }
            boolean isSuccess=true;
            DriveFolder rootFolder = childFolderId.asDriveFolder();
            for (int i = 0; i < deleteItem.length; i++) {
                Item item = deleteItem[i];
                boolean isDeleted=true;

                showMessage(item.getFileName() + " Files is ready:");

                // Matches by exact title and audio MIME type without a trashed filter, so every
                // copy with that title, trashed or not, is deleted.
                Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, item.getFileName())).addFilter(Filters.contains(SearchableField.MIME_TYPE, "audio/")).setSortOrder(new SortOrder.Builder().addSortDescending(SortableField.TITLE).build()).build();

                DriveApi.MetadataBufferResult allMBR = rootFolder.queryChildren(getGoogleApiClient(), query).await();
                if (!allMBR.getStatus().isSuccess()) {
                    context.sendBroadcast(new Intent(Constant.ACTION_SYNC_FAILED));
                    return false;
                }
                showMessage("Query files: " + allMBR.getMetadataBuffer().getCount());
                // If an item has several remote copies, all of them are deleted, and one failed
                // delete is enough to keep that item in the local list.
                for (final Metadata metadata : allMBR.getMetadataBuffer()) {

                    DriveFile dfile = metadata.getDriveId().asDriveFile();
                    com.google.android.gms.common.api.Status result = dfile.delete(getGoogleApiClient()).await();
                    if (!result.isSuccess()) {
                        isSuccess=false;
                        isDeleted=false;
                    }
                }
                allMBR.release();
                // isDeleted is kept for each item, so a failed delete keeps only its own item out of
                // the local trash can. isSuccess stays false after it, and the task reports failure.
                if(isDeleted)
                    itemDAO.delete2Trashcan("item",item.getId());
            }
            return isSuccess;
    }
        /**
         * Success sends the delete complete and data update broadcasts; a null or false result
         * sends only the delete failed broadcast.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result != null && result) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.ACTION_SYNC_DELETE_COMPELETE));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.ACTION_UPDATE_DATA2));
                showMessage("Files is delete sync!");
            } else {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.ACTION_SYNC_DELETE_FAILED));
                showMessage("Error while creating the file.");
            }

        }
}
    /**
     * Pushes local items to the sync folder and, when isAllUpdate is set, pulls down remote audio
     * files that have no local item with the same title.
     */
    public class CreateFileAsyncTask extends ApiClientAsyncTask<Void, String, Boolean> {
        private ProgressDialog dialog;
        private boolean isAllUpdate;

        public CreateFileAsyncTask(Context context, boolean isAllUpdate) {
            super(context);
            this.isAllUpdate=isAllUpdate;
            dialog = new ProgressDialog(context);
        }

        /**
         * The dialog is shown here in the constructor, before execute, and is dismissed in
         * onPostExecute whatever the result.
         */
        public CreateFileAsyncTask(Activity activity, boolean isAllUpdate) {
            super(activity);
            this.isAllUpdate=isAllUpdate;
            dialog = new ProgressDialog(activity);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.show();
        }
        /**
         * Marks the cloud field of each item it handles: 2 after a successful create or metadata
         * update and 0 after any failure. A failed folder lookup, contents request or query
         * returns false and leaves the remaining items unmarked.
         */
        @Override
        protected Boolean doInBackgroundConnected(Void... params) {
            // Find or create the sync folder on Drive
            DriveId childFolderId = createFolder(getGoogleApiClient());
            if (childFolderId == null) {
                return false;
            }
            showMessage("------Upload files------");

            List<Item> mAllList = itemDAO.getAllStore(1L);
            showMessage("Local " + mAllList.size() + " Files is ready.");

            DriveFolder rootFolder = childFolderId.asDriveFolder();

            // Lists every non-trashed audio file in the sync folder once; this buffer is what the
            // per-item title search below scans.
            Query query = new Query.Builder().addFilter(Filters.contains(SearchableField.MIME_TYPE, "audio/")).addFilter(Filters.eq(SearchableField.TRASHED, false)).setSortOrder(new SortOrder.Builder().addSortDescending(SortableField.TITLE).build()).build();

            DriveApi.MetadataBufferResult allMBR = rootFolder.queryChildren(getGoogleApiClient(), query).await();
            if (!allMBR.getStatus().isSuccess()) {
                return false;
            }
            showMessage("Query cloud files: " + allMBR.getMetadataBuffer().getCount());

            int dataCount=mAllList.size();
            dialog.setMax(dataCount);
            for (int i = 0; i < dataCount; i++) {
                Item item = mAllList.get(i);
                showMessage(i + " Local File name: " + item.getFileName() + " is ready");
                // Unless isAllUpdate is set, items already marked 2 are skipped, so a normal sync
                // only sends new or failed items; with isAllUpdate every item is sent again.
                if (isAllUpdate == false && item.getCloud() == 2) {
                    showMessage("continue");
                    continue;
                }
                Metadata qMetadata = null;
                // The whole buffer is scanned with no break, so with duplicate titles the last
                // match in the title-descending order is the one that gets updated.
                for (int j = 0; j < allMBR.getMetadataBuffer().getCount(); j++) {
                    Metadata metadata = allMBR.getMetadataBuffer().get(j);
                    if (metadata.getTitle().equals(item.getFileName()) && metadata.isTrashed() == false) {
                        qMetadata = metadata;
                    }
                }
                // Encodes the memo as title + memoKey + content when content is present, else the
                // title alone; downloadFile splits on the same key to get both back.
                String memo = "";
                if (item.getMemoContent().length() != 0)
                    memo = item.getMemoTitle() + Constant.memoKey + item.getMemoContent();
                else
                    memo = item.getMemoTitle();

                // Only metadata is built here; an existing remote file keeps its contents, and its
                // title, description, text and MIME type are overwritten from the local item.
                MetadataChangeSet.Builder changeSetBuilder = new MetadataChangeSet.Builder()
                                                                                .setTitle(item.getFileName()).setDescription(memo).setIndexableText(item.getMemoContent())
                                                                                .setMimeType("audio/"+item.getExtension()).setStarred(true);
                // No remote match means a new file: its bytes are copied from local storage into
                // fresh Drive contents and then created in the folder.
                if (qMetadata == null) {
                    try {
                        // create content at first with drive api
                        DriveApi.DriveContentsResult driveContentsResult = Drive.DriveApi.newDriveContents(getGoogleApiClient()).await();
                        if (!driveContentsResult.getStatus().isSuccess()) {
                            return false;
                        }
                        DriveContents originalContents = driveContentsResult.getDriveContents();
                        OutputStream fos = originalContents.getOutputStream();

                        // The local path is the storage root, then the recording's date string,
                        // then the file name, the same layout downloadFile writes to.
                        FileInputStream inputStream = new FileInputStream(StorePathUntil.getSetPath(context,preferences)+ StringUntil.long2dateStr(item.getDatetime()) + "/" + item.getFileName());

                        byte[] data = new byte[1024];
                        int count = 0;
                        while ((count = inputStream.read(data)) != -1) {
                            fos.write(data, 0, count);
                        }

                        fos.flush();
                        fos.close();
                        inputStream.close();
                        // The streams are closed before createFile, so the contents hold the whole
                        // file when they are committed.
                        DriveFolder.DriveFileResult fileResult = rootFolder.createFile(getGoogleApiClient(), changeSetBuilder.build(), originalContents).await();

                        if (fileResult.getStatus().isSuccess()) {
                            item.setCloud(2);
                            itemDAO.update("item", item);

                            showMessage(i + " Create Success.");
                        } else {
                            item.setCloud(0);
                            itemDAO.update("item", item);
                            showMessage(i + " Create Failed!!!");
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        item.setCloud(0);
                        itemDAO.update("item", item);
                    } catch (IOException e) {
                        e.printStackTrace();
                        item.setCloud(0);
                        itemDAO.update("item", item);
                    }

                } else {
                    DriveFile file = qMetadata.getDriveId().asDriveFile();

                    DriveResource.MetadataResult result = file.updateMetadata(getGoogleApiClient(), changeSetBuilder.build()).await();
                    if (result.getStatus().isSuccess()) {
                        item.setCloud(2);
                        itemDAO.update("item", item);

                        showMessage(i + " Update success.");
                    } else {
                        item.setCloud(0);
                        itemDAO.update("item", item);

                        showMessage(i + " Update Failed!!!");
                    }
                }
                // Progress counts each local item, including skipped ones, so after item i the bar
                // shows i+1 of dataCount.
                dialog.setProgress(i+1);
            }
            showMessage("---------Download Task---------");

            // The buffer is released and the query run again so files created in the upload pass
            // are in the listing and are not downloaded back.
            if (isAllUpdate) {
                allMBR.release();
                allMBR = rootFolder.queryChildren(getGoogleApiClient(), query).await();
                if (!allMBR.getStatus().isSuccess()) {
                    return false;
                }

                // Reloaded for the same reason: the upload pass changed cloud values, and the
                // title match below needs the current list.
                mAllList = itemDAO.getAllStore(1L);

                int index=0;
                dataCount=allMBR.getMetadataBuffer().getCount();
                dialog.setMax(dataCount);
                for (final Metadata md : allMBR.getMetadataBuffer()) {
                    index++;
                    showMessage(index + " Ready download: " + md.getTitle());
                    showMessage(index + " Description: " + md.getDescription());

                    // A remote file is downloaded only when no local item has the same title;
                    // skipped files still move the progress bar.
                    boolean isDownload = true;
                    for (int j = 0; j < mAllList.size(); j++) {
                        Item item = mAllList.get(j);
                        if (md.getTitle().equals(item.getFileName()) && md.isTrashed() == false) {
                            isDownload = false;
                        }
                    }
                    if (isDownload == false) {
                        showMessage(index + " is existed!");
                    }
                    if (isDownload) {
                        DriveFile.DownloadProgressListener listener = new DriveFile.DownloadProgressListener() {
                            @Override
                            public void onProgress(long bytesDownloaded, long bytesExpected) {
                                // Integer percent of bytes received, for example 512 of 2048 bytes
                                // gives 51200 / 2048 = 25.
                                int progress = (int) (bytesDownloaded * 100 / bytesExpected);
                                Log.d(TAG, String.format("Loading progress: %d percent", progress));
                            }
                        };

                        final DriveFile file = md.getDriveId().asDriveFile();

                        // If the contents cannot be opened, the file is skipped without failing
                        // the task.
                        DriveApi.DriveContentsResult driveContentsResult = file.open(getGoogleApiClient(), DriveFile.MODE_READ_ONLY, listener).await();

                        if (driveContentsResult.getStatus().isSuccess()) {
                            showMessage(index + " Connected file.");
                            InputStream in = driveContentsResult.getDriveContents().getInputStream();
                            downloadFile(md, in);
                        }
                    }
                    dialog.setProgress(index);
                }
            }
            // The task still returns true here even when single items failed; per-item results are
            // kept only in each item's cloud value.
            allMBR.release();
            // The last update time is stored only after a full update reaches this point.
            if(isAllUpdate)
                preferences.edit().putString("prefence_last_cloud_update", StringUntil.getDateTime()).commit();
            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        /**
         * The dialog is dismissed first, then either the data update and sync complete broadcasts
         * or the sync failed broadcast is sent.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (result != null && result) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.ACTION_UPDATE_DATA2));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.ACTION_SYNC_COMPELETE));
                showMessage("Files is all sync!");
            } else {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.ACTION_SYNC_FAILED));
                showMessage("Error while creating the file.");
            }

        }
    }

    /**
     * Signs out of the account on the shared client; any exception is printed and ignored, and the
     * result is only logged.
     */
    private void signOut(){
        try {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            Log.d(TAG, "signOut: status = " + status);
                        }
                    });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Revokes the granted access for the account on the shared client; like signOut, the result is
     * only logged.
     */
    private void revokeAccess(){
        try {
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient)

                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            Log.d(TAG, "revokeAccess: status = " + status);
                        }
                    });
            }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on every successful connection, but the reset below happens only while the logged-in
     * flag is still false.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG, "onConnected");
        if(preferences.getBoolean("prefence_cloud_logined", false)==false){
            preferences.edit().putBoolean("prefence_cloud_logined", true).commit();

            // On the first login every stored item is marked 1, so later syncs see them as not yet
            // uploaded, and the list screen is told to reload.
            List<Item> list=itemDAO.getAllStore(1L);
            for(Item item:list){
                item.setCloud(1L);
                itemDAO.update("item",item);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.ACTION_UPDATE_DATA2));
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "onConnectionSuspended");
    }

    /**
     * Without an activity nothing is shown, so the failure is only logged and the caller gets no
     * callback from this method.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Log.e(TAG, "GoogleApiClient onConnectionFailed: " + result.toString());
        // A resolvable failure opens the resolution screen on the activity; if its intent cannot
        // be sent, the client tries to connect again at once.
        if (result.hasResolution()) {
            try {
                if(activity!=null)
                    result.startResolutionForResult(activity, REQUEST_RESOLVE_ERROR);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                Log.e(TAG, "Exception while starting resolution activity", e);
                mGoogleApiClient.connect();
            }
        } else {
            if(activity!=null) {
                // Show dialog using GoogleApiAvailability.getErrorDialog()
                GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
                int resultCode = result.getErrorCode();
                googleAPI.getErrorDialog(activity, resultCode, 0).show();
            }
        }
    }

    // File names have the form <date>_<type>_<phone>.<extension>
    private void downloadFile(Metadata metadata,InputStream in)
    {
        // Any error, including a name without the expected underscores, is caught here, logs a
        // failed download and leaves no new item in the store.
        try {
            String name = metadata.getOriginalFilename();
            // Splits the name at its first and last underscore: "D_T_P.mp3" gives date text "D",
            // type "T" and phone "P", and "D_T1_T2_P.mp3" gives type "T1_T2".
            Date datetime = StringUntil.str2date(name.substring(0, name.indexOf("_")));
            String phone = name.substring(name.lastIndexOf("_") + 1, name.lastIndexOf("."));
            String type = name.substring(name.indexOf("_") + 1, name.lastIndexOf("_"));

            // Rebuilds the folder from the parsed date in the same way the upload reads it, so a
            // downloaded file lands where a later upload will look for it.
            String default_path = StorePathUntil.getSetPath(context,preferences)+StringUntil.long2dateStr(datetime.getTime()) + "/";

            File path = new File(default_path);
            if (!path.exists())
                path.mkdirs();
            File file=new File(default_path, name);
            String basePath = path.getCanonicalPath() + File.separator;
            // The canonical path must stay inside the date folder, so a name containing "../" is
            // rejected before any byte is written.
            if (!file.getCanonicalPath().startsWith(basePath))
                throw new IOException("Invalid file name: " + name);
            // An existing file with the same name is replaced by the downloaded one.
            if(file.exists())
                file.delete();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] data = new byte[1024];
            int count = 0;
            while ((count = in.read(data)) != -1) {
                fos.write(data, 0, count);
            }
            fos.flush();
            fos.close();
            in.close();

            String memoTitle="";
            String memoContent="";
            String memo=metadata.getDescription()==null?"":metadata.getDescription();
            // Reverses the upload encoding: text before the first memoKey is the title and the
            // rest is the content. Without the key, the whole description becomes the title and
            // the content stays empty; a file with no description gets an empty title.
            if(memo.indexOf(Constant.memoKey)>-1){

                memoTitle=memo.substring(0,memo.indexOf(Constant.memoKey));
                memoContent=memo.substring(memo.indexOf(Constant.memoKey)+Constant.memoKey.length(),memo.length());

            }
            else{
                memoTitle=memo;
            }
            // The media length is read from the written file, so it has to come after the stream
            // is closed.
            String mLenth= StringUntil.getMediaLenth(file.getAbsolutePath());

            // The new item is stored with cloud value 2, so a normal sync will not upload it
            // again.
            Item item=new Item(0L,datetime.getTime(),memoTitle,memoContent,metadata.getTitle(),mLenth,phone,type,metadata.getFileExtension(),2L,1L);
            itemDAO.insert(context,item);
            showMessage("Download compelete.");
        }catch (Exception ex){
            ex.printStackTrace();
            showMessage("Download failed.");
        }
    }


    /**
     * Returns the DriveId of the CHILD_NAME folder inside the ROOT_NAME folder in the Drive root,
     * creating either one when it is missing. Returns null after broadcasting ACTION_SYNC_FAILED
     * when a query or a folder creation fails. It waits on every result, so it must be called from a background thread.
     */
    private DriveId createFolder(GoogleApiClient client){
        showMessage("---------create root folder---------");
        DriveFolder rfolder=Drive.DriveApi.getRootFolder(client);

        // Filters.contains matches part of a title, so any folder whose title includes ROOT_NAME
        // can be picked; the first non-trashed folder found is used.
        Query query=new Query.Builder().addFilter(Filters.contains(SearchableField.TITLE,ROOT_NAME)).build();
        DriveApi.MetadataBufferResult qRootResult=rfolder.queryChildren(client,query).await();
        if(!qRootResult.getStatus().isSuccess()){
            showMessage("Query rootfolder results connect failed");
            context.sendBroadcast(new Intent(Constant.ACTION_SYNC_FAILED));
            return null;
        }
        DriveId rootFolderId=null;
        for(Metadata metadata : qRootResult.getMetadataBuffer()){
            if(metadata.isFolder()&&metadata.isTrashed()==false){
                rootFolderId=metadata.getDriveId();
                showMessage("Get rootFolder: "+metadata.getDriveId());
                break;
            }
        }
        if(rootFolderId==null){
            MetadataChangeSet rootSet=new MetadataChangeSet.Builder().setTitle(ROOT_NAME).build();
            DriveFolder.DriveFolderResult rootResult= Drive.DriveApi.getRootFolder(client).createFolder(client,rootSet).await();
            if(!rootResult.getStatus().isSuccess()){
                showMessage("Create rootfolder failed");
                qRootResult.release();
                context.sendBroadcast(new Intent(Constant.ACTION_SYNC_FAILED));
                return null;
            }
            rootFolderId=rootResult.getDriveFolder().getDriveId();
            showMessage("CreateFolder in root folder: "+rootFolderId);
        }
        qRootResult.release();
        DriveFolder folder=rootFolderId.asDriveFolder();
        // Same partial match for the child, so a folder titled "All files" inside the root folder
        // would also be taken as the sync folder.
        Query queryChild=new Query.Builder().addFilter(Filters.contains(SearchableField.TITLE,CHILD_NAME)).build();
        DriveApi.MetadataBufferResult qChildResult=folder.queryChildren(client,queryChild).await();
        if(!qChildResult.getStatus().isSuccess()){
            showMessage("Query childfolder results connect failed");
            context.sendBroadcast(new Intent(Constant.ACTION_SYNC_FAILED));
            return null;
        }
        DriveId id=null;
        for(Metadata metadata : qChildResult.getMetadataBuffer()){
            if(metadata.isFolder()&&metadata.isTrashed()==false) {
                id=metadata.getDriveId();
                showMessage("Get childFolder: " + metadata.getDriveId());
                break;
            }
        }
        if(id==null) {
            MetadataChangeSet changeSet=new MetadataChangeSet.Builder().setTitle(CHILD_NAME).build();
            DriveFolder.DriveFolderResult childResult= folder.createFolder(client,changeSet).await();
            if(!childResult.getStatus().isSuccess()){
                showMessage("Create childfolder failed");
                qChildResult.release();
                context.sendBroadcast(new Intent(Constant.ACTION_SYNC_FAILED));
                return null;
            }
            id=childResult.getDriveFolder().getDriveId();
            showMessage("createFolder in "+ROOT_NAME+" folder: "+ id);
        }
        qChildResult.release();

        return id;
    }
    /**
     * Messages go only to the log under TAG and never to the screen.
     */
    private void showMessage(String message) {
        Log.i(TAG, message);
    }
    /**
     * True only when the active network is Wi-Fi; no active network gives false, so a Wi-Fi-only
     * sync fails.
     */
    private boolean isWiFiConnection(){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork !=null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
    }

}
