/*
 * Each public call wraps its work in a Call that deliver runs at once on the caller's thread,
 * handing the value or PastisException to the callback. Reads go through load, which tries the
 * cache before deserializing the inode block and, for a file, fetching its data block. Writes go
 * through store, which puts the data under a fresh id before the inode that names it. Only files
 * and symbolic links are cached, so directories are read anew and stored on every change.
 */
package lip6.pastis;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

import lip6.pastis.block.BlockId;
import lip6.pastis.block.DataBlock;
import lip6.pastis.misc.SynchronousCallback;
import lip6.pastis.past.PastBlockStore;
import lip6.pastis.result.CreateRes;
import lip6.pastis.result.Entry;
import lip6.pastis.result.EntryNotFoundException;
import lip6.pastis.result.GetattrRes;
import lip6.pastis.result.LookupRes;
import lip6.pastis.result.MkdirRes;
import lip6.pastis.result.NetworkErrorException;
import lip6.pastis.result.PastisException;
import lip6.pastis.result.ReadRes;
import lip6.pastis.result.ReaddirRes;
import lip6.pastis.result.ReadlinkRes;
import lip6.pastis.result.RemoveRes;
import lip6.pastis.result.RenameRes;
import lip6.pastis.result.SetattrRes;
import lip6.pastis.result.StaleHandleException;
import lip6.pastis.result.SymlinkRes;
import lip6.pastis.result.WriteRes;
import lip6.pastis.sec.Authinfo;
import lip6.pastis.sec.PermInfo;
import lip6.pastis.sec.SecurityController;

/**
 * The file system over a block store.  An inode is a block under the id of
 * its handle; a file's bytes are one more block, whose id the inode keeps.
 * Directory changes reach the store at once.  Files and symbolic links are
 * cached once read: their writes and setattr stay in the cache until
 * commit, which stores them and drops them from the cache.
 */
public class PastisImpl implements Pastis {
  private static final int FILE = 0;
  private static final int DIRECTORY = 1;
  private static final int SYMLINK = 2;

  /**
   * Serialized whole as an inode block: content is null while a file is empty, link is set only
   * for symbolic links, and entries only for directories, in the order names were added.
   */
  private static class Inode implements Serializable {
    Attributes attr;
    BlockId content;
    String link;
    LinkedHashMap<String, BlockId> entries;
    /**
     * Not serialized; load refills it for files only, and store takes non-null as the sign of a
     * file.
     */
    transient byte[] data;
    transient boolean dirty;
  }

  private interface Call {
    Object run() throws PastisException;
  }

  private final PastBlockStore inodeStore;
  private final PastBlockStore contentStore;
  /**
   * Files and symbolic links with changes not yet stored; an entry leaves only through commit.
   */
  private final Hashtable<Handle, Inode> cache = new Hashtable<>();
  private final SecureRandom random = new SecureRandom();
  /**
   * The SHA-256 of "/", the same 32 bytes on every instance, so an instance built anew over the
   * same store finds the same root.
   */
  private final Handle root;

  public PastisImpl(PastBlockStore inodeStore, PastBlockStore contentStore,
                    SecurityController sec) {
    this.inodeStore = inodeStore;
    this.contentStore = contentStore;
    try {
      MessageDigest sha = MessageDigest.getInstance("SHA-256");
      root = new Handle(new BlockId(sha.digest("/".getBytes(StandardCharsets.UTF_8))));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Runs synchronously, so the callback holds its outcome before the public method returns; other
   * exceptions leave the method without reaching cb.
   */
  private static void deliver(SynchronousCallback cb, Call call) {
    try {
      cb.done(call.run());
    } catch (PastisException e) {
      cb.failed(e);
    }
  }

  /**
   * Reads the first four bytes as a big-endian int and masks off the sign bit, so bytes 80 00 00
   * 01 give 1. Ids that agree in those 31 bits share a file id.
   */
  private static long fileId(BlockId id) {
    return ByteBuffer.wrap(id.raw()).getInt() & 0x7fffffffL;
  }

  /**
   * A cached inode is returned as is, with its uncommitted changes; otherwise a missing block
   * means a stale handle and an unreadable one means a network error.
   */
  private Inode load(Handle h) throws PastisException {
    Inode inode = cache.get(h);
    if (inode != null) {
      return inode;
    }
    byte[] block = inodeStore.fetch(h.id);
    if (block == null) {
      throw new StaleHandleException("no inode for this handle");
    }
    try {
      inode = (Inode) new ObjectInputStream(new ByteArrayInputStream(block)).readObject();
    } catch (IOException | ClassNotFoundException e) {
      throw new NetworkErrorException("unreadable inode: " + e);
    }
    if (inode.attr.type == FILE) {
      inode.data = inode.content == null ? new byte[0] : contentStore.fetch(inode.content);
      if (inode.data == null) {
        throw new NetworkErrorException("the data block of a file is missing");
      }
    }
    // Directories stay out of the cache, so whoever changes one must store it.
    if (inode.attr.type != DIRECTORY) {
      cache.put(h, inode);
    }
    return inode;
  }

  /**
   * Stores the data first, under a fresh id even when it is unchanged, so the serialized inode
   * names the new block; empty data stores no block and leaves content null.
   */
  private void store(BlockId id, Inode inode) {
    if (inode.data != null) {
      inode.content = null;
      if (inode.data.length > 0) {
        inode.content = newId();
        contentStore.store(inode.content, inode.data);
      }
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(inode);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    inodeStore.store(id, bytes.toByteArray());
  }

  private BlockId newId() {
    byte[] id = new byte[32];
    random.nextBytes(id);
    return new BlockId(id);
  }

  private static BlockId entry(Inode dir, Name name) throws PastisException {
    BlockId id = dir.entries.get(name.toString());
    if (id == null) {
      throw new EntryNotFoundException("no entry " + name);
    }
    return id;
  }

  /** Stores a new inode of the given type under id. */
  private void storeNew(BlockId id, int type, SetAttributes attr, String link) {
    // The caller's object becomes the inode's attributes, with type, file id and ctime written
    // over what it held.
    Inode inode = new Inode();
    attr.type = type;
    attr.fileId = fileId(id);
    attr.ctime = System.currentTimeMillis();
    inode.attr = attr;
    inode.link = link;
    inode.entries = type == DIRECTORY ? new LinkedHashMap<>() : null;
    inode.data = type == FILE ? new byte[0] : null;
    store(id, inode);
  }

  /** Adds a new inode under name to the directory, or gives the one the name holds. */
  private Handle add(Handle dh, Name name, int type, SetAttributes attr, String link)
    throws PastisException {
    // An existing name returns its handle with no type check and nothing stored, and the
    // attributes are dropped; otherwise the new inode is stored before the directory that names
    // it.
    Inode dir = load(dh);
    BlockId id = dir.entries.get(name.toString());
    if (id == null) {
      id = newId();
      storeNew(id, type, attr, link);
      dir.entries.put(name.toString(), id);
      store(dh.id, dir);
    }
    return new Handle(id);
  }

  public void initialize(SynchronousCallback cb) {
    deliver(cb, () -> {
      // Creates the root only when the store lacks it, so existing contents are kept.
      if (inodeStore.fetch(root.id) == null) {
        SetAttributes attr = new SetAttributes();
        PermInfo pi = new PermInfo();
        pi.setMode(0755);
        pi.setAuthinfo(new Authinfo());
        attr.setPermInfo(pi);
        attr.setAtime(System.currentTimeMillis());
        attr.setMtime(attr.getAtime());
        storeNew(root.id, DIRECTORY, attr, null);
      }
      return null;
    });
  }

  public Handle getRootHandle() {
    return root;
  }

  public void create(Handle dir, Name name, CreateFlags flags, SetAttributes attributes,
                     Authinfo authinfo, SynchronousCallback cb) {
    deliver(cb, () -> {
      Handle h = add(dir, name, FILE, attributes, null);
      return new CreateRes(h, load(h).attr);
    });
  }

  public void write(Handle file, DataBlock data, int offset, Authinfo authinfo,
                    SynchronousCallback cb) {
    deliver(cb, () -> {
      Inode inode = load(file);
      // The block's own offset adds to the argument: 0 plus 5 with five bytes gives position 5 and
      // end 10, growing a 5-byte file to 10, and any gap is zero-filled.
      int position = data.getOffset() + offset;
      int end = position + data.getData().length;
      if (end > inode.data.length) {
        inode.data = Arrays.copyOf(inode.data, end);
      }
      System.arraycopy(data.getData(), 0, inode.data, position, data.getData().length);
      // The size is the array length, not end, so a write inside the file keeps the size.
      inode.attr.size = inode.data.length;
      inode.attr.mtime = System.currentTimeMillis();
      inode.dirty = true;
      return new WriteRes(inode.attr);
    });
  }

  public void read(Handle file, int offset, int length, Authinfo authinfo,
                   SynchronousCallback cb) {
    deliver(cb, () -> {
      Inode inode = load(file);
      // Both ends are clamped to the data, in long so the sum cannot overflow: with 10 bytes,
      // offset 5 and length 3 give 5 to 8, while offset 20 and length 10 give 10 to 10, which is
      // no bytes.
      int from = Math.min(offset, inode.data.length);
      int to = (int) Math.min((long) offset + length, inode.data.length);
      byte[] bytes = Arrays.copyOfRange(inode.data, from, Math.max(from, to));
      return new ReadRes(new DataBlock(offset, bytes), inode.attr);
    });
  }

  public void lookup(Handle dir, Name entry, Authinfo authinfo, SynchronousCallback cb) {
    deliver(cb, () -> {
      Handle h = new Handle(entry(load(dir), entry));
      return new LookupRes(h, load(h).attr);
    });
  }

  public void getattr(Handle entry, Authinfo authinfo, SynchronousCallback cb) {
    deliver(cb, () -> {
      Inode inode = load(entry);
      return new GetattrRes(inode.attr, inode.attr.type == DIRECTORY);
    });
  }

  public void setattr(Handle entry, SetAttributes attributes, Authinfo authinfo,
                      SynchronousCallback cb) {
    deliver(cb, () -> {
      Inode inode = load(entry);
      // No value means leave unchanged here: all four fields are taken from the argument.
      inode.attr.permInfo = attributes.getPermInfo();
      inode.attr.atime = attributes.getAtime();
      inode.attr.mtime = attributes.getMtime();
      inode.attr.size = attributes.getSize();
      // Only files have data; a smaller size truncates and a larger one pads with zeros.
      if (inode.data != null) {
        inode.data = Arrays.copyOf(inode.data, (int) attributes.getSize());
      }
      boolean directory = inode.attr.type == DIRECTORY;
      // A directory is not cached, so it must be stored now or the change is lost.
      if (directory) {
        store(entry.id, inode);
      } else {
        inode.dirty = true;
      }
      return new SetattrRes(inode.attr, directory);
    });
  }

  public void commit(Handle entry, SynchronousCallback cb) {
    deliver(cb, () -> {
      // Drops the inode whether or not it changed, so the next load reads the store; an uncached
      // handle, such as a directory, commits as a no-op.
      Inode inode = cache.remove(entry);
      if (inode != null && inode.dirty) {
        store(entry.id, inode);
      }
      return null;
    });
  }

  public void mkdir(Handle dir, Name name, SetAttributes attributes, Authinfo authinfo,
                    SynchronousCallback cb) {
    deliver(cb, () -> {
      Handle h = add(dir, name, DIRECTORY, attributes, null);
      return new MkdirRes(h, load(h).attr);
    });
  }

  public void readdir(Handle dir, Authinfo authinfo, SynchronousCallback cb) {
    deliver(cb, () -> {
      Vector<Entry> entries = new Vector<>();
      // File ids come from the child ids alone, so no child inode is read.
      load(dir).entries.forEach((name, id) -> entries.add(new Entry(new Name(name), fileId(id))));
      return new ReaddirRes(entries);
    });
  }

  public void symlink(Handle dir, Name name, Path link, SetAttributes attributes,
                      Authinfo authinfo, SynchronousCallback cb) {
    deliver(cb, () -> {
      add(dir, name, SYMLINK, attributes, link.toString());
      return new SymlinkRes();
    });
  }

  public void readlink(Handle file, Authinfo authinfo, SynchronousCallback cb) {
    deliver(cb, () -> new ReadlinkRes(new Path(load(file).link)));
  }

  public void remove(Handle dir, Name entry, Authinfo authinfo, SynchronousCallback cb) {
    deliver(cb, () -> {
      Inode inode = load(dir);
      // Fails before the map changes; only the name goes, and the child's inode block and cache
      // entry stay.
      entry(inode, entry);
      inode.entries.remove(entry.toString());
      store(dir.id, inode);
      return new RemoveRes();
    });
  }

  public void rename(Handle sdir, Name sname, Handle tdir, Name tname, Authinfo authinfo,
                     SynchronousCallback cb) {
    deliver(cb, () -> {
      Inode from = load(sdir);
      Inode to = sdir.equals(tdir) ? from : load(tdir);
      // The source is checked before either map changes, so a missing name leaves both directories
      // as they were.
      BlockId id = entry(from, sname);
      from.entries.remove(sname.toString());
      to.entries.put(tname.toString(), id);
      store(sdir.id, from);
      if (to != from) {
        store(tdir.id, to);
      }
      return new RenameRes();
    });
  }
}
