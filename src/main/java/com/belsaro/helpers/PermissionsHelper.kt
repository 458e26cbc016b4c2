/*
 * Queries a map from permission names to Permission objects. It can join the display names of
 * matching permissions into an English list, test whether any requested permission matches, or
 * read a permission's order value.
 */
package com.belsaro.helpers

import com.belsaro.api.model.Permission

class PermissionsHelper {
    companion object {
        fun joinPermissionLabels(permissions: Array<String>,
                                 permissionsMapping: Map<String?, Permission>,
                                 forType: String,
                                 label: String): String {
            // Join the display names of the permissions matching the given type and label
            val permissionLabels = permissions.filter {
                // A name that is absent from the mapping fails this test and is dropped.
                permissionsMapping[it]?.type == forType && permissionsMapping[it]?.label == label
            }.map {
                permissionsMapping[it]?.displayName
            }

            return when {
                permissionLabels.size == 1 -> permissionLabels[0] ?: ""
                permissionLabels.size == 2 -> "${permissionLabels[0]} and ${permissionLabels[1]}"
                // Every label but the last is joined with commas, so Read, Write, Delete gives
                // "Read, Write and Delete".
                permissionLabels.size > 2 -> "${permissionLabels.slice(0..permissionLabels.size - 2).joinToString(", ")} and ${permissionLabels.last()}"
                else -> ""
            }
        }

        fun containsPermission(permissions: Array<String>,
                               permissionsMapping: Map<String?, Permission>,
                               label: String,
                               type: String): Boolean {
            return permissions.any {
                permissionsMapping[it]?.label == label && permissionsMapping[it]?.type == type
            }
        }

        fun getPermissionLevel(permissionsMapping: Map<String?, Permission>,
                               type: String,
                               label: String): Int {
            // Scans every mapping value, not only the requested names, and takes the first match
            // in the map's iteration order. With no match the level is 1.
            return permissionsMapping.values.firstOrNull() {
                it.label == label && it.type == type
            }?.order ?: 1
        }
    }

    class TripleThirdComparator<T> : Comparator<T> {
        /**
         * Only the Int third components are compared, and an element that is not a Triple fails
         * the cast at runtime.
         */
        override fun compare(a: T, b: T) = compareValues((a as Triple<String, String, Int>).third, (b as Triple<String, String, Int>).third)
    }
}
