package com.zalvetro.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Item;
import com.zalvetro.db.ItemDAO;
import com.zalvetro.untils.StorePathUntil;
import com.zalvetro.untils.StringUntil;
import com.zalvetro.untils.ThemeUntil;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * List of Items under sticky headers, one header per local day. Row actions reach the owner only
 * through handler messages 101 to 103.
 */
public class MySectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private static final String TAG = "MySectionAdapter";
    public final static int ACTION_SELECT_ROW = 101;
    public final static int ACTION_CLICK_ROW = 102;
    public final static int ACTION_UPDATE = 103;
    private String TITLE = "TITLE";
    private String SUB = "SUB";
    private String TIME = "TIME";
    private String MARK = "MARK";
    private String ID = "ID";
    private String TYPE = "TYPE";
    private String PHONE = "PHONE";
    private String CONTACTID = "CONTACTID";
    private String STORE = "STORE";
    private String CLOUD = "CLOUD";
    private String FILEPATH = "FILEPATH";
    private String FILENAME = "FILENAME";
    private String DATETIME = "DATETIME";
    private String CHECK = "CHECK";

    private Context context;
    private LayoutInflater inflater;


    /**
     * One of MyItemHolder.NON_TYPE, CHECK_TYPE or BOX_TYPE.
     */
    public int layoutType = MyItemHolder.NON_TYPE;
    public Handler handler;
    private List<Item> margeList;
    protected SharedPreferences preferences;


    public MySectionAdapter(Context context, Handler handler, int layoutType) {
        this.handler = handler;
        this.context = context;
        this.layoutType = layoutType;
        margeList = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }


    /**
     * Keeps the caller's list itself, so later changes to it show here. A null list makes
     * getItemCount throw.
     */
    public void setDataSource(List<Item> data) {
        this.margeList = data;
    }

    public List<Item> getDataSource() {
        return this.margeList;
    }

    /**
     * Position must be within the list. The item replaces the existing entry.
     */
    public void setDataRow(int position, Item data) {
        this.margeList.set(position, data);
    }

    public void deleteRow(int position) {
        this.margeList.remove(position);
    }

    public void clearDataSource() {
        this.margeList.clear();
    }

    /**
     * Only posts ACTION_UPDATE. Refreshing the view is left to the handler's owner.
     */
    public void update() {
        Message message = new Message();
        message.what = ACTION_UPDATE;
        handler.sendMessage(message);
    }

    /**
     * iterator.remove lets rows be dropped while looping. The trash record is deleted first. The
     * file is deleted only when getStoreItemByFilename(1, name) finds no row. Any exception leaves
     * that row in the list and moves on.
     */
    public void deleteAllCheckAndFiles(ItemDAO itemDAO) {
        Iterator<Item> iterator = margeList.iterator();
        while (iterator.hasNext()) {
            Item mItem = iterator.next();
            if (mItem.isCheck()) {
                try {
                    itemDAO.delete("trashcan", mItem.getId());
                    if (itemDAO.getStoreItemByFilename(1, mItem.getFileName()) == null) {
                        StorePathUntil.deleteFileAndDirectory(mItem.getFilePath());
                    }
                    iterator.remove();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Reinserts the trashed item only when no stored item has its file name. The trash record is
     * removed either way. A null from getTrashItem throws, and the row then stays in the list.
     */
    public void restoreAllCheck(ItemDAO itemDAO) {
        Iterator<Item> iterator = margeList.iterator();
        while (iterator.hasNext()) {
            Item mItem = iterator.next();
            if (mItem.isCheck()) {
                try {
                    Item item = itemDAO.getTrashItem("trashcan", mItem.getId());
                    if (itemDAO.getStoreItemByFilename(1, item.getFileName()) == null) {
                        itemDAO.insert(context, item);
                    }
                    itemDAO.delete("trashcan", mItem.getId());
                    iterator.remove();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        notifyDataSetChanged();
    }

    public void selectAllRows() {
        Iterator<Item> iterator = margeList.iterator();
        while (iterator.hasNext()) {
            Item item = iterator.next();
            item.setCheck(true);
        }
        notifyDataSetChanged();
    }

    public void cancelSelectAllRows() {
        Iterator<Item> iterator = margeList.iterator();
        while (iterator.hasNext()) {
            Item item = iterator.next();
            item.setCheck(false);
        }
        notifyDataSetChanged();
    }

    public int getCheckedCount() {
        int count = 0;
        Iterator<Item> iterator = margeList.iterator();
        while (iterator.hasNext()) {
            Item item = iterator.next();
            if (item.isCheck()) {
                count++;
            }
        }
        return count;
    }

    public Item getItem(int position) {
        Item item = margeList.get(position);
        return item;
    }


    @Override
    public long getHeaderId(int position) {
        // Uses the start of the local day as the id. For example, 14:30 and 09:05 on the same date
        // both give that date's midnight and so share one header.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(margeList.get(position).getDatetime());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Returns null if inflating fails.
        HeaderHolder viewHolder = null;
        try {
            View v = inflater.inflate(R.layout.list_header, parent, false);
            viewHolder = new HeaderHolder(v, preferences);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewHolder;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            long d = margeList.get(position).getDatetime();
            String sec_title = StringUntil.getDayOfWeek(context, d);
            String sec_sub = StringUntil.long2date(d);
            ((HeaderHolder) holder).refresh(new StringBuilder().append(sec_title).append("   ").append(sec_sub).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An exception while inflating is swallowed and null is returned.
        MyItemHolder viewHolder = null;
        try {
            View v = inflater.inflate(R.layout.list_complex, parent, false);
            viewHolder = new MyItemHolder(v, this);
        } catch (Exception e) {
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            MyItemHolder vholder = (MyItemHolder) holder;
            vholder.refresh(position, margeList.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return margeList.size();
    }

    /**
     * Header row. Theme colours are reapplied on every refresh, so a theme change shows on rebind.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.layout)
        public View view;
        @BindView(R.id.header_title)
        public TextView txtViewTitle;
        private SharedPreferences preferences;

        public HeaderHolder(View itemLayoutView, SharedPreferences preferences) {
            super(itemLayoutView);
            itemLayoutView.setOnClickListener(this);
            this.preferences = preferences;
            ButterKnife.bind(this, itemLayoutView);
        }

        @Override
        public void onClick(View view) {

        }

        public void refresh(String title) {
            txtViewTitle.setText(title);
            txtViewTitle.setTextColor(ThemeUntil.getTextColor(preferences));
            view.setBackgroundColor(ThemeUntil.getBGColor(preferences));
        }
    }

}
