/*
 * Builds small TreeNode trees by hand and checks how sizes add up, how a select state passes to
 * children, and how recalculateSize prunes. Each node starts in SCANNING; addChild adds the
 * child's size to the parent, applyState sets state and backupSize, and recalculateSize rebuilds
 * the children and size from those states. The second test sets backupSize and state by hand in
 * the way the test says the junk screen leaves them, so recalculateSize can read them.
 */
package com.ralrobex.booster.security.battery.memory.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.ralrobex.booster.security.battery.memory.bean.TreeNode.ItemType;
import com.ralrobex.booster.security.battery.memory.bean.TreeNode.SelectMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The junk tree's select and size rules, which the junk clean screen and its clean task rest on. */
@RunWith(RobolectricTestRunner.class)
public class TreeNodeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private TreeNode node(String name, int type, long size, boolean isGroup) {
        // Every node here starts in SCANNING; the type and size come from the arguments, and a
        // group is one made with isGroup true.
        return new TreeNode(context, name, type, size, SelectMode.SCANNING, isGroup);
    }

    @Test
    public void checkingPassesDownToEveryItemWhilePartialStaysOnTheNode() {
        TreeNode group = node("Thumbnails", ItemType.THUMBNAIL, 0, true);
        TreeNode small = node("a.jpg", ItemType.THUMBNAIL, 100, false);
        TreeNode big = node("b.jpg", ItemType.THUMBNAIL, 200, false);
        group.addChild(small);
        group.addChild(big);
        // The group starts at size 0, and adding the 100 and 200 byte children brings it to 300.
        assertEquals(300, group.size);

        group.applyState(SelectMode.CHECKED);
        // Checking a group sets its backupSize to the whole 300, the size that is marked for
        // cleaning.
        assertEquals(300, group.backupSize);
        assertEquals(SelectMode.CHECKED, small.state);
        assertEquals(SelectMode.CHECKED, big.state);

        // PARTIAL changes only the node; the child that was checked stays checked.
        group.applyState(SelectMode.PARTIAL);
        assertEquals(SelectMode.CHECKED, big.state);
        group.applyState(SelectMode.UNCHECKED);
        // Unchecking drops backupSize to 0 and passes UNCHECKED on to each child.
        assertEquals(0, group.backupSize);
        assertEquals(SelectMode.UNCHECKED, big.state);
    }

    @Test
    public void recalculateSizeDropsUncheckedNodesAndKeepsTheCheckedSize() {
        TreeNode root = node("root", ItemType.ROOT, 0, true);
        TreeNode thumbnails = node("Thumbnails", ItemType.THUMBNAIL, 0, true);
        TreeNode apks = node("APKs", ItemType.APK, 0, true);
        TreeNode kept = node("a.jpg", ItemType.THUMBNAIL, 100, false);
        TreeNode dropped = node("b.jpg", ItemType.THUMBNAIL, 200, false);
        thumbnails.addChild(kept);
        thumbnails.addChild(dropped);
        apks.addChild(node("old.apk", ItemType.APK, 50, false));
        root.addChild(thumbnails);
        root.addChild(apks);
        // findChildByType returns the direct child of that type, and null when there is none.
        assertSame(apks, root.findChildByType(ItemType.APK));
        assertNull(thumbnails.findChildByType(ItemType.MEMORY));

        // As the junk screen leaves it: one thumbnail unchecked, APKs unchecked, the root partial.
        thumbnails.applyState(SelectMode.CHECKED);
        dropped.applyState(SelectMode.UNCHECKED);
        // Only the child's state changes on its own, so the parent's checked size is lowered by
        // hand: 300 - 200 = 100.
        thumbnails.backupSize -= dropped.size;
        thumbnails.state = SelectMode.PARTIAL;
        apks.applyState(SelectMode.UNCHECKED);
        root.applyState(SelectMode.PARTIAL);

        // Unchecked nodes (b.jpg and the whole APK group) are removed, and the thumbnail group's
        // size becomes its checked size of 100.
        root.recalculateSize();
        assertEquals(Arrays.asList(thumbnails), root.children);
        assertEquals(Arrays.asList(kept), thumbnails.children);
        assertEquals(100, thumbnails.size);
    }
}
