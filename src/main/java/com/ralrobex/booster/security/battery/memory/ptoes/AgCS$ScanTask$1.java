package com.ralrobex.booster.security.battery.memory.ptoes;

import com.ralrobex.booster.security.battery.memory.bean.TreeNode;
import com.ralrobex.booster.security.battery.memory.util.MemoryScanner;

/**
 * Turns each process reported by the memory scanner into a TreeNode for the service callback.
 */
final class AgCS$ScanTask$1 implements MemoryScanner.ProcessMemoryListener {
    final AgCS.ScanTask parent;

    AgCS$ScanTask$1(AgCS.ScanTask scanTask) {
        this.parent = scanTask;
    }

    @Override
    public final void onProcessMemory(String appName, long cacheSize, int progress) {
        // The node is built even when the check below drops it. Progress is passed on unchanged.
        TreeNode treeNode = new TreeNode(this.parent.service, appName, TreeNode.ItemType.PROCESS, cacheSize, TreeNode.SelectMode.MODE_RESTORE, false);
        // Only report while the listener is set, this task is active and the service is still scanning
        if (this.parent.service.listener != null && this.parent.active && this.parent.service.isScanning()) {
            AgCS.JunkCleanListener listener = this.parent.service.listener;
            listener.onMemoryProgress(treeNode, progress);
        }
    }
}
