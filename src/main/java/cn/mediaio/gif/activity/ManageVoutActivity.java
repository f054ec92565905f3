/*
 * Shows one output folder's files in a grid and lets the user tick and delete them. onCreate picks
 * the folder from the caller's "from" extra, binds fileItems to the grid through a SimpleAdapter,
 * and starts LoadFilesTask, which lists the folder off the main thread and swaps the result into
 * fileItems. A tap flips an item's tick, a long press opens VoutInfoPopup for its path, and the
 * delete button passes the activity to DeleteSelectedListener behind a ConfirmDialog.
 */
package cn.mediaio.gif.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import ad.config.FileUtils;
import app.dialog.ConfirmDialog;
import app.popup.CancelDeleteListener;
import app.popup.DeleteSelectedListener;
import app.popup.FileDateComparator;
import app.popup.RenameVoutListener;
import app.popup.VoutInfoPopup;
import cn.mediaio.gif.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the outputs of one kind newest first; items are checked by a tap and deleted together,
 * and a long press shows a file's info.
 */
public class ManageVoutActivity extends Activity {
    // 5 lists the GIFs, 0 the videos
    public int voutType = 0;
    /**
     * The adapter holds this very list, so it is only changed in place and never reassigned. Each
     * map holds the path, the name shown and a Boolean tick.
     */
    public final List<Map<String, Object>> fileItems = new ArrayList<>();
    public SimpleAdapter fileAdapter;
    public GridView fileGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_activity);
        // Only from=GifActivity gives type 5; any other extra, or none, gives 0.
        this.voutType = "GifActivity".equals(getIntent().getStringExtra("from")) ? 5 : 0;
        // The name goes to the TextView and the Boolean tick to the checkbox; the path key is not
        // bound and serves only the long press.
        this.fileAdapter = new SimpleAdapter(this, this.fileItems, R.layout.file_item, new String[]{"gridview_file_name", "gridview_checkbox"}, new int[]{R.id.file_name, R.id.file_checkbox});
        this.fileGrid = findViewById(R.id.file_grid);
        this.fileGrid.setAdapter(this.fileAdapter);
        this.fileGrid.setOnItemClickListener((parent, view, position, id) -> {
            Map<String, Object> item = this.fileItems.get(position);
            // Every item starts with Boolean.FALSE, so the cast and unboxing always find a value.
            item.put("gridview_checkbox", !(Boolean) item.get("gridview_checkbox"));
            this.fileAdapter.notifyDataSetChanged();
        });
        this.fileGrid.setOnItemLongClickListener((parent, view, position, id) -> {
            new VoutInfoPopup(this, view, (String) this.fileItems.get(position).get("gridview_file_url"), this.voutType).show();
            // Returning true consumes the long press, so the tick is not also flipped.
            return true;
        });
        findViewById(R.id.delete_button).setOnClickListener(view -> {
            ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.delete_confirm_text));
            dialog.confirmButton.setOnClickListener(new DeleteSelectedListener(this, dialog));
            dialog.cancelButton.setOnClickListener(new CancelDeleteListener(this, dialog));
            dialog.show();
        });
        // The grid stays empty until onPostExecute runs.
        new LoadFilesTask().execute();
    }

    /** Reads the folder of voutType anew, newest first, into fileItems. */
    public class LoadFilesTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {
        public LoadFilesTask() {
        }

        @Override
        protected List<Map<String, Object>> doInBackground(Void... params) {
            List<Map<String, Object>> items = new ArrayList<>();
            // listFiles gives null when the folder is missing or unreadable, and then the task
            // returns an empty list.
            File[] files = RenameVoutListener.voutDir(ManageVoutActivity.this.voutType).listFiles();
            if (files == null) {
                return items;
            }
            // Sorting happens before the items are built, so grid positions follow
            // FileDateComparator's order.
            Arrays.sort(files, new FileDateComparator());
            for (File file : files) {
                Map<String, Object> item = new HashMap<>();
                item.put("gridview_file_url", file.getAbsolutePath());
                item.put("gridview_file_name", FileUtils.getFileName(file.getPath()));
                item.put("gridview_checkbox", Boolean.FALSE);
                items.add(item);
            }
            return items;
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> items) {
            Log.v("ManageVoutActivity", "LoadFilesTask found " + items.size());
            // Runs on the main thread. The new items replace the old ones in place, so all ticks
            // are dropped, and the adapter is told to redraw.
            ManageVoutActivity.this.fileItems.clear();
            ManageVoutActivity.this.fileItems.addAll(items);
            ManageVoutActivity.this.fileAdapter.notifyDataSetChanged();
        }
    }
}
