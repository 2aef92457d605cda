/*
 * Process-wide singleton holding the state the album screens share: folders from one media scan
 * and the list of chosen files. initImage fills the folder map once, and the getters return the
 * live map and lists rather than copies. Chosen files are matched by identity, as LocalFile does
 * not override equals.
 */
package com.fenmetec.corelibrary.picture.localalbum;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenmetec.corelibrary.utils.Envi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地相册：扫描媒体库图片并按文件夹分组，保存选中的图片
 */
public class LocalImageHelper {
    private static LocalImageHelper instance;

    /**
     * Insertion order is kept, and rows come newest first, so the folder with the most recent
     * image is listed first.
     */
    private final Map<String, List<LocalFile>> folders = new LinkedHashMap<>();
    private final List<LocalFile> checkedItems = new ArrayList<>();
    /**
     * Set only after a full scan; a null cursor leaves it false so a later call tries again.
     */
    private boolean isInited;
    private boolean resultOk;

    public static synchronized LocalImageHelper getInstance() {
        if (instance == null) {
            instance = new LocalImageHelper();
        }
        return instance;
    }

    /**
     * 扫描媒体库（耗时，在子线程调用；只扫描一次）
     */
    public synchronized void initImage() {
        if (isInited) {
            return;
        }
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = Envi.appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            LocalFile localFile = new LocalFile();
            // Stores a content URI built from the row id, not a file path.
            localFile.thumbnailUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    cursor.getString(0)).toString();
            String folder = cursor.getString(1);
            // A null bucket name becomes a null key, which LinkedHashMap accepts.
            List<LocalFile> files = folders.get(folder);
            if (files == null) {
                files = new ArrayList<>();
                folders.put(folder, files);
            }
            files.add(localFile);
        }
        cursor.close();
        isInited = true;
    }

    public Map<String, List<LocalFile>> getFolderMap() {
        return folders;
    }

    public List<LocalFile> getFolder(String folder) {
        return folders.get(folder);
    }

    public void setResultOk(boolean ok) {
        resultOk = ok;
    }

    public int getSelectLocalFileSize() {
        return checkedItems.size();
    }

    public boolean isSelect(LocalFile localFile) {
        // Identity match: only the very object that was added counts as selected.
        return checkedItems.contains(localFile);
    }

    public void addSelectLocalFile(LocalFile localFile) {
        // No duplicate check: adding the same file twice stores it twice, so callers check
        // isSelect first.
        checkedItems.add(localFile);
    }

    public void delSelectLocalFile(LocalFile localFile) {
        checkedItems.remove(localFile);
    }

    public static class LocalFile {
        private String thumbnailUri;

        public String getThumbnailUri() {
            return thumbnailUri;
        }
    }
}
