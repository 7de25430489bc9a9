/*
 * Holds stateless helpers shared by the NFS side. They convert Pastis `Attributes` into the NFS
 * `fattr` wire record and merge an NFS `sattr` into a `SetAttributes` copy of the old values.
 * Other helpers pack and unpack 4-byte little-endian integers and request garbage collection on
 * unmount. Conversion tracing goes through `i` whenever the constant `t` is true.
 */
package lip6.pastis.nfs;

import lip6.pastis.Attributes;
import lip6.pastis.SetAttributes;
import lip6.pastis.misc.Trace;
import lip6.pastis.nfs.nfs_auto.fattr;
import lip6.pastis.nfs.nfs_auto.nfstime;
import lip6.pastis.nfs.nfs_auto.sattr;

/**
 * 
 * Miscelaneous nfs functions.
 *
 */
public class nfs_misc
{
  /**
   * These are the standard Unix file-type bits, which `fill_attributes` ORs into the NFS mode
   * before the permission bits.
   */
  public static final int MISC_STFILE = 0x8000;
  public static final int MISC_STDIR = 0x4000;
  public static final int MISC_STSYMLINK = 0xa000;

  public static void clean()
  {
    System.gc();
  }

  /**
   * Little-endian: `b[0]` is the least significant byte, so `{1,0,0,0}` gives 1 and `{0,1,0,0}`
   * gives 256. The array must hold at least 4 bytes.
   */
  public static int byte_to_int(byte[] b)
  {
    return (b[0] & 0xFF) | 
      ((b[1] & 0xFF) << 8) | 
      ((b[2] & 0xFF) << 16) | 
      ((b[3] & 0xFF) << 24);
  }

  /**
   * Inverse of `byte_to_int`, filling `b[0..3]` in place; for example, 258 gives `{2,1,0,0}`.
   */
  public static void int_to_byte(int l, byte[] b)
  {
    b[0] = (byte) (l & 0xFF);
    b[1] = (byte) ((l >>> 8) & 0xFF);
    b[2] = (byte) ((l >>> 16) & 0xFF);
    b[3] = (byte) ((l >>> 24) & 0xFF);
  }

  /**
   * Translates attributes from the jPastis format to the NFS one.
   * 
   * @param ja The jPastis attributes.
   * @param isDirectory If it is a directory.
   * @param na The transfer format, filled in place.
   */
  public static void fill_attributes(Attributes ja, boolean isDirectory,
                                     fattr na)
  {
    na.mode = 0;
    // The size is narrowed to `int`, so sizes above 2^31-1 wrap around.
    na.size = (int)ja.getSize();
    na.type = 0;

    // Pastis types 0, 1 and 2 map to NFS types 1 (regular), 2 (directory) and 5 (symlink). Any
    // other value leaves the type at 0 and adds no type bits.
    switch (ja.getType()) 
    {
    case 0:
      /* regular file */
      na.type = 1;
      na.mode |= MISC_STFILE;
      if (t) {i("fill_attributes: FILE, size=" + na.size);}
      break;
    case 1:
      /* directory */
      na.type = 2;
      na.mode |= MISC_STDIR;
      // A directory of size 0 is reported with size 1, which also gives it one block below.
      if (na.size == 0) 
      {
        na.size = 1;
      }
      if (t) {i("fill_attributes: DIR, size=" + na.size);}
      break;
    case 2:
      /* symbolic link */
      na.type = 5;
      na.mode |= MISC_STSYMLINK;
      if (t) {i("fill_attributes: SYMLINK, size=" + na.size);}
      break;
    default:
      break;
    }

    na.mode |= ja.getPermInfo().getMode();
    na.nlink = 10;
    na.uid = ja.getPermInfo().getAuthinfo().getUid();
    na.gid = ja.getPermInfo().getAuthinfo().getGid();
    na.blocksize = 512;
    na.rdev = 19;
    // Rounds up to whole 512-byte blocks; for example, size 1000 gives (1000+511)/512 = 2. At size
    // 0, `blocks` keeps whatever `na` already held.
    if (na.size != 0) 
    {
      na.blocks = (na.size + na.blocksize - 1) / na.blocksize;
    }
    na.fsid = 10;
    na.fileid = (int) ja.getFileId();
    na.atime = new nfstime();
    // Pastis times are in milliseconds; for example, 1234567 ms splits into 1234 s and 567000 µs.
    na.atime.seconds = (int)(ja.getAtime() / 1000L);
    na.atime.useconds = (int)(ja.getAtime() % 1000L) * 1000;
    na.mtime = new nfstime();
    na.mtime.seconds = (int)(ja.getMtime() / 1000L);
    na.mtime.useconds = (int)(ja.getMtime() % 1000L) * 1000;
    na.ctime = new nfstime();
    na.ctime.seconds = (int)(ja.getCtime() / 1000L);
    na.ctime.useconds = (int)(ja.getCtime() % 1000L) * 1000;
  }

  public static void showAttr(sattr attr)
  {    
    System.err.println("showAttr: mode=" + attr.mode);
    System.err.println("showAttr: uid=" + attr.uid);
    System.err.println("showAttr: gid=" + attr.gid);
    System.err.println("showAttr: size=" + attr.size);
    System.err.println("showAttr: atime=" + attr.atime.seconds);
    System.err.println("showAttr: mtime=" + attr.mtime.seconds);
  }

  public static SetAttributes update_attributes(Attributes old,
                                         sattr attr)
  {
    // Starts from the old attributes, so fields the client leaves unset keep their values.
    SetAttributes res = new SetAttributes(old);
    // In an NFS `sattr`, -1 (`~0`) marks a field the client does not set. Only mode, size, atime
    // and mtime are applied; `uid` and `gid` are ignored.
    if (attr.mode != ~0) 
    {
      res.getPermInfo().setMode(attr.mode);
    }
    if (attr.size != ~0) 
    {
      res.setSize(attr.size);
    }
    if (attr.atime.seconds != ~0) 
    {
      // Converts seconds to milliseconds; the `useconds` part is dropped.
      res.setAtime(((long)attr.atime.seconds) * 1000);
    }
    if (attr.mtime.seconds != ~0) 
    {
      res.setMtime(((long)attr.mtime.seconds) * 1000);
    }
    return res;
  }


  /**
   * Always true, so every conversion trace in this class is emitted.
   */
  private static final boolean t = true;
  private static void i(String str)
  {
    Trace.i(1, "nfs_misc." + str);
  }
}
