/*
 * Shows one list row per image folder. A worker thread runs the media scan, then on the UI thread
 * each folder name is stored in folderNames in the same order as the row labels, so a clicked
 * position maps straight to its folder. The selection limit received, or 5 if none, is passed on
 * to the detail screen.
 */
package com.fenmetec.corelibrary.picture.localalbum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenmetec.corelibrary.base.HzActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述: 本地相册文件夹列表，点击打开 LocalAlbumDetail
 */
public class LocalAlbum extends HzActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Parallel to the adapter's labels: entry i is the folder shown in row i.
     */
    private final List<String> folderNames = new ArrayList<>();
    private LocalImageHelper helper = LocalImageHelper.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        listView.setOnItemClickListener(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                helper.initImage();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<String> labels = new ArrayList<>();
                        for (Map.Entry<String, List<LocalImageHelper.LocalFile>> entry : helper.getFolderMap().entrySet()) {
                            folderNames.add(entry.getKey());
                            // Each label is the folder name followed by its image count, such as
                            // "Camera(12)".
                            labels.add(entry.getKey() + "(" + entry.getValue().size() + ")");
                        }
                        listView.setAdapter(new ArrayAdapter<>(LocalAlbum.this, android.R.layout.simple_list_item_1, labels));
                    }
                });
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, LocalAlbumDetail.class);
        // Valid only because names and labels were built in the same loop.
        intent.putExtra(LocalAlbumDetail.LOCAL_FOLDER_NAME, folderNames.get(position));
        intent.putExtra(LocalAlbumDetail.LOCAL_LIMIT_NUMBER, getIntent().getIntExtra(LocalAlbumDetail.LOCAL_LIMIT_NUMBER, 5));
        startActivity(intent);
    }
}
