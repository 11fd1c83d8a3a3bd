/*
 * Compares version strings numerically, part by part, treating missing trailing parts as zero.
 */
package com.elvitec.curo.flightlog.domain.appupdate

object AppVersionComparator {
  fun isRemoteNewer(currentVersion: String, remoteVersion: String): Boolean {
    // True only when remote is strictly greater; equal versions give false.
    return compare(currentVersion, remoteVersion) < 0
  }

  fun compare(left: String, right: String): Int {
    val leftParts = parseVersionParts(left)
    val rightParts = parseVersionParts(right)
    val maxSize = maxOf(leftParts.size, rightParts.size)
    // Example: "1.2" vs "1.2.1" parses to [1,2] and [1,2,1]; at index 2, 0 vs 1 returns negative.
    // "1.2" and "1.2.0" compare equal.
    repeat(maxSize) { index ->
      val leftValue = leftParts.getOrElse(index) { 0 }
      val rightValue = rightParts.getOrElse(index) { 0 }
      if (leftValue != rightValue) return leftValue.compareTo(rightValue)
    }
    return 0
  }

  // Keeps only the digits of each '.', '-' or '_' separated part; parts without a number are dropped.
  private fun parseVersionParts(version: String): List<Int> =
    version.trim()
      .split('.', '-', '_')
      .mapNotNull { part -> part.filter { it.isDigit() }.toIntOrNull() }
}
