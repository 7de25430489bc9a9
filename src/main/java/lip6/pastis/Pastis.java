/*
 * Declares the file system as calls that report through a SynchronousCallback rather than a return
 * value, so a caller passes one in and then waits on it; getRootHandle alone returns directly.
 * Handles come from getRootHandle, lookup, create and mkdir, and callers pass them back in later
 * calls. In PastisImpl, initialize must store the root before other calls on an empty store, and
 * commit is what writes a cached file's changes.
 */
package lip6.pastis;

import lip6.pastis.block.DataBlock;
import lip6.pastis.misc.SynchronousCallback;
import lip6.pastis.sec.Authinfo;

/**
 * The file system.  Each call delivers its result object, or a
 * PastisException, to the callback it is given.
 */
public interface Pastis {
  void initialize(SynchronousCallback cb);

  Handle getRootHandle();

  void create(Handle dir, Name name, CreateFlags flags, SetAttributes attributes,
              Authinfo authinfo, SynchronousCallback cb);

  void write(Handle file, DataBlock data, int offset, Authinfo authinfo, SynchronousCallback cb);

  void read(Handle file, int offset, int length, Authinfo authinfo, SynchronousCallback cb);

  void lookup(Handle dir, Name entry, Authinfo authinfo, SynchronousCallback cb);

  void getattr(Handle entry, Authinfo authinfo, SynchronousCallback cb);

  void setattr(Handle entry, SetAttributes attributes, Authinfo authinfo, SynchronousCallback cb);

  /**
   * The one call that takes no Authinfo.
   */
  void commit(Handle entry, SynchronousCallback cb);

  void mkdir(Handle dir, Name name, SetAttributes attributes, Authinfo authinfo,
             SynchronousCallback cb);

  void readdir(Handle dir, Authinfo authinfo, SynchronousCallback cb);

  void symlink(Handle dir, Name name, Path link, SetAttributes attributes,
               Authinfo authinfo, SynchronousCallback cb);

  void readlink(Handle file, Authinfo authinfo, SynchronousCallback cb);

  void remove(Handle dir, Name entry, Authinfo authinfo, SynchronousCallback cb);

  void rename(Handle sdir, Name sname, Handle tdir, Name tname, Authinfo authinfo,
              SynchronousCallback cb);
}
