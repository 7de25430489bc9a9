package lip6.pastis.nfs;

/** The lock that nfs_server names for renames (renamelock); nothing takes it. */
class lock {
}
