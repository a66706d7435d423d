// Stand-in for PictureSelector's picker screen (not served): lists media files of one type and returns the ticked ones.
package com.luck.picture.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import com.luck.picture.lib.entity.LocalMedia;
import java.io.File;
import java.util.*;

public class PictureSelectorActivity extends Activity {
    static PictureSelectionModel pending;
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "mov", "webm", "avi"),
            IMAGE = Arrays.asList("jpg", "jpeg", "png", "webp", "gif", "bmp");
    private PictureSelectionModel model;
    private final List<File> files = new ArrayList<>();
    private final List<String> ticked = new ArrayList<>();
    private int min, max;
    private boolean delivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = pending;
        if (model == null) { finish(); return; }
        if (model.style != 0) getTheme().applyStyle(model.style, true);
        boolean video = model.mimeType == com.luck.picture.lib.b1.a.s();
        if (model.mode == 1) min = max = 1;
        else {
            max = video && model.maxVideo > 0 ? model.maxVideo : model.max;
            min = video && model.minVideo > 0 ? model.minVideo : model.min;
        }
        // Finds media by walking shared storage and matching name endings against the lists above,
        // whereas PictureSelector queries the MediaStore. A file written straight to storage
        // therefore shows here without being indexed first.
        scan(Environment.getExternalStorageDirectory(), video ? VIDEO : IMAGE);
        files.sort((x, y) -> Long.compare(y.lastModified(), x.lastModified()));
        for (String p : model.selected) for (File f : files) if (f.getPath().equals(p) && !ticked.contains(p)) ticked.add(p);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(this), ok = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> finish());
        TextView title = new TextView(this);
        title.setText(video ? "选择视频" : "选择图片");
        title.setGravity(Gravity.CENTER);
        ok.setText("确定");
        ok.setOnClickListener(v -> confirm());
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(ok);
        root.addView(bar);
        ListView list = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText("没有找到文件");
        empty.setGravity(Gravity.CENTER);
        FrameLayout body = new FrameLayout(this);
        body.addView(list);
        body.addView(empty);
        list.setEmptyView(empty);
        root.addView(body, new LinearLayout.LayoutParams(-1, 0, 1));
        BaseAdapter adapter = new BaseAdapter() {
            public int getCount() { return files.size(); }

            public Object getItem(int i) { return files.get(i); }

            public long getItemId(int i) { return i; }

            public View getView(int i, View row, ViewGroup parent) {
                if (row == null) row = newRow();
                ViewGroup g = (ViewGroup) row;
                String path = files.get(i).getPath();
                if (model.engine != null) model.engine.loadImage(PictureSelectorActivity.this, path, (ImageView) g.getChildAt(0));
                ((TextView) g.getChildAt(1)).setText(files.get(i).getName());
                ((CheckBox) g.getChildAt(2)).setChecked(ticked.contains(path));
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((p, v, i, id) -> {
            String path = files.get(i).getPath();
            if (!ticked.remove(path)) {
                if (model.mode == 1) ticked.clear();
                ticked.add(path);
            }
            adapter.notifyDataSetChanged();
        });
        setContentView(root);
    }

    private View newRow() {
        int px = (int) (64 * getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(px / 8, px / 8, px / 8, px / 8);
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        row.addView(iv, new LinearLayout.LayoutParams(px, px));
        TextView name = new TextView(this);
        name.setPadding(px / 4, 0, px / 4, 0);
        row.addView(name, new LinearLayout.LayoutParams(0, -2, 1));
        CheckBox box = new CheckBox(this);
        box.setClickable(false);
        box.setFocusable(false);
        row.addView(box);
        return row;
    }

    private void scan(File dir, List<String> exts) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) scan(f, exts);
            else {
                String n = f.getName(), ext = n.substring(n.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                if (n.contains(".") && exts.contains(ext)) files.add(f);
            }
        }
    }

    private void confirm() {
        int n = ticked.size();
        if (n < min || n > max) {
            Toast.makeText(this, min == max ? "请选择" + min + "个" : "请选择" + min + "到" + max + "个", Toast.LENGTH_SHORT).show();
            return;
        }
        List<LocalMedia> result = new ArrayList<>();
        for (String p : ticked) result.add(new LocalMedia(p));
        delivered = true;
        if (model.listener != null) model.listener.onResult(result);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (model != null && isFinishing()) {
            if (!delivered && model.listener != null) model.listener.onCancel();
            if (pending == model) pending = null;
        }
    }
}
