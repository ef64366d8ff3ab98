/*
 * Shows the detail screen for one call recording, found by the "table" and "id" extras of the
 * launching intent, and offers a ten-row action list for it. onCreate loads the item, then builds
 * the file path and the contact lookup, and then sets up the header, the list and two local
 * broadcast receivers, all of which read the loaded item. List rows are addressed by position:
 * loadData builds them once and later rewrites only the save, ignore and autosave rows in place,
 * and onItemClick switches on the same positions. Saving, ignoring and deleting write through
 * itemDAO and send local broadcasts that make screens listening for them, this one included,
 * reload the record.
 */
package com.zalvetro.catrecorder;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Constant;
import com.zalvetro.db.Item;
import com.zalvetro.service.CloudSyncService;
import com.zalvetro.untils.ContactUntil;
import com.zalvetro.untils.ResourcesUntil;
import com.zalvetro.untils.ShareUntil;
import com.zalvetro.untils.StorePathUntil;
import com.zalvetro.untils.StringUntil;
import com.zalvetro.untils.ThemeUntil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 錄音檔詳細視窗
 */
public class DetailActivity extends CloudSupportActivity implements AdapterView.OnItemClickListener{
	/**
	 * The recording shown; reloaded by onRestart and by receiver, and cleared in onDestroy.
	 */
	Item item;
	/**
	 * Full path of the audio file: the storage root, then a folder named from the recording's
	 * datetime, then "/" and the file name.
	 */
	String filePath;
	/**
	 * Contact lookup result for the item's phone: index 0 is read as the display name (null when
	 * no contact matched), and index 1 is appended to Contacts.CONTENT_URI to address that
	 * contact.
	 */
	String[] contactInfo;
	/**
	 * Row data for the action list; each map holds "title" and "icon", and a row's index is the
	 * action number that onItemClick switches on.
	 */
	ArrayList<HashMap<String,Object>> list;
	SimpleAdapter simpleAdapter;
	public final String TAG="DetailActivity";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		
		Toolbar toolbar=(Toolbar)findViewById(R.id.tl_custom);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		try{
			// A missing id extra defaults to 0; any exception from the lookup leaves item null,
			// which the check below handles.
			this.item=itemDAO.get(getIntent().getStringExtra("table"), getIntent().getLongExtra("id", 0));
		}catch(Exception e){
			
		}
		
		if(item==null){
			Log.e(TAG,"ItemDAQ get null item");
			// finish() does not end this method, so the else branch is what keeps the rest of
			// setup from running on a null item.
			finish();
		}else{
			this.filePath=StorePathUntil.getSetPath(context,preferences)+StringUntil.long2dateStr(item.getDatetime())+"/"+item.getFileName();
			this.contactInfo=ContactUntil.getContactInfoByPhone(context,item.getPhone());
			
			// These steps read item, filePath and contactInfo, and initListView needs the list
			// that loadData builds, so they run only after the fields above are set.
			initTopBar();
			initListView();
			registerBroadcast();
		}
	}
	
	private void initTopBar(){
		if(item!=null){
			findViewById(R.id.linearLayout1).setBackgroundColor(ThemeUntil.getThemeBox(preferences));
			
			ImageView type=((ImageView)findViewById(R.id.imageView1));
			// A type string that contains "In" anywhere gets the incoming icon; every other value
			// gets the outgoing one.
			if(item.getType().indexOf("In")>-1)
				type.setImageResource(android.R.drawable.sym_call_incoming);
			else
				type.setImageResource(android.R.drawable.sym_call_outgoing);
			
			TextView date=(TextView)findViewById(R.id.textView1);
			TextView length=(TextView)findViewById(R.id.textView2);
			TextView size=(TextView)findViewById(R.id.textView3);
			TextView memoTitle=(TextView)findViewById(R.id.textView4);
			
			// The memo title row is hidden when the memo title is null or empty.
			if(item.getMemoTitle()!=null && !item.getMemoTitle().equals("")){
				memoTitle.setVisibility(View.VISIBLE);
				memoTitle.setText(item.getMemoTitle());
			}else{
				memoTitle.setVisibility(View.GONE);
			}
			
			String title=item.getShowTitle();
			setTitle(title);
			
			// With a matched contact the title reads "Name(phone)"; otherwise it is the bare phone
			// number. One of the two setTitle calls below always replaces the title set just
			// above.
			if(contactInfo[0]==null){
				title=item.getPhone();
			}else{
				title=contactInfo[0]+"("+item.getPhone()+")";
			}							
			
			// The literal phone value "Unknown" shows the platform's unknown-name string instead
			// of a number.
			if(item.getPhone().equals("Unknown")){
				setTitle(getString(android.R.string.unknownName));
			}else{
				setTitle(title);
			}
			date.setText(item.getLocaleDatetime());
			
			// If getMediaLength throws, the size line is not set either; the exception is printed
			// and both views keep their previous text.
			try {
				length.setText(item.getMediaLength());
				size.setText(StringUntil.getFileInfo(filePath));
			} catch (Exception e) {
				e.printStackTrace();
			}					
			
			// The badge opens the quick-contact panel for the contact addressed by contactInfo[1];
			// if loading the photo fails, the badge keeps its layout image.
			Uri contactUri=Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactInfo[1]);			
			QuickContactBadge badge=(QuickContactBadge) findViewById(R.id.quickcontact);
			badge.setMode(ContactsContract.QuickContact.MODE_MEDIUM);
			badge.assignContactUri(contactUri);
			
			try{
				Bitmap profile_photo=ContactUntil.getContactBitmapFromURI(context, contactUri);			
				badge.setImageBitmap(profile_photo);
			}catch(Exception e){}
		}				
	}
		
	private void initListView(){
		loadData();
		// The keys "title" and "icon" fill textView1 and imageView1 of each item_detail row.
		simpleAdapter=new SimpleAdapter(
			this,list,
			R.layout.item_detail,
			new String[]{"title","icon"},
			new int[]{R.id.textView1,R.id.imageView1}
		){
		};
		ListView listview= (ListView) findViewById(R.id.listView1);
		listview.setAdapter(simpleAdapter);
		listview.setOnItemClickListener(this);
	}
	
	/**
	 * Works out the three labels that depend on state, then either patches rows 1, 8 and 9 of the
	 * existing list or, on the first call, builds all ten rows. Patching the same map objects lets
	 * notifyDataSetChanged redraw the rows, because the adapter keeps the list it was created
	 * with.
	 */
	public void loadData(){
		String save=getString(R.string.save);
		
		// Any non-zero store value counts as already saved.
		if(item.getStore()!=0)
			save=getString(R.string.saved);
		
		String ignore=getString(R.string.no_record_contact);
		// Drawables are looked up by name with the theme type as a suffix, so each icon needs one
		// variant for each theme type.
		int ignore_im=ResourcesUntil.getDrawable(context, "menu_save_remove_"+ThemeUntil.getType(preferences));
		
		// A row for this phone in the "ignore" table means recording is skipped for the number, so
		// the row offers to record it again and uses the save icon.
		if(itemDAO.getContactByPhone("ignore", item.getPhone())!=null){
			ignore=getString(R.string.record_contact);
			ignore_im=ResourcesUntil.getDrawable(context, "menu_save_"+ThemeUntil.getType(preferences));
		}
		
		// Unless the phone is already in the "autosave" table, the label carries the pro suffix.
		String autoSave=getString(R.string.autosave_the_contact)+getString(R.string.pro);
		if(itemDAO.getContactByPhone("autosave", item.getPhone())!=null){
			autoSave=getString(R.string.cancel_autosave_the_contact);			
		}
			
		if(list!=null){
			HashMap<String,Object> item1=list.get(1);
			item1.put("title",save);
			list.set(1,item1);
			
			HashMap<String,Object> item8=list.get(8);
			item8.put("title",ignore);
			item8.put("icon",ignore_im);
			list.set(8,item8);
			
			HashMap<String,Object> item9=list.get(9);
			item9.put("title",autoSave);
			list.set(9,item9);
		}else{
			// The order of these arrays fixes the positions onItemClick switches on; titles and
			// icons must stay the same length and in matching order.
			String[] title=new String[]{
				getString(R.string.play),
				save,
				getString(R.string.edit_memo),
				getString(R.string.delete),
				getString(R.string.share),
				getString(R.string.callout),
				getString(R.string.recording_record),
				getString(R.string.contact_data),
				ignore,
				autoSave
			};
			
			int[] icon=new int[]{
				ResourcesUntil.getDrawable(context, "menu_play_"+ThemeUntil.getType(preferences)),
				ResourcesUntil.getDrawable(context, "menu_save_"+ThemeUntil.getType(preferences)),
				ResourcesUntil.getDrawable(context, "menu_edit_"+ThemeUntil.getType(preferences)),
				ResourcesUntil.getDrawable(context, "menu_trash_"+ThemeUntil.getType(preferences)),
				ResourcesUntil.getDrawable(context, "menu_share_"+ThemeUntil.getType(preferences)),
				ResourcesUntil.getDrawable(context, "menu_call_"+ThemeUntil.getType(preferences)),
				ResourcesUntil.getDrawable(context, "menu_history_"+ThemeUntil.getType(preferences)),
				ResourcesUntil.getDrawable(context, "menu_person_"+ThemeUntil.getType(preferences)),
				ignore_im,
				ResourcesUntil.getDrawable(context, "menu_pin_"+ThemeUntil.getType(preferences))
			};
	
			list=new ArrayList<HashMap<String, Object>>();    
	        for(int i=0;i<title.length;i++) {
	        	HashMap<String, Object> item=new HashMap<String,Object>();
	        	item.put("title", title[i]);
	        	item.put("icon", icon[i]);
	        	list.add(item);
	        }
		}
	}
	
	/**
	 * ListView點擊事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		
		switch (position) {
			case 0: // 放音	
				intent=new Intent(context,MyPlayerActivity.class);
				intent.putExtra("id",this.item.getId());
				intent.putExtra("table",getIntent().getStringExtra("table"));
				startActivity(intent);
				sendClickAction(TAG,"play");
				
				break;
			case 1: // 儲存				
				// Saving happens only once, and tapping an item that is already saved does
				// nothing. When the cloud login preference is set, cloud=1 is written together
				// with store=1 before the sync service is started.
				if(this.item.getStore()==0){						
						//自動備份						
						if(preferences.getBoolean("prefence_cloud_logined", false))
							this.item.setCloud(1);
						this.item.setStore(1);
						itemDAO.update("item", item);
						loadData();
						simpleAdapter.notifyDataSetChanged();
						startService(new Intent(context,CloudSyncService.class));
					
					// deleteDB sends DATA1 for unsaved items and DATA2 for saved ones, so sending
					// both here reaches the listeners of either kind when an item moves from
					// unsaved to saved.
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.ACTION_UPDATE_DATA1));
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.ACTION_UPDATE_DATA2));					
					sendClickAction(TAG,"save");
				}
				break;
			case 2: // 備註
				intent=new Intent(context,MemoActivity.class);
				intent.putExtra("table", getIntent().getStringExtra("table"));
				intent.putExtra("id", this.item.getId());
				startActivity(intent);
				sendClickAction(TAG,"note");
				
				break;
			case 3: // 刪除
				// The positive button only closes the dialog. The neutral button moves the record
				// to the trashcan and closes this screen.
				final AlertDialog.Builder dialog=new AlertDialog.Builder(context).
				setTitle(getString(R.string.dialog_delete_file)).
				setIcon(android.R.drawable.ic_dialog_alert).				
				setPositiveButton(getString(android.R.string.cancel),new DialogInterface.OnClickListener() {										
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).
				setNeutralButton(getString(R.string.form_device), new DialogInterface.OnClickListener() {						
					public void onClick(DialogInterface dialog, int which) {	
						deleteDB();
						finish();
					}
				});
				
				// Only items with cloud value 2 get a third option to delete from both the device
				// and the cloud; the result comes back through receiver2.
				if(this.item.getCloud()==2){
					dialog.setNegativeButton(getString(R.string.form_device_cloud), new DialogInterface.OnClickListener() {										
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							if(preferences.getBoolean("prefence_cloud_logined", false)){
								showProgDialog();
								// The cloud platform is picked by comparing the stored preference
								// with the Google Drive string; any other value uses the Dropbox
								// manager.
								if(preferences.getString("prefence_cloud_platform", "").equals(getString(R.string.google_drive))){								
									googleDriveManager.deleteFileTask(new Item[]{item});
								}else{
									dropboxManager.deleteFileTask(new Item[]{item});
								}
							}else{
								showToast(getString(R.string.not_logged_cloud));
							}
						}
					});
				}
											
				dialog.show();
				sendClickAction(TAG,"delete");
				
				break;
			case 4: // 分享
				// The generic share entry is always at index 0, and LINE is added only when it is
				// installed, so which==0 means a generic share and other entries are dispatched by
				// their label.
				List<String> listItems = new ArrayList<String>();
                listItems.add(getString(R.string.share));
        		
        		if(ShareUntil.checkLineInstalled(context)){
        			listItems.add("LINE");
        		}
                
                final CharSequence[] choiceList = listItems.toArray(new CharSequence[listItems.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.share));
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
                builder.setSingleChoiceItems(choiceList, -1, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    	// This builds the same path as filePath, at the moment of the click.
                    	String path=StorePathUntil.getSetPath(context,preferences)+StringUntil.long2dateStr(item.getDatetime())+"/"+item.getFileName();
                    	String title=choiceList[which].toString();

                        if(which==0){
                        	ShareUntil.share(DetailActivity.this, path);
                        	sendClickAction(TAG,"share");
                        }else{
                	        if(title.equals("LINE")){
                	        	ShareUntil.shareToLine(DetailActivity.this, path);
                	        	sendClickAction(TAG,"shareToLine");
                	        }else if(title.equals("Facebook")){
                	        	ShareUntil.shareToFB(DetailActivity.this, path);
                	        	sendClickAction(TAG,"shareToFB");
                	        }
                        }            
                        
                        dialog.dismiss();
                    }
                });
                AlertDialog mdialog = builder.create();
    			mdialog.show();

				break;
			case 5: // 撥打電話			
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				Intent callphone=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+item.getPhone()));	
				startActivity(callphone);
				sendClickAction(TAG,"call");
				
				break;
			case 6: // 通話紀錄
				intent=new Intent(context,SearchRecordActivity.class);
				intent.putExtra("phone",item.getPhone());
				startActivity(intent);
				sendClickAction(TAG,"record");
				
				break;
			case 7: // 通訊錄
				// With no matched contact, this opens the insert-contact screen with the phone
				// filled in; otherwise it views the existing contact.
				if(contactInfo[0]==null){
					Intent userRecordIntent=new Intent(Intent.ACTION_INSERT);
	                userRecordIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
	                userRecordIntent.putExtra("phone", item.getPhone());
	                startActivity(userRecordIntent);
				}else{
					Intent opencontactdetail=new Intent(Intent.ACTION_VIEW);
					Uri lookupUri=Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,contactInfo[1]);
					opencontactdetail.setData(lookupUri);
					startActivity(opencontactdetail);
				}
				sendClickAction(TAG,"contact");
				
				break;
			case 8: // 略過錄音
				
				// Toggles the ignore entry: it removes the existing row or inserts one with the
				// phone and the current time, then rebuilds the labels of row 8.
				Item tempItem=itemDAO.getContactByPhone("ignore", item.getPhone());			
				if(tempItem!=null){
					itemDAO.delete("ignore", tempItem.getId());	
				}else{
					Item ignoreItem=new Item();
					ignoreItem.setPhone(item.getPhone());
					ignoreItem.setDatetime(new Date().getTime());
					itemDAO.insertOther(ignoreItem, "ignore");
				}
				
				loadData();
				simpleAdapter.notifyDataSetChanged();
				sendClickAction(TAG,"skip");
				
				break;
			case 9: // 自動備份
				// The autosave row opens the market page instead of changing the autosave table.
				StringUntil.go2Market(context);
				sendClickAction(TAG,"auto");
				
				break;
			default:
				break;
		}	
		
	}
	
	private void deleteDB(){
		/**
		 * DB刪除
		 */		
		Intent intent;
		// The record is moved to the trashcan in the "item" table, and then the broadcast chosen
		// by the store flag is sent.
		itemDAO.delete2Trashcan("item", this.item.getId());
		
		if(item.getStore()==0)
			intent=new Intent(Constant.ACTION_UPDATE_DATA1);
		else
			intent=new Intent(Constant.ACTION_UPDATE_DATA2);
		
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	/**
	 * 視窗重啟時重新讀取資料
	 */
	public void onRestart() {
		super.onRestart();	
		
		// Reloads the record in case another screen changed or deleted it while this one was
		// stopped; the header and list are not redrawn here.
		item=itemDAO.get(getIntent().getStringExtra("table"), getIntent().getLongExtra("id", 0));
		if(item==null)
			finish();
	}
	
	public void onResume() {
		super.onResume();
	}
	
	public void onPause() {
		super.onPause();
	}
	
	public void onDestroy() {
		super.onDestroy();
		
		try{			
			unregister();					
		}catch(Exception e){}
		item=null;		        
    }	

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {			
		case android.R.id.home:
			finish();
		    return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}	
		
	/**
	 * Reloads the item on the update broadcast chosen in registerBroadcast and redraws only the
	 * header; the list rows stay as they are.
	 */
	BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			item=itemDAO.get(getIntent().getStringExtra("table"), getIntent().getLongExtra("id", 0));
			initTopBar();
		}
	};
	
	BroadcastReceiver receiver2=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A completed cloud delete shows a toast and closes the screen, and a failure only
			// shows a toast; both close the progress dialog opened by the delete option.
			if(intent.getAction().equals(Constant.ACTION_SYNC_DELETE_COMPELETE)){
				showToast(getString(R.string.cloud_sync_compelete));
				finish();
			}else if(intent.getAction().equals(Constant.ACTION_SYNC_DELETE_FAILED)){
				showToast(getString(R.string.cloud_sync_failed));				
			}
			
			closeProgDialog();
		}
	};
	
	public void registerBroadcast(){		
		IntentFilter filter=new IntentFilter();		
		// Only one update action is registered, chosen once from the store flag at the time of
		// registration.
		if(item.getStore()==0)
			filter.addAction(Constant.ACTION_UPDATE_DATA1);
		else
			filter.addAction(Constant.ACTION_UPDATE_DATA2);
			
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
		
		IntentFilter filter2=new IntentFilter();
		filter2.addAction(Constant.ACTION_SYNC_DELETE_COMPELETE);
		filter2.addAction(Constant.ACTION_SYNC_DELETE_FAILED);
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver2, filter2);
	}
	
	public void unregister(){
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver2);
	}
}
