/*
 * Provides equality checks for dashboard UI values: one compares recent logs while ignoring
 * status, the other decides whether successive (value, batch-syncing) pairs count as unchanged.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem

/**
 * 逐項比較 id、檔案路徑、偵測時間、開始時間與縮圖，不比較狀態。
 */
fun recentLogsSameIgnoringStatus(
    old: List<RecentFlightLogUiItem>,
    new: List<RecentFlightLogUiItem>,
): Boolean {
    // Lists of different sizes never match; otherwise items are compared by position, so a
    // reordered list counts as different.
    if (old.size != new.size) {
        return false
    }
    return old.indices.all { index ->
        val oldItem = old[index]
        val newItem = new[index]
        oldItem.id == newItem.id &&
            oldItem.filePath == newItem.filePath &&
            oldItem.detectedAtEpochMs == newItem.detectedAtEpochMs &&
            oldItem.startAtEpochMs == newItem.startAtEpochMs &&
            oldItem.thumbnailPath == newItem.thumbnailPath
    }
}

/**
 * 比較前後兩筆（內容, 是否正在批次上傳）：
 * - 批次剛結束（old=true → new=false）：回傳 false。
 * - 前後皆在批次中：回傳 [isSameDuringBatch] 的結果。
 * - 其他情況：內容與旗標皆相同時回傳 true。
 */
fun <T> freezeUiUpdatesWhileBatchSyncing(
    old: Pair<T, Boolean>,
    new: Pair<T, Boolean>,
    isSameDuringBatch: (T, T) -> Boolean = { _, _ -> false },
): Boolean {
    val (oldItem, oldFlag) = old
    val (newItem, newFlag) = new
    // Example: old=(a,true), new=(a,false) returns false even with a unchanged, so the end of a
    // batch always counts as a change.
    val batchJustEnded = oldFlag && !newFlag
    if (batchJustEnded) {
        return false
    }
    // With the default comparer this returns false.
    if (newFlag && oldFlag) {
        return isSameDuringBatch(oldItem, newItem)
    }
    return oldItem == newItem && oldFlag == newFlag
}
