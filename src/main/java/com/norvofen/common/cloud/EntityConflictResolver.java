/*
 * resolveConflict receives the local, remote and merge entities and returns the entity to use.
 */
package com.norvofen.common.cloud;

public interface EntityConflictResolver {
    HamroCloudEntity resolveConflict(HamroCloudEntity local, HamroCloudEntity remote, HamroCloudEntity merge);
}
