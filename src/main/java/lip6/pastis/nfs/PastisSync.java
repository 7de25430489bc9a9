/*
 * Turns the callback-based `Pastis` operations into blocking calls for the NFS and mount servers.
 * Each method creates a fresh `SynchronousCallback` and passes it to the matching `fs` operation.
 * It then waits on it and casts the returned object to the result type that the operation is
 * expected to produce. Every operation is synchronized on this instance, so only one request at a
 * time passes through a given wrapper. A caller thread holds the lock for the whole wait.
 */
package lip6.pastis.nfs;

import lip6.pastis.CreateFlags;
import lip6.pastis.Handle;
import lip6.pastis.Name;
import lip6.pastis.Pastis;
import lip6.pastis.Path;
import lip6.pastis.PermMask;
import lip6.pastis.SetAttributes;
import lip6.pastis.block.DataBlock;
import lip6.pastis.misc.SynchronousCallback;
import lip6.pastis.result.CreateRes;
import lip6.pastis.result.GetattrRes;
import lip6.pastis.result.LookupRes;
import lip6.pastis.result.MkdirRes;
import lip6.pastis.result.PastisException;
import lip6.pastis.result.ReadRes;
import lip6.pastis.result.ReaddirRes;
import lip6.pastis.result.ReadlinkRes;
import lip6.pastis.result.RemoveRes;
import lip6.pastis.result.RenameRes;
import lip6.pastis.result.SetattrRes;
import lip6.pastis.result.SymlinkRes;
import lip6.pastis.result.WriteRes;
import lip6.pastis.sec.Authinfo;

/************************************************************
 * The Pastis interface to/from the NFS servers
 *
 ************************************************************/

public class PastisSync {
  /**
   * The wrapped asynchronous file system; every call is delegated to it.
   */
  private Pastis fs;

  private static void fatal(String s) {
    System.err.println(s);
    System.exit(0);
  }
  
  // ********************************************************************************
  // public functions
  // ********************************************************************************

  public PastisSync(Pastis fs) {
    this.fs = fs;
  }

  public Handle getRootHandle() {
    // Not synchronized and uses no callback, so it returns the root handle directly from the
    // wrapped file system.
    return this.fs.getRootHandle();
  }
    
  public synchronized CreateRes create(Handle dir, 
                                       Name name, 
                                       CreateFlags flags, 
                                       SetAttributes attributes, 
                                       Authinfo authinfo) 
  throws PastisException {
    // A new callback per call keeps results from different requests apart; `waitResult` blocks
    // until the operation completes and may throw `PastisException`.
    SynchronousCallback callback = new SynchronousCallback();
    this.fs.create(dir, name, flags, attributes, authinfo, callback);
    // The cast assumes `create` reports a `CreateRes`; any other result type fails here with a
    // `ClassCastException`.
    return (CreateRes) callback.waitResult();
  }

  public synchronized void access(Handle handle, PermMask requested, Authinfo authinfo) {
  }

  public synchronized WriteRes write(Handle file, 
                                     DataBlock data, 
                                     int offset, 
                                     Authinfo authinfo) 
  throws PastisException {
    SynchronousCallback callback = new SynchronousCallback();
    // `offset` is an `int`, so byte positions beyond `Integer.MAX_VALUE` cannot be expressed
    // through this wrapper.
    this.fs.write(file, data, offset, authinfo, callback);
    return (WriteRes) callback.waitResult();
  }  
  
  public synchronized ReadRes read(Handle file, int offset, 
                                   int length, Authinfo authinfo) 
  throws PastisException {
    SynchronousCallback callback = new SynchronousCallback();
    // `offset` and `length` are forwarded unchanged; any clamping to the file size is left to the
    // wrapped implementation.
    this.fs.read(file, offset, length, authinfo, callback);
    return (ReadRes) callback.waitResult();
  }  

  public synchronized LookupRes lookup(Handle dir, Name entry, Authinfo authinfo) 
  throws PastisException {  
    SynchronousCallback callback = new SynchronousCallback();
    // Resolves a single name inside `dir`, not a multi-component path.
    this.fs.lookup(dir, entry, authinfo, callback);
    return (LookupRes) callback.waitResult();
  }  
  
  
  public synchronized GetattrRes getattr(Handle entry, Authinfo authinfo) 
  throws PastisException {
    SynchronousCallback callback = new SynchronousCallback();
    this.fs.getattr(entry, authinfo, callback);
    return (GetattrRes) callback.waitResult();
  }
  
  
  public synchronized SetattrRes setattr(Handle entry, 
                                         SetAttributes attributes, 
                                         Authinfo authinfo) 
  throws PastisException {
    SynchronousCallback callback = new SynchronousCallback();
    // `attributes` is passed as a whole, so callers must fill it with the merged old and new
    // values (see `nfs_misc.update_attributes`).
    this.fs.setattr(entry, attributes, authinfo, callback);
    return (SetattrRes) callback.waitResult();
  }

  public synchronized void commit(Handle entry) 
  throws PastisException {
    SynchronousCallback callback = new SynchronousCallback();
    this.fs.commit(entry, callback);
    // The commit result is discarded; only completion, or a thrown `PastisException`, reaches the
    // caller.
    callback.waitResult();
  }
  
  public synchronized MkdirRes mkdir(Handle dir, 
                                     Name name, 
                                     SetAttributes dirAttributes, 
                                     Authinfo authinfo) 
  throws PastisException {
    SynchronousCallback callback = new SynchronousCallback();
    this.fs.mkdir(dir, name, dirAttributes, 
                        authinfo, callback);
    return (MkdirRes) callback.waitResult();    
  }

  public synchronized ReaddirRes readdir(Handle dir, Authinfo authinfo) 
  throws PastisException {
    SynchronousCallback callback = new SynchronousCallback();
    this.fs.readdir(dir, authinfo, callback);
    return (ReaddirRes) callback.waitResult();    
  }
  
  public synchronized SymlinkRes symlink(Handle dir, Name name, 
                                         Path link, SetAttributes attributes, 
                                         Authinfo authinfo) 
  throws PastisException {
    SynchronousCallback callback = new SynchronousCallback();
    // `link` is the symlink target path stored in the new entry `name` under `dir`.
    this.fs.symlink(dir, name, link, attributes, authinfo, callback);
    return (SymlinkRes) callback.waitResult();    
  }

  
  public synchronized ReadlinkRes readlink(Handle file, Authinfo authinfo) 
  throws PastisException {
    SynchronousCallback callback = new SynchronousCallback();
    this.fs.readlink(file, authinfo, callback);
    return (ReadlinkRes) callback.waitResult();    
  }
  
  public synchronized RemoveRes remove(Handle obj, Name entry, Authinfo authinfo) 
  throws PastisException {
    SynchronousCallback callback = new SynchronousCallback();
    // `obj` is the directory holding `entry`, mirroring how `lookup` takes a directory plus a
    // name.
    this.fs.remove(obj, entry, authinfo, callback);
    return (RemoveRes) callback.waitResult();    
  }
  
  /* renames from one directory to another, or within one */
  public synchronized RenameRes rename(Handle dir, Name sname, 
                                       Handle tdir, Name tname, 
                                       Authinfo authinfo) 
  throws PastisException {
    // The source `dir`/`sname` and target `tdir`/`tname` may name the same directory, which gives
    // a rename in place.
    SynchronousCallback callback = new SynchronousCallback();
    this.fs.rename(dir, sname, tdir, tname, authinfo, callback);
    return (RenameRes) callback.waitResult();    
  }
  
  public synchronized void link() {
  }

  public synchronized void rmdir() {
  }

  public synchronized void rename() {
  }

  public void printStats() {
  }
}
