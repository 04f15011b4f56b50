/*
 * Lists the activity's largeFiles, one row per FileItem with its name, formatted size and type
 * icon. The selection lives on the activity in selectedFiles and selectedSize. Clicks on the row
 * and on its checkbox share one toggle listener, which adds or removes the item and moves
 * selectedSize by its size, so the two always change together. After each toggle the delete button
 * is refreshed and the list is redrawn. A long press passes that one item to the activity's file
 * dialog.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;

/**
 * The rows of largeFiles. A tap on a row or its checkbox selects or unselects the file (selectedFiles,
 * selectedSize); a long press asks to delete that one file.
 */
final class LargeFilesAdapter extends ArrayAdapter {
    final LargeFilesActivity activity;

    /**
     * Holds a row's views, looked up once per inflated row, stored as the view's tag and read back
     * when the row is reused.
     */
    static final class ViewHolder {
        TextView nameView;
        TextView sizeView;
        ImageView iconView;
        CheckBox checkBox;
    }

    LargeFilesAdapter(LargeFilesActivity activity) {
        super(activity, R.layout.large_files_list_item);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // every refresh keeps the header, list, empty and content layouts in line with the list
        int count = activity.largeFiles.size();
        activity.headerLayout.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        activity.fileListView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        activity.emptyLayout.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        activity.contentLayout.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        return count;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Rows come from the activity's largeFiles, the same list that getCount counts.
        final FileItem item = (FileItem) activity.largeFiles.get(position);
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.large_files_list_item, parent, false);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.sizeView = (TextView) view.findViewById(R.id.size);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            holder.iconView = (ImageView) view.findViewById(R.id.file_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.nameView.setText(item.name);
        LargeFilesActivity.setFileIcon(holder.iconView, item.path);
        holder.sizeView.setText(BoosterUtils.formatFileSize(item.size));
        // The checkbox is set from selectedFiles on every bind, because a reused row may still
        // show the mark of another file.
        holder.checkBox.setChecked(activity.selectedFiles.contains(item));
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.selectedFiles.contains(item)) {
                    activity.selectedFiles.remove(item);
                    // Example: selecting files of 300 and 200 bytes gives selectedSize 500;
                    // unselecting the first brings it back to 200.
                    activity.selectedSize -= item.size;
                } else {
                    activity.selectedFiles.add(item);
                    activity.selectedSize += item.size;
                }
                LargeFilesActivity.updateDeleteButton(activity);
                notifyDataSetChanged();
            }
        };
        holder.checkBox.setOnClickListener(toggle);
        view.setOnClickListener(toggle);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LargeFilesActivity.showFileDialog(activity, activity, item);
                return true;
            }
        });
        return view;
    }
}
