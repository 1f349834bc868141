package com.bririrex.app.sdk.bz.albummgr.mode;

import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;

import java.io.File;

/** A file of an album (a camera file, downloaded or not); equal local paths mean the same file. */
public abstract class VBaseFile {
    /** Event clip (the "urgent" lists). */
    public static final int TYPE_EVENT = 0;
    /** Snapshot (the "snapshot event" lists). */
    public static final int TYPE_SNAPSHOT = 1;
    /** Ordinary recording. */
    public static final int TYPE_RECORD = 2;
    /** Base names ending with this are the rear camera's files. */
    private static final String REAR_CAM_SUFFIX = "_R";
    private static String thumbFolderName;

    protected final String localUrl;
    protected final String name;
    protected final long albumId;
    protected final int type;
    protected final long createTime;
    protected long size;
    protected boolean isDownFinish;
    protected boolean isFave;
    protected boolean isAssociateFile;
    // The rest is kept for the screens only, never stored.
    private boolean isCheck;
    private String cacheImgUrl;
    private String datetime = "";
    private int section;
    private int fileAttr;

    /**
     * @param localUrl   where the file is (or will be, once downloaded) on the phone
     * @param createTime ms; 0 or less when unknown
     */
    protected VBaseFile(String localUrl, String name, long albumId, int type, long createTime, long size) {
        this.localUrl = localUrl;
        this.name = name;
        this.albumId = albumId;
        this.type = type;
        this.createTime = createTime;
        this.size = size;
    }

    public abstract boolean isVideoFile();

    public String getLocalUrl() {
        return localUrl;
    }

    public String getName() {
        return name;
    }

    public long getAlbumId() {
        return albumId;
    }

    /** TYPE_EVENT, TYPE_SNAPSHOT or TYPE_RECORD. */
    public int getType() {
        return type;
    }

    public long getCreateTime() {
        return createTime;
    }

    /** Bytes; 0 when unknown. */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean getIsDownFinish() {
        return isDownFinish;
    }

    public void setIsDownFinish(boolean isDownFinish) {
        this.isDownFinish = isDownFinish;
    }

    public boolean getIsFave() {
        return isFave;
    }

    public void setIsFave(boolean isFave) {
        this.isFave = isFave;
    }

    public boolean getIsAssociateFile() {
        return isAssociateFile;
    }

    public void setIsAssociateFile(boolean isAssociateFile) {
        this.isAssociateFile = isAssociateFile;
    }

    /** True while the file is queued for download. */
    public boolean getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    /** The thumbnail's path (the file may not exist); never null. */
    public String getCacheImgUrl() {
        if (cacheImgUrl == null) {
            updateCacheImgUrl();
        }
        return cacheImgUrl;
    }

    public void setCacheImgUrl(String cacheImgUrl) {
        this.cacheImgUrl = cacheImgUrl;
    }

    /** Sets the thumbnail path back to the one made from the local path. */
    public void updateCacheImgUrl() {
        cacheImgUrl = getThumbPath(localUrl);
    }

    /** The date label of the list header. */
    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    /** The index of the list (tab) that shows the file. */
    public int getFileAttr() {
        return fileAttr;
    }

    public void setFileAttr(int fileAttr) {
        this.fileAttr = fileAttr;
    }

    /** True for a rear camera's file: its base name ends with "_R". */
    public static boolean isRearCamFile(String name) {
        if (name == null) {
            return false;
        }
        int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name).endsWith(REAR_CAM_SUFFIX);
    }

    /** True when the file's name carries a camera tag (the rear camera's). */
    public static boolean isTagFile(String localUrl) {
        return localUrl != null && isRearCamFile(new File(localUrl).getName());
    }

    /**
     * The type a camera file name tells: "E_..." an event clip, a ".jpg" a snapshot, anything else
     * a recording.
     */
    public static int typeOfName(String name) {
        if (name == null) {
            return TYPE_RECORD;
        }
        if (name.toLowerCase().endsWith(".jpg")) {
            return TYPE_SNAPSHOT;
        }
        return name.startsWith("E_") ? TYPE_EVENT : TYPE_RECORD;
    }

    /**
     * The thumbnail path of a file: "&lt;name&gt;.jpg" in the thumbnail folder of the same device
     * folder (StorageMgr.getTrunkPath(dev, 3)). "" for a path without a device folder.
     */
    public static String getThumbPath(String localUrl) {
        if (localUrl == null) {
            return "";
        }
        File file = new File(localUrl);
        File typeDir = file.getParentFile();
        File devDir = typeDir == null ? null : typeDir.getParentFile();
        if (devDir == null) {
            return "";
        }
        return new File(new File(devDir, thumbFolderName()), file.getName() + ".jpg").getAbsolutePath();
    }

    private static synchronized String thumbFolderName() {
        if (thumbFolderName == null) {
            thumbFolderName = new File(StorageMgr.getTrunkPath(null, 3)).getName();
        }
        return thumbFolderName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VBaseFile)) {
            return false;
        }
        String other = ((VBaseFile) o).localUrl;
        return localUrl == null ? other == null : localUrl.equals(other);
    }

    @Override
    public int hashCode() {
        return localUrl == null ? 0 : localUrl.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + localUrl + "]";
    }
}
