package com.zalvetro.db;

import java.text.DateFormat;
import java.util.Date;

/**
 * One recording (a row of "item" or "trashcan") or one number of the ignore and autosave lists.
 * The show*, check, contactId and filePath fields are filled for display and are not stored.
 */
public class Item {

    private long id;
    private long datetime;
    private String memoTitle = "";
    private String memoContent = "";
    private String fileName;
    private String mediaLength;
    private String phone;
    private String type;
    private String extension;
    private long cloud;
    private long store;
    private long deletedatetime;

    private String showTitle;
    private String showSubTitle;
    private boolean check;
    private String contactId = "";
    private String filePath;

    public Item() {
    }

    public Item(long id, long datetime, String memoTitle, String memoContent, String fileName,
                String mediaLength, String phone, String type, String extension, long cloud, long store) {
        this.id = id;
        this.datetime = datetime;
        this.memoTitle = memoTitle;
        this.memoContent = memoContent;
        this.fileName = fileName;
        this.mediaLength = mediaLength;
        this.phone = phone;
        this.type = type;
        this.extension = extension;
        this.cloud = cloud;
        this.store = store;
    }

    /**
     * The recording time as date and time in the device's locale.
     */
    public String getLocaleDatetime() {
        return DateFormat.getDateTimeInstance().format(new Date(datetime));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public String getMemoTitle() {
        return memoTitle;
    }

    public void setMemoTitle(String memoTitle) {
        this.memoTitle = memoTitle;
    }

    public String getMemoContent() {
        return memoContent;
    }

    public void setMemoContent(String memoContent) {
        this.memoContent = memoContent;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMediaLength() {
        return mediaLength;
    }

    public void setMediaLength(String mediaLength) {
        this.mediaLength = mediaLength;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getCloud() {
        return cloud;
    }

    public void setCloud(long cloud) {
        this.cloud = cloud;
    }

    public long getStore() {
        return store;
    }

    public void setStore(long store) {
        this.store = store;
    }

    public long getDeletedatetime() {
        return deletedatetime;
    }

    public void setDeletedatetime(long deletedatetime) {
        this.deletedatetime = deletedatetime;
    }

    public String getShowTitle() {
        return showTitle;
    }

    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }

    public String getShowSubTitle() {
        return showSubTitle;
    }

    public void setShowSubTitle(String showSubTitle) {
        this.showSubTitle = showSubTitle;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
