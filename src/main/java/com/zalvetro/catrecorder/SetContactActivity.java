/*
 * Maintains one list of phone numbers: the ignore list when the "table" extra is "ignore", the
 * auto-save list otherwise. The same extra names the table for each insert and delete. loadData
 * refills the shared `list` of row maps in place from itemDAO, resolving each number to a contact
 * name and id. The SimpleAdapter wraps that same list object, so after each change the code calls
 * loadData and then notifyDataSetInvalidated. Numbers are added from the contact picker or typed
 * into a dialog, and tapping a row offers delete, open or create the contact, or cancel.
 */
package com.zalvetro.catrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Item;
import com.zalvetro.untils.ContactUntil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class SetContactActivity extends ActivitySupport{

    final String TAG="SetContactActivity";

    /**
     * Request code that onActivityResult matches to recognise the contact picker's result.
     */
    final int PICK_CONTACT=0;

    /**
     * Each row map holds "title", "contact_id", "phone" and "id". The adapter holds this object,
     * so it is refilled in place and never replaced.
     */
    ArrayList<HashMap<String, Object>> list;
    SimpleAdapter simpleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setcontact);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tl_custom);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true); // 设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Any "table" value other than "ignore" selects the auto-save title, and loadData makes
        // the same choice.
        if(getIntent().getStringExtra("table").equals("ignore"))
            setTitle(getString(R.string.ignore_contact));
        else
            setTitle(getString(R.string.autosave_contact));

        list=new ArrayList<HashMap<String,Object>>();
        //initData
        loadData();

        initLayout();

    }

    private void loadData(){

        List<Item> mAllItems;
        if(getIntent().getStringExtra("table").equals("ignore"))
            mAllItems=itemDAO.getIgnoreAll();
        else
            mAllItems=itemDAO.getAutoSaveAll();

        Log.i(TAG, "Data size: " + mAllItems.size());

        // Cleared rather than reassigned so the adapter keeps seeing the rows.
        list.clear();
        for(int i = 0; i < mAllItems.size(); i++){
            HashMap<String,Object> item=new HashMap<String, Object>();

            String[] contactInfo=ContactUntil.getContactInfoByPhone(context, mAllItems.get(i).getPhone());
            // The title falls back to the raw number when no contact name is found.
            item.put("title", contactInfo[0]==null?mAllItems.get(i).getPhone():contactInfo[0]);
            // The row menu treats an empty contact id as a number with no contact.
            item.put("contact_id", contactInfo[1]);
            item.put("phone", mAllItems.get(i).getPhone());
            // The database id is what the delete choice passes to itemDAO.
            item.put("id", mAllItems.get(i).getId());
            list.add(item);
        }
    }

    public void initLayout(){

        ListView listView=(ListView)findViewById(R.id.listView1);

        // The adapter itself binds only the title into textView1; the contact photo is added in
        // getView.
        simpleAdapter=new SimpleAdapter(context,list,R.layout.item_detail,new String[]{"title"},new int[]{R.id.textView1}){

            //override getView to add image
            @SuppressWarnings("unused")
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                // New rows are inflated here; super.getView then binds the title into this view
                // instead of inflating another.
                if(convertView==null)
                    convertView=View.inflate(context, R.layout.item_detail, null);

                //获取照片
                ImageView photo=(ImageView)convertView.findViewById(R.id.imageView1);
                // The row's contact id is appended to the contacts URI to read that contact's
                // photo.
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, list.get(position).get("contact_id").toString());
                try {
                    photo.setImageBitmap(ContactUntil.getContactBitmapFromURI(context, uri));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                return super.getView(position, convertView, parent);
            }
        };
        listView.setAdapter(simpleAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {

                AlertDialog.Builder builder=new AlertDialog.Builder(context);
                // The dialog takes the screen's title, which names the list being edited.
                builder.setTitle(getTitle());
                // The order fixes the indexes the switch below handles: 0 delete, 1 contact data,
                // 2 cancel.
                CharSequence[] choiceList=new String[]{getString(R.string.delete), getString(R.string.contact_data),getString(android.R.string.cancel)};


                // With -1 nothing starts checked, and tapping a choice acts at once instead of
                // waiting for a confirm button.
                builder.setSingleChoiceItems(choiceList,-1,new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0://delete

                                String table=getIntent().getStringExtra("table");
                                // The id was stored boxed in the row map, so it is read back
                                // through its string form.
                                itemDAO.delete(table,Long.valueOf(list.get(position).get("id").toString()));

                                //update list
                                loadData();
                                // The rows were refilled in place, so the list view must rebuild
                                // from them.
                                simpleAdapter.notifyDataSetInvalidated();

                                break;

                            case 1://contact data

                                String contact_id=list.get(position).get("contact_id").toString();

                                if(contact_id.length()==0){//无联系人，跳转到添加界面
                                    // With no matching contact, the system's new-contact form
                                    // opens with this number filled in.
                                    Intent addContactIntent=new Intent(ContactsContract.Intents.Insert.ACTION);
                                    addContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                                    addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, list.get(position).get("phone").toString());

                                    startActivity(addContactIntent);

                                }else{ //跳转到联系人详情界面

                                    // An existing contact is opened by its id on the contacts URI.
                                    Intent opencontactdetail = new Intent(Intent.ACTION_VIEW);
                                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contact_id);
                                    opencontactdetail.setData(uri);
                                    startActivity(opencontactdetail);
                                }

                                break;

                            case 2://cancel

                                break;
                            default:

                                break;
                        }

                        // The dialog is closed after every choice, cancel included.
                        dialog.dismiss();

                    }

                });

                AlertDialog alert=builder.create();

                alert.show();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setcontact, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if(item.getItemId()==R.id.action_addContact){

            Intent intent =
                    new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(intent, PICK_CONTACT);

            return true;
        }else if(item.getItemId()==R.id.action_add){

            AlertDialog.Builder editDialog=new AlertDialog.Builder(context);
            editDialog.setTitle(getTitle().toString());

            final EditText editText=new EditText(context);
            // The number input type brings up a numeric keyboard for the typed number.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setHint(getString(android.R.string.emptyPhoneNumber));

            editDialog.setView(editText);
            editDialog.setPositiveButton(getString(R.string.save),new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Item item=new Item();

                    // Insert into database
                    item.setPhone(editText.getText().toString());
                    // The creation time is stored in milliseconds since the epoch.
                    item.setDatetime(new Date().getTime());
                    String table=getIntent().getStringExtra("table");
                    // The number goes into the table named by the extra, then the list is refilled
                    // and redrawn like after a delete.
                    itemDAO.insertOther(item,table);

                    loadData();
                    simpleAdapter.notifyDataSetInvalidated();

                }
            });
            // The negative button only closes the dialog.
            editDialog.setNegativeButton(getString(android.R.string.cancel),new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {


                }
            });

            editDialog.show();

        }


        // This also runs after the add dialog is shown, so the superclass sees that item too.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {

            case (PICK_CONTACT):
                // A cancelled pick returns another result code and adds nothing.
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor c =  getContentResolver().query(contactData, null, null, null, null);
                    // The picked URI points to one phone row, so the first row holds the chosen
                    // number.
                    c.moveToFirst();
                    int phoneIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String phoneNo = c.getString(phoneIndex);
                    c.close();

                    // Spaces and hyphens are removed before saving, so "+1 555-0100" is stored as
                    // "+15550100".
                    phoneNo=phoneNo.replaceAll("\\s*", "").replaceAll("-","");
                    Log.i(TAG, "Select phone: "+phoneNo);

                    Item item=new Item();

                    // Insert into database
                    item.setPhone(phoneNo);
                    item.setDatetime(new Date().getTime());
                    String table=getIntent().getStringExtra("table");
                    // The picked number is saved to the same table as typed numbers, then the list
                    // is refilled and redrawn.
                    itemDAO.insertOther(item,table);

                    loadData();
                    simpleAdapter.notifyDataSetInvalidated();

                }
                break;

            default:
                break;
        }
    }







}
