/*
 * Expandable list adapter that reads straight from activity.rootJunk, whose children are the
 * groups; a null root gives no groups. Rows change with activity.scanFinished: before it, a group
 * shows its type icon and clicks do nothing; after it, an arrow and a three-state checkbox show.
 * Checkbox clicks change TreeNode states and move activity.junkTotal. Child clicks also keep the
 * group's backupSize equal to the checked part of its children. refresh() then redraws the total
 * and turns the bottom button on or off.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.idunnololz.widgets.AnimatedExpandableListView;
import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.bean.TreeNode;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.squareup.picasso.Picasso;

/**
 * The junk groups of the page's tree and their items. While the scan runs a group shows a spinner
 * or a done mark; on the result each group and item has a checkbox that moves the total.
 */
final class JunkListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    final JunkCleanActivity activity;
    private final LayoutInflater inflater;

    JunkListAdapter(JunkCleanActivity activity, Context context) {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Nothing is cached: every call reads activity.rootJunk, so the list follows whatever tree
        // is in place at that moment.
        return activity.rootJunk == null ? null : activity.rootJunk.getChild(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return activity.rootJunk == null ? 0 : activity.rootJunk.getChildCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /** A thumbnail group is one row: the group itself. */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        TreeNode group = (TreeNode) getGroup(groupPosition);
        if (group == null) {
            return null;
        }
        return group.type != TreeNode.ItemType.THUMBNAIL ? group.getChild(childPosition) : group;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique while groups have fewer than 1000 children; for example, group 2 child 5 gives
        // 2005, while group 1 child 1000 would equal group 2 child 0.
        return groupPosition * 1000 + childPosition;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        TreeNode group = (TreeNode) getGroup(groupPosition);
        if (group == null) {
            return 0;
        }
        // A thumbnail group counts as one row, which matches getChild returning the group itself.
        return group.type != TreeNode.ItemType.THUMBNAIL ? group.getChildCount() : 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final TreeNode group = (TreeNode) getGroup(groupPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.junk_list_group, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);
        ImageView checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
        // Views are looked up first, so a null group still returns the inflated row unchanged.
        if (group == null) {
            return convertView;
        }
        if (!activity.scanFinished) {
            icon.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.GONE);
            // A type outside these four cases keeps whatever image the icon view already had.
            switch (group.type) {
                case TreeNode.ItemType.CACHE:
                    icon.setImageResource(R.drawable.ic_junk_cache);
                    break;
                case TreeNode.ItemType.THUMBNAIL:
                    icon.setImageResource(R.drawable.ic_junk_thumbnails);
                    break;
                case TreeNode.ItemType.MEMORY:
                    icon.setImageResource(R.drawable.ic_junk_memory);
                    break;
                case TreeNode.ItemType.APK:
                    icon.setImageResource(R.drawable.ic_junk_apk);
                    break;
            }
        } else {
            icon.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
            arrow.setImageResource(isExpanded ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(group.name == null ? "" : group.name);
        ((TextView) convertView.findViewById(R.id.size)).setText(BoosterUtils.formatFileSize(group.size));
        // This check does not depend on scanFinished: a SCANNING group spins whatever the scan
        // flag says.
        if (group.state == TreeNode.SelectMode.SCANNING) {
            checkbox.setImageResource(R.drawable.ic_junk_item_scanning);
            // Starting only when no animation is attached keeps a redraw from restarting the spin.
            if (checkbox.getAnimation() == null) {
                checkbox.startAnimation(activity.rotateAnimation);
            }
        } else {
            // Clears the spin a recycled row may still carry from a scanning group.
            if (checkbox.getAnimation() != null) {
                checkbox.clearAnimation();
            }
            if (!activity.scanFinished) {
                checkbox.setImageResource(R.drawable.ic_junk_item_done);
            } else if (group.state == TreeNode.SelectMode.CHECKED) {
                checkbox.setImageResource(R.drawable.checkbox_selected);
            } else if (group.state == TreeNode.SelectMode.PARTIAL) {
                checkbox.setImageResource(R.drawable.checkbox_selected_part);
            } else {
                checkbox.setImageResource(R.drawable.checkbox_normal);
            }
        }
        // A new listener is set on each bind and captures this row's group, so a recycled row
        // never acts on its old group.
        convertView.findViewById(R.id.checkbox_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.scanFinished) {
                    return;
                }
                if (group.type == TreeNode.ItemType.THUMBNAIL) {
                    toggleItem(group);
                    return;
                }
                // Example: a PARTIAL group of 500 with backupSize 200 becomes CHECKED and
                // junkTotal grows by 500 - 200 = 300, while clicking a CHECKED group of 500 takes
                // 500 off.
                if (group.state == TreeNode.SelectMode.CHECKED) {
                    group.applyState(TreeNode.SelectMode.UNCHECKED);
                    activity.junkTotal -= group.size;
                } else {
                    // The part already counted (backupSize) is taken off before the full size
                    // is added.
                    activity.junkTotal -= group.backupSize;
                    group.applyState(TreeNode.SelectMode.CHECKED);
                    activity.junkTotal += group.size;
                }
                refresh();
            }
        });
        return convertView;
    }

    @Override
    public View getRealChildView(final int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        // For a thumbnail group this is the group node itself.
        final TreeNode child = (TreeNode) getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.junk_list_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        if (child == null) {
            return convertView;
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(child.name);
        ((TextView) convertView.findViewById(R.id.size)).setText(BoosterUtils.formatFileSize(child.size));
        // The icon URI is built from originalName for cache and memory items and from summary for
        // APK items, then loaded through loadIcon.
        if (child.type == TreeNode.ItemType.CACHE || child.type == TreeNode.ItemType.MEMORY) {
            loadIcon(icon, "pkg://" + child.originalName);
        } else if (child.type == TreeNode.ItemType.THUMBNAIL) {
            // The tag is cleared so that a later loadIcon on this recycled row loads again instead
            // of matching an old URI.
            icon.setTag(null);
            icon.setImageResource(R.drawable.ic_junk_item_thumbnails);
        } else if (child.type == TreeNode.ItemType.APK) {
            loadIcon(icon, "apk://" + child.summary);
        }
        ((ImageView) convertView.findViewById(R.id.checkbox)).setImageResource(
                child.state == TreeNode.SelectMode.CHECKED ? R.drawable.checkbox_selected : R.drawable.checkbox_normal);
        convertView.findViewById(R.id.checkbox_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.scanFinished) {
                    return;
                }
                if (child.type == TreeNode.ItemType.THUMBNAIL) {
                    toggleItem(child);
                    return;
                }
                // The group is looked up by position at click time, not at bind time.
                TreeNode group = (TreeNode) getGroup(groupPosition);
                // Example: a group of 500 with unchecked children of 300 and 200; checking 300
                // makes backupSize 300, which is neither 0 nor 500, so the group is PARTIAL;
                // checking 200 too reaches 500 and CHECKED.
                if (child.state == TreeNode.SelectMode.CHECKED) {
                    child.applyState(TreeNode.SelectMode.UNCHECKED);
                    activity.junkTotal -= child.size;
                    group.backupSize -= child.size;
                } else {
                    child.applyState(TreeNode.SelectMode.CHECKED);
                    activity.junkTotal += child.size;
                    group.backupSize += child.size;
                }
                // The group follows its checked part: none, all or some.
                if (group.backupSize == 0) {
                    group.state = TreeNode.SelectMode.UNCHECKED;
                } else if (group.backupSize == group.size) {
                    group.state = TreeNode.SelectMode.CHECKED;
                } else {
                    group.state = TreeNode.SelectMode.PARTIAL;
                }
                refresh();
            }
        });
        return convertView;
    }

    /** The icon is requested again only when the row shows another item. */
    private void loadIcon(ImageView icon, String uri) {
        if (icon.getTag() == null || !icon.getTag().equals(uri)) {
            // The default app icon is shown while loading and on error; the tag is set so that the
            // next bind with the same URI skips the request.
            Picasso.with(activity).load(uri).error(android.R.drawable.sym_def_app_icon)
                    .placeholder(android.R.drawable.sym_def_app_icon).into(icon, null);
            icon.setTag(uri);
        }
    }

    /** Flips the node as a whole and moves the total by its full size. */
    private void toggleItem(TreeNode item) {
        // Used for thumbnail nodes, which move only junkTotal and never a group's backupSize.
        if (item.state == TreeNode.SelectMode.CHECKED) {
            activity.junkTotal -= item.size;
            item.applyState(TreeNode.SelectMode.UNCHECKED);
        } else {
            activity.junkTotal += item.size;
            item.applyState(TreeNode.SelectMode.CHECKED);
        }
        refresh();
    }

    /**
     * Redraws the total and the list; the clean button is off only when every group is unchecked.
     */
    private void refresh() {
        // Run directly on the calling thread, not posted, with false and an empty string.
        new ProgressStatusRunnable(activity, false, "").run();
        boolean allClear = true;
        for (int i = 0; i < getGroupCount(); i++) {
            TreeNode group = (TreeNode) getGroup(i);
            // Any state other than UNCHECKED, including PARTIAL, keeps the button on.
            if (group != null && group.state != TreeNode.SelectMode.UNCHECKED) {
                allClear = false;
                break;
            }
        }
        if (allClear) {
            activity.bottomButton.setBackgroundColor(
                    activity.getResources().getColor(R.color.guide_start_btn_color_disabled));
            // Removing the listener, not just changing the color, stops clicks while nothing is
            // selected.
            activity.bottomButton.setOnClickListener(null);
        } else {
            activity.bottomButton.setBackgroundResource(R.drawable.guide_start_btn_bg);
            // The activity's bottomButtonListener is put back as soon as any group is selected
            // again.
            activity.bottomButton.setOnClickListener(activity.bottomButtonListener);
        }
    }
}
